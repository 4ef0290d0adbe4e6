/*
 * Wraps one label string, stored as given with no checks made.
 */
package com.renveren.ototoy.events;

public final class ToastEvent {
    public String label;

    public ToastEvent(String label) {
        this.label = label;
    }
}
