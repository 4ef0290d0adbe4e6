package com.renveren.ototoy.events;

public final class BlankToken {
	public BlankToken() {
	}
}
