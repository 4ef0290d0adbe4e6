package com.renveren.ototoy.events;

public final class ShuffleFlag {
    public Boolean shuffle;

    public ShuffleFlag(Boolean shuffle) {
        this.shuffle = shuffle;
    }

}
