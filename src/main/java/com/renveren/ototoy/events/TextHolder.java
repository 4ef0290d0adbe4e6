package com.renveren.ototoy.events;

public final class TextHolder {
    public String label;

    public TextHolder(String label) {
        this.label = label;
    }
}
