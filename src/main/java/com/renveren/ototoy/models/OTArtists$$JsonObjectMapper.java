/*
 * Converts between JSON objects and OTArtists for LoganSquare. parse walks the object one key at a
 * time and hands each value to parseField. parseField fills artists through the shared OTArtist
 * mapper, reads count as a nullable integer and reads result through BooleanOkNgConverter,
 * skipping unknown keys. serialize writes the same three keys back, leaving out a null list, null
 * list elements and a null count.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OTArtists$$JsonObjectMapper extends JsonMapper<OTArtists> {
  /**
   * Looked up once and reused for every element, both when reading and when writing the artists
   * array.
   */
  private static final JsonMapper<OTArtist> ARTIST_MAPPER = LoganSquare.mapperFor(OTArtist.class);
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  

  @Override
  public final OTArtists parse(JsonParser jsonParser) throws IOException {
    OTArtists instance = new OTArtists();
    // A fresh parser has no current token yet, so it is moved one step. When this is called for a
    // nested object, the parser already sits on its opening brace and is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as null or an array, yields null. skipChildren consumes an array
    // or object so the caller's parser stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested value unread (an unknown key holding an object or array), this
      // jumps to its closing token so the next nextToken lands on the next key. After a scalar or
      // a fully read array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public final void parseField(OTArtists instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("artists".equals(fieldName)) {
      // A JSON null or any non-array value leaves artists empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OTArtist> collection1 = new ArrayList<OTArtist>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element yields a null entry, which serialize later leaves out.
          OTArtist item1 = ARTIST_MAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.artists = collection1;
      } else {
        instance.artists = new ArrayList<OTArtist>();
      }
    } else if ("count".equals(fieldName)) {
      // getIntValue needs a numeric token: "count": 12 gives 12 and "count": null gives null.
      instance.count = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getIntValue();
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public final void serialize(OTArtists object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<OTArtist> lista = object.artists;
    if (lista != null) {
      jsonGenerator.writeFieldName("artists");
      jsonGenerator.writeStartArray();
      
      for (OTArtist element : lista) {
        if (element != null) {
          ARTIST_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.count != null) {
      jsonGenerator.writeNumberField("count", object.count.intValue());
    }
    // result is not null-checked here; the converter gets the value, the key and the flag and
    // decides what to write.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
