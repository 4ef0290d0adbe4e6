/*
 * Converts JSON objects to OTSearchTracks instances and back. The contents key holds an array of
 * tracks, each read and written through the shared OTTrack mapper, and the result key goes through
 * a BooleanOkNgConverter. parse needs an opening object, then sends each key to parseField and
 * skips any value left unread. parse starts from a newly constructed OTSearchTracks, so a response
 * without a contents key keeps the empty list set by the constructor, not null.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OTSearchTracks$$JsonObjectMapper extends JsonMapper<OTSearchTracks> {
  private static final JsonMapper<OTTrack> TRACK_MAPPER = LoganSquare.mapperFor(OTTrack.class);

  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

  @Override
  public OTSearchTracks parse(JsonParser jsonParser) throws IOException {
    OTSearchTracks instance = new OTSearchTracks();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, a JSON null included, is skipped and yields null.
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTSearchTracks instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contents".equals(fieldName)) {
      // An explicit null or any non-array replaces the constructor's empty list with null.
      if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
          instance.contents = null;
          return;
      }
      List<OTTrack> collection1 = new ArrayList<OTTrack>();
      // Each step leaves the parser on an element's first token, and TRACK_MAPPER.parse reads from
      // there.
      while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          collection1.add(TRACK_MAPPER.parse(jsonParser));
      }
      instance.contents = collection1;
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(OTSearchTracks object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null list leaves the key out, and null tracks are skipped, so the written array can be
    // shorter than the list.
    if (object.contents != null) {
      jsonGenerator.writeFieldName("contents");
      jsonGenerator.writeStartArray();
      for (OTTrack element : object.contents) {
        if (element != null) {
          TRACK_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    // result is passed on whether or not it is null.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
