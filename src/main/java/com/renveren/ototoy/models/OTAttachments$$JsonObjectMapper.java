/*
 * Converts between JSON objects and OTAttachments. parse walks the keys, and parseField builds the
 * attachments list with the shared OTAttachment mapper and reads result through
 * BooleanOkNgConverter, skipping other keys. serialize writes the list when it is not null,
 * leaving out null elements, then hands result to the converter.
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

public final class OTAttachments$$JsonObjectMapper extends JsonMapper<OTAttachments> {
  /**
   * Obtained once from LoganSquare and reused for each list element in both directions.
   */
  private static final JsonMapper<OTAttachment> ATTACHMENT_MAPPER = LoganSquare.mapperFor(OTAttachment.class);
  protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

  @Override
  public final OTAttachments parse(JsonParser jsonParser) throws IOException {
    OTAttachments instance = new OTAttachments();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null, with its children skipped so the caller stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps past a nested value left unread under an unknown key; after a scalar or a fully read
      // array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public final void parseField(OTAttachments instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("attachments".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OTAttachment> collection1 = new ArrayList<OTAttachment>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each call starts with the parser on that element's first token. A null element becomes
          // a null entry, which serialize later leaves out.
          OTAttachment item1 = ATTACHMENT_MAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.attachments = collection1;
      } else {
        // Unlike the artists mapper, a null or non-array value sets the list to null, and
        // serialize then omits the attachments key entirely.
        instance.attachments = null;
      }
    } else if ("result".equals(fieldName)) {
      instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
    }
  }

  @Override
  public final void serialize(OTAttachments object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<OTAttachment> lista = object.attachments;
    if (lista != null) {
      jsonGenerator.writeFieldName("attachments");
      jsonGenerator.writeStartArray();
      
      for (OTAttachment element : lista) {
        if (element != null) {
          ATTACHMENT_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // result is not null-checked; the converter decides what a null writes.
    BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
