package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import java.io.IOException;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTArtist$$JsonObjectMapper extends JsonMapper<OTArtist> {
    @Override
    public final OTArtist parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        OTArtist instance = new OTArtist();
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
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public final void parseField(OTArtist instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        if ("articles_exist".equals(fieldName)) {
            instance.articlesExist = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Boolean.valueOf(jsonParser.getBooleanValue()) : null;
        } else if ("code".equals(fieldName)) {
            instance.code = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getIntValue()) : null;
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.getValueAsString((String) null);
        } else if ("name_for_sort".equals(fieldName)) {
            instance.nameForSort = jsonParser.getValueAsString((String) null);
        }
    }

    @Override
    public final void serialize(OTArtist object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.articlesExist != null) {
            jsonGenerator.writeBooleanField("articles_exist", object.articlesExist.booleanValue());
        }
        if (object.code != null) {
            jsonGenerator.writeNumberField("code", object.code.intValue());
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name.trim());
        }
        if (object.nameForSort != null) {
            jsonGenerator.writeStringField("name_for_sort", object.nameForSort);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
