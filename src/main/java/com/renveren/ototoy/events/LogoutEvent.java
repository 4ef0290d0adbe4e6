/*
 * Holds no fields, so an instance carries nothing but its type.
 */
package com.renveren.ototoy.events;

public final class LogoutEvent {
	public LogoutEvent() {
	}
}
