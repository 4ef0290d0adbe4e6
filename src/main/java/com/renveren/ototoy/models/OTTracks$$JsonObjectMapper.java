package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.loganconverter.BooleanOkNgConverter;

/**
 * LoganSquare mapper for OTTracks. Each element is parsed and written by the OTTrack mapper, which
 * is looked up once.
 */
public final class OTTracks$$JsonObjectMapper extends JsonMapper<OTTracks> {
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
  private static final JsonMapper<com.renveren.ototoy.models.OTTrack> OTTRACK__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.renveren.ototoy.models.OTTrack.class);

  @Override
  public OTTracks parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
    OTTracks result = new OTTracks();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(result, fieldName, jsonParser);
      jsonParser.b();
    }
    return result;
  }

  @Override
  public void parseField(OTTracks instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
    if ("count".equals(fieldName)) {
      instance.count = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? jsonParser.k() : null;
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    } else if ("tracks".equals(fieldName)) {
      // Any tracks value other than an array, JSON null included, leaves tracks null.
      if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        java.util.ArrayList<com.renveren.ototoy.models.OTTrack> collection = new java.util.ArrayList<com.renveren.ototoy.models.OTTrack>();
        while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          // An element that is not an object comes back null from the OTTrack mapper and is still
          // added, so the list can hold nulls.
          com.renveren.ototoy.models.OTTrack mappedObject = OTTRACK__JSONOBJECTMAPPER.parse(jsonParser);
          collection.add(mappedObject);
        }
        instance.tracks = collection;
      } else {
        instance.tracks = null;
      }
    }
  }

  @Override
  public void serialize(OTTracks object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }

    if (object.count != null) {
      jsonGenerator.writeNumberField("count", object.count.intValue());
    }
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    // tracks must be non-null here. getTracks returns a list even when tracks is empty, so the
    // tracks key is always written, as an empty array if need be.
    java.util.List<com.renveren.ototoy.models.OTTrack> lslocaltracks = object.getTracks();
    if (lslocaltracks != null) {
      jsonGenerator.a("tracks");
      jsonGenerator.b();

      for (com.renveren.ototoy.models.OTTrack lslocaltracksElement : lslocaltracks) {
        // Null entries are skipped, so a list parsed with null elements writes back shorter.
        if (lslocaltracksElement != null) {
          OTTRACK__JSONOBJECTMAPPER.serialize(lslocaltracksElement, jsonGenerator, true);
        }
      }

      jsonGenerator.c();
    }
    if (writeStartAndEnd) {
      jsonGenerator.e();
    }
  }
}
