package com.renveren.ototoy.events;

public final class IntHolder {
    public int index = 0;

    public IntHolder(int index) {
        this.index = index;
    }
}
