/*
 * Reads and writes an OTPopularWord as a JSON object with a word string and a count integer. parse
 * walks the keys, parseField sets the two known ones and ignores others, and serialize writes each
 * field only when it is non-null.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTPopularWord objects using Jackson.
 */
public final class OTPopularWord$$JsonObjectMapper extends JsonMapper<OTPopularWord> {
  @Override
  public OTPopularWord parse(JsonParser jp) throws IOException {
    OTPopularWord instance = new OTPopularWord();
    // As in the other mappers, a parser that has not been started is advanced to its first token
    // before the START_OBJECT check.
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
  public void parseField(OTPopularWord instance, String fieldName, JsonParser jp) throws IOException {
    if ("count".equals(fieldName)) {
      // A JSON null count stays null, so {"word":"x","count":null} gives count null rather than 0.
      instance.count = (jp.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.getIntValue() : null;
    } else if ("word".equals(fieldName)) {
      instance.word = jp.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(OTPopularWord object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // A count of 0 is still written, since only null is filtered out.
    if (object.count != null) {
      jgen.writeNumberField("count", object.count.intValue());
    }
    if (object.word != null) {
      jgen.writeStringField("word", object.word);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
