/*
 * Stores the given index minus one: 3 becomes 2, and 0 becomes -1.
 */
package com.renveren.ototoy.events;

// 1..n -> 0..n-1

public final class QueueItemSelectedEvent {
    public int index;

    public QueueItemSelectedEvent(int index) {
        this.index = index - 1;
    }
}
