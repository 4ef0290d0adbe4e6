package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads "attachments" and "result". Any other field name is ignored.
 */
public final class OTAttachments$$JsonObjectMapper extends JsonMapper<OTAttachments> {
  /**
   * Resolved once when the class loads and shared by all parses.
   */
  private static final JsonMapper<OTAttachment> ATTACHMENT_MAPPER = LoganSquare.mapperFor(OTAttachment.class);
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

  @Override
  public final OTAttachments parse(JsonParser jsonParser) {
    OTAttachments instance = new OTAttachments();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Non-object input yields null, not an empty instance.
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public final void parseField(OTAttachments instance, String fieldName, JsonParser jsonParser) {
    if ("attachments".equals(fieldName)) {
      // A JSON null or non-array value sets attachments to null.
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        ArrayList<OTAttachment> collection1 = new ArrayList<OTAttachment>();
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          // Null results from the nested mapper are kept in the list. serialize drops them.
          OTAttachment item1 = ATTACHMENT_MAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.attachments = collection1;
      } else {
        instance.attachments = null;
      }
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public final void serialize(OTAttachments object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
    List<OTAttachment> lista = object.attachments;
    // A null list omits the "attachments" key entirely instead of writing an empty array.
    if (lista != null) {
      jsonGenerator.a("attachments");
      jsonGenerator.b();
      
      for (OTAttachment element : lista) {
        if (element != null) {
          ATTACHMENT_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.c();
    }
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.e();
    }
  }
}
