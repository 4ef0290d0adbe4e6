package com.renveren.ototoy.events;

// 1..n -> 0..n-1

public final class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index - 1;
    }
}
