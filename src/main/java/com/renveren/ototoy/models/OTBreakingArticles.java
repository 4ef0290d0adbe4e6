/*
 * Response wrapper pairing a result value, converted by BooleanOkNgConverter in both directions,
 * with a single breaking article read from the breakingArticle key.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

@JsonObject
public class OTBreakingArticles {
    @JsonField(typeConverter = BooleanOkNgConverter.class) public Boolean result;
    @JsonField public OTBreakingArticle breakingArticle;

    @Override
    public String toString() {
        return "OTBreakingArticles{" +
                "result=" + result +
                ", breakingArticles=" + breakingArticle +
                '}';
    }
}
