/*
 * Converts JSON objects to OTPopularWords instances and back, following LoganSquare's JsonMapper
 * contract over Jackson's streaming parser and generator. parse walks the top-level object key by
 * key and hands each value to parseField. parseField fills popularWords through the shared
 * OTPopularWord mapper and fills result through a BooleanOkNgConverter. serialize writes the same
 * two keys back. Both helpers are static and shared by every call, so the mapper keeps no state
 * between calls.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OTPopularWords$$JsonObjectMapper extends JsonMapper<OTPopularWords> {
  /**
   * Looked up once when the class loads; every element of the popularWords array is read and
   * written through it.
   */
  private static final JsonMapper<OTPopularWord> POPULAR_WORD_MAPPER = LoganSquare.mapperFor(OTPopularWord.class);

  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

  @Override
  public OTPopularWords parse(JsonParser jsonParser) throws IOException {
    OTPopularWords instance = new OTPopularWords();
    // A fresh parser has no current token yet, so one step puts it on the first token; a parser
    // already placed by an enclosing mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // When parseField left the parser on an unread object or array, for example under an unknown
      // key, this skips it so the next nextToken lands on the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTPopularWords instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("popularWords".equals(fieldName)) {
      // A JSON null or any non-array value sets the list to null instead of throwing.
      if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
          instance.popularWords = null;
          return;
      }
      List<OTPopularWord> collection1 = new ArrayList<OTPopularWord>();
      while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(POPULAR_WORD_MAPPER.parse(jsonParser));
      }
      instance.popularWords = collection1;
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(OTPopularWords object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null list leaves the key out entirely, and null elements are dropped, so [a, null, b] is
    // written as two objects.
    if (object.popularWords != null) {
      jsonGenerator.writeFieldName("popularWords");
      jsonGenerator.writeStartArray();
      for (OTPopularWord element : object.popularWords) {
        if (element != null) {
          POPULAR_WORD_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
