package com.renveren.ototoy.events;

public class NamedFlag {
    public String name;
    public boolean active;

    public NamedFlag(String name, boolean active) {
        this.name = name;
        this.active = active;
    }
}
