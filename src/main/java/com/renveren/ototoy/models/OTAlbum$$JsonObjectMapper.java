package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTAlbum$$JsonObjectMapper extends JsonMapper<OTAlbum> {
    @Override
    public final OTAlbum parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTAlbum instance = new OTAlbum();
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
            parseField(instance, fieldName, jsonParser);
            jsonParser.b();
        }
        return instance;
    }

    @Override
    public final void parseField(OTAlbum instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("code".equals(fieldName)) {
            instance.code = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.k()) : null;
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.a((String) null);
        }
    }

    @Override
    public final void serialize(OTAlbum object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        if (object.getCode() != null) {
            jsonGenerator.a("code", object.getCode().intValue());
        }
        if (object.getTitle() != null) {
            jsonGenerator.a("title", object.getTitle());
        }
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }
}
