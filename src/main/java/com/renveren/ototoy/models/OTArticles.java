/*
 * Holds articles from JSON as an insertion-ordered string map, along with a count and a result
 * flag read through BooleanOkNgConverter.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.util.LinkedHashMap;

@JsonObject
public class OTArticles {

    /**
     * Keeps the order the parser meets the keys, and the mapper writes them back in that order.
     */
    @JsonField
    public LinkedHashMap<String, String> articles;

    @JsonField
    public Integer count;

    @JsonField(typeConverter = BooleanOkNgConverter.class)
    public Boolean result;

    public OTArticles() {}

    @Override
    public String toString() {
        return "OTArticles{" +
                "count=" + count +
                ", result=" + result +
                ", articles=" + articles +
                '}';
    }
}
