package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTArtist$$JsonObjectMapper extends JsonMapper<OTArtist> {
    @Override
    public final OTArtist parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTArtist instance = new OTArtist();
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
    public final void parseField(OTArtist instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("articles_exist".equals(fieldName)) {
            instance.articlesExist = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Boolean.valueOf(jsonParser.n()) : null;
        } else if ("code".equals(fieldName)) {
            instance.code = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.k()) : null;
        } else if ("name".equals(fieldName)) {
            instance.name = jsonParser.a((String) null);
        } else if ("name_for_sort".equals(fieldName)) {
            instance.nameForSort = jsonParser.a((String) null);
        }
    }

    @Override
    public final void serialize(OTArtist object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        if (object.articlesExist != null) {
            jsonGenerator.a("articles_exist", object.articlesExist.booleanValue());
        }
        if (object.code != null) {
            jsonGenerator.a("code", object.code.intValue());
        }
        if (object.name != null) {
            jsonGenerator.a("name", object.name.trim());
        }
        if (object.nameForSort != null) {
            jsonGenerator.a("name_for_sort", object.nameForSort);
        }
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }
}
