package com.renveren.ototoy.events;

public final class FlagHolder {
    public Boolean flag;

    public FlagHolder(Boolean flag) {
        this.flag = flag;
    }
}
