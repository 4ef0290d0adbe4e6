/*
 * Data holder for one breaking article, which the mapper reads and writes under snake_case keys
 * such as article_id; both ids are boxed so an absent value stays null.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class OTBreakingArticle {
    @JsonField public Long articleId;
    @JsonField public Integer albumCode;
    @JsonField public String imageUrl;
    @JsonField public String caption;

    @Override
    public String toString() {
        // Uses the same snake_case names as the JSON keys, which makes log output easy to match
        // against a response.
        return "OTBreakingArticle{" +
                "article_id=" + articleId +
                ", album_code=" + albumCode +
                ", image_url='" + imageUrl + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }
}
