/*
 * Reads and writes OTUser as JSON with Jackson's streaming parser and generator, as a LoganSquare
 * JsonMapper. parse walks the members of one JSON object and hands each name and value to
 * parseField, which sets the matching field and ignores any other key. serialize writes only the
 * fields that are not null, so a null field becomes a missing key and reads back as null.
 */
package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Class that handles serialization and deserialization of OTUser objects using Jackson.
 */
public final class OTUser$$JsonObjectMapper extends JsonMapper<OTUser> {
  @Override
  public OTUser parse(JsonParser jp) throws IOException {
    OTUser instance = new OTUser();
    // A parser that has not been advanced yet is moved onto its first token.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Any other value, such as a JSON null or an array, is skipped whole and yields null instead
    // of a user.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // Each pass reads a name, steps onto its value and lets parseField read it. skipChildren then
    // passes over a nested object or array the field did not consume, so an unknown key with such
    // a value does not throw the loop off.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OTUser instance, String fieldName, JsonParser jp) throws IOException {
    if ("anonymous".equals(fieldName)) {
      // A JSON null leaves the Boolean null rather than false; the same holds for authed and id.
      instance.anonymous = (jp.getCurrentToken() != JsonToken.VALUE_NULL) ? Boolean.valueOf(jp.getBooleanValue()) : null;
    } else if ("authed".equals(fieldName)) {
      instance.authed = (jp.getCurrentToken() != JsonToken.VALUE_NULL) ? Boolean.valueOf(jp.getBooleanValue()) : null;
    } else if ("email".equals(fieldName)) {
      instance.email = jp.getValueAsString((String) null);
    } else if ("id".equals(fieldName)) {
      instance.id = (jp.getCurrentToken() != JsonToken.VALUE_NULL) ? Long.valueOf(jp.getLongValue()) : null;
    } else if ("lastDownload".equals(fieldName)) {
      instance.lastDownload = jp.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(OTUser object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    if (object.anonymous != null) {
      jgen.writeBooleanField("anonymous", object.anonymous.booleanValue());
    }
    if (object.authed != null) {
      jgen.writeBooleanField("authed", object.authed.booleanValue());
    }
    if (object.email != null) {
      jgen.writeStringField("email", object.email);
    }
    if (object.id != null) {
      jgen.writeNumberField("id", object.id.longValue());
    }
    if (object.lastDownload != null) {
      jgen.writeStringField("lastDownload", object.lastDownload);
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
