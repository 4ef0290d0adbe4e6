package com.renveren.ototoy.events;

public final class LoopFlag {
    public Boolean loop;

    public LoopFlag(Boolean loop) {
        this.loop = loop;
    }

}
