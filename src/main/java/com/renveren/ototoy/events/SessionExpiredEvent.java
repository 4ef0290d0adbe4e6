/*
 * Empty marker event that HttpProxyServer posts as sticky when upstream answers 202.
 */
package com.renveren.ototoy.events;

public class SessionExpiredEvent {
}
