package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTArticles$$JsonObjectMapper extends JsonMapper<OTArticles> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();

    @Override
    public final OTArticles parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        OTArticles instance = new OTArticles();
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
    public final void parseField(OTArticles instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        if ("articles".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
                LinkedHashMap<String, String> labArticles = new LinkedHashMap<>();
                while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                    String key = jsonParser.getText();
                    jsonParser.nextToken();
                    if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) {
                        labArticles.put(key, null);
                        continue;
                    }
                    labArticles.put(key, jsonParser.getValueAsString((String) null));
                }
                instance.articles = labArticles;
            } else {
                instance.articles = null;
            }
        } else if ("count".equals(fieldName)) {
            instance.count = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getIntValue()) : null;
        } else if ("result".equals(fieldName)) {
            instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTArticles object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        LinkedHashMap<String, String> lmArticles = object.articles;
        if (lmArticles != null) {
            jsonGenerator.writeFieldName("articles");
            jsonGenerator.writeStartObject();
            for (Map.Entry<String, String> entry : lmArticles.entrySet()) {
                jsonGenerator.writeFieldName(entry.getKey().toString());
                if (entry.getValue() != null) jsonGenerator.writeString(entry.getValue());
                else jsonGenerator.writeNull();
            }
            jsonGenerator.writeEndObject();
        }
        if (object.count != null) {
            jsonGenerator.writeNumberField("count", object.count.intValue());
        }
        BOOLEAN_OK_NG_CONVERTER.serialize(object.result, "result", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
