/*
 * Reads and writes a single news item as a flat JSON object with two integer codes and six string
 * fields. parse walks the object's keys and calls parseField for each, which matches the key
 * against a fixed snake_case name and ignores the rest. serialize writes back only the non-null
 * fields under the same names. The OTNews mapper calls parse once per array element, and because
 * parse returns on the element's END_OBJECT, that array loop can move on to the next element.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTNewsContent objects using Jackson.
 */
public final class OTNewsContent$$JsonObjectMapper extends JsonMapper<OTNewsContent> {
  @Override
  public OTNewsContent parse(JsonParser jp) throws IOException {
    OTNewsContent instance = new OTNewsContent();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // A non-object array element, such as null or a number, returns null here; skipChildren also
    // steps over a nested array element as a whole.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      // Values that are objects or arrays are skipped here, since parseField reads only scalar
      // values.
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTNewsContent instance, String fieldName, JsonParser jp) throws IOException {
    if ("code".equals(fieldName)) {
      // Integer fields keep JSON null as null; a string token reaches getIntValue, which makes
      // Jackson throw.
      instance.code = (jp.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.getIntValue() : null;
    } else if ("code_at_oops".equals(fieldName)) {
      instance.codeAtOops = (jp.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL) ? jp.getIntValue() : null;
    } else if ("html".equals(fieldName)) {
      instance.html = jp.getValueAsString((String) null);
    } else if ("image".equals(fieldName)) {
      instance.image = jp.getValueAsString((String) null);
    } else if ("published_at".equals(fieldName)) {
      // Timestamps are kept as the text received; no date parsing happens here.
      instance.publishedAt = jp.getValueAsString((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jp.getValueAsString((String) null);
    } else if ("updated_at".equals(fieldName)) {
      instance.updatedAt = jp.getValueAsString((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jp.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(OTNewsContent object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // A key missing from the input leaves its field null after parse, and the field is then
    // omitted here, so absent keys stay absent on a round trip.
    if (object.code != null) {
      jgen.writeNumberField("code", object.code.intValue());
    }
    if (object.codeAtOops != null) {
      jgen.writeNumberField("code_at_oops", object.codeAtOops.intValue());
    }
    if (object.html != null) {
      jgen.writeStringField("html", object.html);
    }
    if (object.image != null) {
      jgen.writeStringField("image", object.image);
    }
    if (object.publishedAt != null) {
      jgen.writeStringField("published_at", object.publishedAt);
    }
    if (object.title != null) {
      jgen.writeStringField("title", object.title);
    }
    if (object.updatedAt != null) {
      jgen.writeStringField("updated_at", object.updatedAt);
    }
    if (object.url != null) {
      jgen.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
