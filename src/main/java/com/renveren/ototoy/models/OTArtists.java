/*
 * Holds an artist list response with its result flag and count, and looks artists up by their
 * numeric code with a linear scan of the list.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class OTArtists {

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean          result;
    @JsonField
    public Integer          count;
    @JsonField
    public List<OTArtist>   artists = new ArrayList<>();

    @Override
    public String toString() {
        return "OTArtists{" +
                "count=" + count +
                ", result=" + result +
                ", artists=" + artists +
                '}';
    }

    // Returns null when no artist matches

    public final OTArtist findArtistById(int id) {

        // This int overload is picked for primitive arguments, so findArtistById(7) lands here
        // while an Integer variable selects the overload below. The same lookup can therefore miss
        // with null or with an empty artist, depending on the argument's static type.
        for (int i = 0; i < artists.size(); i++) {

            // code is unboxed for ==, so it is null-checked first.
            if (artists.get(i).code != null && artists.get(i).code == id) return artists.get(i);

        }

        return null;

    }

    // Returns an empty artist when no artist matches

    public final OTArtist findArtistById(Integer id) {

        for (int i = 0; i < artists.size(); i++) {

            // equals needs no unboxing, and equals(null) is false, so a null id matches nothing
            // and falls through to the empty artist.
            if (artists.get(i).code != null && artists.get(i).code.equals(id)) return artists.get(i);

        }

        return new OTArtist();

    }

    // Get Artist name from Artist ID

    public final String getArtistName(Integer artistId)
    {
        // artistId is unboxed here, so it must not be null; any negative id maps straight to the
        // fallback text without scanning.
        if (artistId < 0) return "Unknown Artist";

        for (int i = 0; i < artists.size(); i++) {

            if (artists.get(i).code != null && artists.get(i).code.equals(artistId)) {
                // The first matching artist wins, and its name must be non-null because it is
                // trimmed.
                return artists.get(i).name.trim();
            }

        }

        return "Unknown Artist";

    }

}
