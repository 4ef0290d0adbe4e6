package com.renveren.ototoy.events;

public final class StringHolder {
    public String text;

    public StringHolder(String name) {
        this.text = name;
    }
}
