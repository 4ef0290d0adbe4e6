package com.renveren.ototoy.models;

/**
 * The three lists a TrackListCache keeps, one file each.
 */
public final class EntityType {
    public static final int ARTISTS = 0;
    public static final int ALBUMS = 1;
    public static final int TRACKS = 2;
}
