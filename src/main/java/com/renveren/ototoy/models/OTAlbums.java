/*
 * Holds an album list, a count and a result flag from JSON, and looks albums up by code. Each
 * lookup compares an album's getCode(), where null becomes -1, with equals, so a null argument
 * never matches.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class OTAlbums {

    @JsonField
    public List<OTAlbum> albums;

    @JsonField
    public Integer count;

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    public OTAlbums() {
        // Starts non-null so that addAlbums and the lookups work before any parsing. The mapper
        // sets a new empty list when the albums value is not an array.
        this.albums = new ArrayList<>();
    }

    public final List<OTAlbum> getAlbums() {
        // When the list is empty, returns a new list instead of the stored one, so adding to that
        // result leaves albums unchanged.
        return albums.size() > 0 ? albums : new ArrayList<OTAlbum>();
    }

    public final void addAlbums(List<OTAlbum> albums) {
        this.albums.addAll(albums);
    }

    public final OTAlbum getAlbum(Integer code) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getCode().equals(code)) {
                return albums.get(i);
            }
        }
        // A miss returns a fresh album whose getters give -1 and the placeholder title, never
        // null.
        return new OTAlbum();
    }

    public final String getAlbumTitle(Integer code) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).getCode().equals(code)) {
                return albums.get(i).getTitle();
            }
        }
        return "Unknown Album";
    }

    public final List<OTAlbum> getAlbumsByCodes(List<Integer> codes) {
        List<OTAlbum> list = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            for (int j = 0; j < albums.size(); j++) {
                // Results follow the order of codes. A code given twice adds its matches twice.
                if (albums.get(j).getCode().equals(codes.get(i))) {
                    list.add(albums.get(j));
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "OTAlbums{" +
                "count=" + count +
                ", result=" + result +
                ", albums=" + albums +
                '}';
    }
}
