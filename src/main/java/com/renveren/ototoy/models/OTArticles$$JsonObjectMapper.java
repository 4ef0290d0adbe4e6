package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.loganconverter.BooleanOkNgConverter;

import java.util.LinkedHashMap;
import java.util.Map;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTArticles$$JsonObjectMapper extends JsonMapper<OTArticles> {

    protected static final BooleanOkNgConverter COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTArticles parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTArticles instance = new OTArticles();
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
    public final void parseField(OTArticles instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("articles".equals(fieldName)) {
            if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
                LinkedHashMap<String, String> labArticles = new LinkedHashMap<>();
                while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String key = jsonParser.f();
                    jsonParser.a();
                    if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                        labArticles.put(key, null);
                        continue;
                    }
                    labArticles.put(key, jsonParser.a((String) null));
                }
                instance.articles = labArticles;
            } else {
                instance.articles = null;
            }
        } else if ("count".equals(fieldName)) {
            instance.count = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.k()) : null;
        } else if ("result".equals(fieldName)) {
            instance.result = COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTArticles object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        LinkedHashMap<String, String> lmArticles = object.articles;
        if (lmArticles != null) {
            jsonGenerator.a("articles");
            jsonGenerator.d();
            for (Map.Entry<String, String> entry : lmArticles.entrySet()) {
                jsonGenerator.a(entry.getKey().toString());
                if (entry.getValue() != null) jsonGenerator.b(entry.getValue());
            }
            jsonGenerator.e();
        }
        if (object.count != null) {
            jsonGenerator.a("count", object.count.intValue());
        }
        COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.e();
        }
    }
}
