package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTArticle$$JsonObjectMapper extends JsonMapper<OTArticle> {
    @Override
    public final OTArticle parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTArticle instance = new OTArticle();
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
    public final void parseField(OTArticle instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("code".equals(fieldName)) {
            instance.code = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.k()) : null;
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.a((String) null);
        }
    }

    @Override
    public final void serialize(OTArticle object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        if (object.code != null) {
            jsonGenerator.a("code", object.code.intValue());
        }
        if (object.title != null) {
            jsonGenerator.a("title", object.title);
        }
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }
}
