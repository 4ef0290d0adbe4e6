package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTBreakingArticle objects using Jackson.
 */
public final class OTBreakingArticle$$JsonObjectMapper extends JsonMapper<OTBreakingArticle> {
  /**
   * Returns null rather than an empty instance when the current token is not START_OBJECT, so
   * callers must check for null.
   */
  @Override
  public OTBreakingArticle parse(JsonParser jp) {
    OTBreakingArticle instance = new OTBreakingArticle();
    if (jp.c() == null) {
      jp.a();
    }
    if (jp.c() != JsonToken.START_OBJECT) {
      jp.b();
      return null;
    }
    while (jp.a() != JsonToken.END_OBJECT) {
      String fieldName = jp.d();
      jp.a();
      parseField(instance, fieldName, jp);
      jp.b();
    }
    return instance;
  }

  @Override
  public void parseField(OTBreakingArticle instance, String fieldName, JsonParser jp) {
    // Only the four snake_case keys are recognised; any other key leaves the instance unchanged.
    if ("album_code".equals(fieldName)) {
      // A JSON null leaves the boxed field null instead of zero.
      instance.albumCode = (jp.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.k() : null;
    } else if ("article_id".equals(fieldName)) {
      instance.articleId = (jp.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.l() : null;
    } else if ("caption".equals(fieldName)) {
      instance.caption = jp.a((String) null);
    } else if ("image_url".equals(fieldName)) {
      instance.imageUrl = jp.a((String) null);
    }
  }

  @Override
  public void serialize(OTBreakingArticle object, JsonGenerator jgen, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jgen.d();
    }
    // Null fields are left out of the output instead of being written as JSON null.
    if (object.albumCode != null) {
      jgen.a("album_code", object.albumCode.intValue());
    }
    if (object.articleId != null) {
      jgen.a("article_id", object.articleId.longValue());
    }
    // The caption is written trimmed but read as-is, so "  Hi " comes back as "Hi" after a round
    // trip.
    if (object.caption != null) {
      jgen.a("caption", object.caption.trim());
    }
    if (object.imageUrl != null) {
      jgen.a("image_url", object.imageUrl);
    }
    if (writeStartAndEnd) {
      jgen.e();
    }
  }
}
