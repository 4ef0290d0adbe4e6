/*
 * Converts OTTracks to and from JSON: count is an int, result goes through a shared converter, and
 * tracks is a JSON array whose elements are read and written by OTTrack's mapper. parse follows
 * the same field loop as OTTrack's mapper. parseField consumes the whole tracks array itself and
 * leaves the parser on END_ARRAY, so the loop's skipChildren does nothing there.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

public final class OTTracks$$JsonObjectMapper extends JsonMapper<OTTracks> {
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  /**
   * Looked up once, when this class is initialized, and reused for every element in both
   * directions.
   */
  private static final JsonMapper<com.renveren.ototoy.models.OTTrack> OTTRACK__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.renveren.ototoy.models.OTTrack.class);

  @Override
  public OTTracks parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    OTTracks result = new OTTracks();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(result, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return result;
  }

  @Override
  public void parseField(OTTracks instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
    if ("count".equals(fieldName)) {
      instance.count = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.getIntValue() : null;
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    } else if ("tracks".equals(fieldName)) {
      // Any tracks value other than an array, JSON null included, leaves tracks empty.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        java.util.ArrayList<com.renveren.ototoy.models.OTTrack> collection = new java.util.ArrayList<com.renveren.ototoy.models.OTTrack>();
        // Each nextToken lands on an element's first token, which OTTrack's mapper uses as its
        // starting point. An element that is not an object, such as a JSON null, is added to the
        // list as null.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          com.renveren.ototoy.models.OTTrack mappedObject = OTTRACK__JSONOBJECTMAPPER.parse(jsonParser);
          collection.add(mappedObject);
        }
        instance.tracks = collection;
      } else {
        instance.tracks = new java.util.ArrayList<com.renveren.ototoy.models.OTTrack>();
      }
    }
  }

  /**
   * tracks is read through getTracks, which returns either the list or a new empty one. The tracks
   * key is therefore written whenever getTracks returns, as [] for an empty list. Null elements
   * are left out, so the written array can be shorter than the list.
   */
  @Override
  public void serialize(OTTracks object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.count != null) {
      jsonGenerator.writeNumberField("count", object.count.intValue());
    }
    // Called even when result is null; in that case the converter decides what gets written.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    java.util.List<com.renveren.ototoy.models.OTTrack> lslocaltracks = object.getTracks();
    if (lslocaltracks != null) {
      jsonGenerator.writeFieldName("tracks");
      jsonGenerator.writeStartArray();

      for (com.renveren.ototoy.models.OTTrack lslocaltracksElement : lslocaltracks) {
        if (lslocaltracksElement != null) {
          OTTRACK__JSONOBJECTMAPPER.serialize(lslocaltracksElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
