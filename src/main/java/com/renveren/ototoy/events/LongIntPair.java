package com.renveren.ototoy.events;

public final class LongIntPair {
    public Long key;
    public int count;

    public LongIntPair(Integer key, int count) {
        this.key = key.longValue();
        this.count = count;
    }

}
