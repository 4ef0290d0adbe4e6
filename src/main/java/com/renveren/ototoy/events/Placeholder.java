package com.renveren.ototoy.events;

public final class Placeholder {
    public Placeholder() {
    }
}
