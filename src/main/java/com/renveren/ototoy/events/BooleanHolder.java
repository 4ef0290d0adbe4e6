package com.renveren.ototoy.events;

public final class BooleanHolder {
    public Boolean flag;

    public BooleanHolder(Boolean flag) {
        this.flag = flag;
    }
}
