/*
 * Reads and writes OTBreakingArticles, a wrapper object holding a breakingArticle sub-object and a
 * result value. The nested object is delegated to the OTBreakingArticle mapper, and result is
 * delegated in both directions to a shared BooleanOkNgConverter. parse and parseField follow the
 * same key-by-key loop as the other mappers, and unknown keys are skipped.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTBreakingArticles objects using Jackson.
 */
public final class OTBreakingArticles$$JsonObjectMapper extends JsonMapper<OTBreakingArticles> {
  /**
   * Resolved once at class load and shared by every parse and serialize call.
   */
  private static final JsonMapper<OTBreakingArticle> BREAKING_ARTICLE_MAPPER = LoganSquare.mapperFor(OTBreakingArticle.class);
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  @Override
  public OTBreakingArticles parse(JsonParser jp) throws IOException {
    OTBreakingArticles instance = new OTBreakingArticles();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTBreakingArticles instance, String fieldName, JsonParser jp) throws IOException {
    if ("breakingArticle".equals(fieldName)) {
      // The nested mapper consumes the whole sub-object and ends on its END_OBJECT, so
      // skipChildren in parse has nothing left to skip; a non-object value here yields null.
      instance.breakingArticle = BREAKING_ARTICLE_MAPPER.parse(jp);
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jp);
    }
  }

  @Override
  public void serialize(OTBreakingArticles object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.breakingArticle != null) {
      // The key is written here and the nested mapper is asked to open and close its own object,
      // giving "breakingArticle":{...}.
      jgen.writeFieldName("breakingArticle");
      BREAKING_ARTICLE_MAPPER.serialize(object.breakingArticle, jgen, true);
    }
    // Unlike the article, result is handed to the converter even when null, together with its key
    // and the flag asking it to write the field name; how a null is rendered is up to the
    // converter.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jgen);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
