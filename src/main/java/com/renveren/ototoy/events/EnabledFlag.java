package com.renveren.ototoy.events;

public class EnabledFlag {
    public Boolean enabled;
    public EnabledFlag(Boolean enabled) {
        this.enabled = enabled;
    }
}
