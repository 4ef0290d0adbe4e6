/*
 * Reads and writes an OTBreakingArticle as a flat JSON object with album_code, article_id, caption
 * and image_url keys, using LoganSquare's JsonMapper contract over a Jackson streaming parser and
 * generator. parse walks the object's keys and hands each value to parseField, which fills the
 * matching field and ignores any other key. serialize writes only the fields that are non-null.
 * Other mappers reach this one through LoganSquare.mapperFor, and parse returns with the parser on
 * the object's closing END_OBJECT, which their loops rely on.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTBreakingArticle objects using Jackson.
 */
public final class OTBreakingArticle$$JsonObjectMapper extends JsonMapper<OTBreakingArticle> {
  @Override
  public OTBreakingArticle parse(JsonParser jp) throws IOException {
    OTBreakingArticle instance = new OTBreakingArticle();
    // A fresh parser has no current token yet, so it is advanced once; a parser already positioned
    // by an outer mapper is left where it is.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Anything other than an object, including a JSON null, is skipped and yields null rather than
    // an instance.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // After parseField, skipChildren steps over any object or array value that was not consumed,
      // such as one under an unknown key; for scalar values it does nothing.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTBreakingArticle instance, String fieldName, JsonParser jp) throws IOException {
    if ("album_code".equals(fieldName)) {
      // A JSON null becomes a null Integer; any other token goes through getIntValue.
      instance.albumCode = (jp.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.getIntValue() : null;
    } else if ("article_id".equals(fieldName)) {
      instance.articleId = (jp.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.getLongValue() : null;
    } else if ("caption".equals(fieldName)) {
      instance.caption = jp.getValueAsString((String) null);
    } else if ("image_url".equals(fieldName)) {
      instance.imageUrl = jp.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(OTBreakingArticle object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.albumCode != null) {
      jgen.writeNumberField("album_code", object.albumCode.intValue());
    }
    if (object.articleId != null) {
      jgen.writeNumberField("article_id", object.articleId.longValue());
    }
    if (object.caption != null) {
      // The caption is written trimmed, so "  Hi " is emitted as "Hi", while parsing keeps
      // whitespace as received.
      jgen.writeStringField("caption", object.caption.trim());
    }
    if (object.imageUrl != null) {
      jgen.writeStringField("image_url", object.imageUrl);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
