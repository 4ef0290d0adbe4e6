/*
 * Reads and writes OTNews, an object holding a result value and a contents array of news items.
 * Array elements are delegated one by one to the OTNewsContent mapper, obtained once through
 * LoganSquare.mapperFor, and result goes through the shared BooleanOkNgConverter. parse uses the
 * usual key loop, and the list handling in parseField and serialize treats null elements
 * differently in the two directions.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles serialization and deserialization of OTNews objects using Jackson.
 */
public final class OTNews$$JsonObjectMapper extends JsonMapper<OTNews> {
  private static final JsonMapper<OTNewsContent> NEWS_CONTENT_MAPPER = LoganSquare.mapperFor(OTNewsContent.class);
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  @Override
  public OTNews parse(JsonParser jp) throws IOException {
    OTNews instance = new OTNews();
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
  public void parseField(OTNews instance, String fieldName, JsonParser jp) throws IOException {
    if ("contents".equals(fieldName)) {
      // Any value other than an array, including JSON null or an object, leaves contents null
      // instead of an empty list.
      if (jp.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<OTNewsContent> collection = new ArrayList<OTNewsContent>();
        while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          // Each element is parsed with the parser on its first token. An element that is not an
          // object comes back null and is still added, so [{...}, null] gives a two-entry list
          // whose second entry is null.
          OTNewsContent item = NEWS_CONTENT_MAPPER.parse(jp);
          collection.add(item);
        }
        // The list is assigned only after the whole array is read, so an IOException partway
        // through leaves the previous value in place.
        instance.contents = collection;
      } else {
        instance.contents = null;
      }
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jp);
    }
  }

  @Override
  public void serialize(OTNews object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    List<OTNewsContent> list = object.contents;
    if (list != null) {
      jgen.writeFieldName("contents");
      jgen.writeStartArray();

      for (OTNewsContent element : list) {
        // Null entries are dropped on output, so the two-entry list above is written as a
        // one-element array.
        if (element != null) {
          NEWS_CONTENT_MAPPER.serialize(element, jgen, true);
        }
      }

      jgen.writeEndArray();
    }
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jgen);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
