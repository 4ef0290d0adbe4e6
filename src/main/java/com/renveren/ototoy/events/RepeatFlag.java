package com.renveren.ototoy.events;

public final class RepeatFlag {
    public Boolean repeat;

    public RepeatFlag(Boolean repeat) {
        this.repeat = repeat;
    }

}
