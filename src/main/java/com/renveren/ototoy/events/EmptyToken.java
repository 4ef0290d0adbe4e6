package com.renveren.ototoy.events;

public final class EmptyToken {
	public EmptyToken() {
	}
}
