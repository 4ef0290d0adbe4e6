package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.converter.BooleanOkNgConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTAlbums$$JsonObjectMapper extends JsonMapper<OTAlbums> {

    protected static final BooleanOkNgConverter BOOLEAN_OK_NG_CONVERTER = new BooleanOkNgConverter();
    private static final JsonMapper<OTAlbum> OTALBUM_JSON_OBJECT_MAPPER = LoganSquare.mapperFor(OTAlbum.class);

    @Override
    public final OTAlbums parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        OTAlbums instance = new OTAlbums();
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
    public final void parseField(OTAlbums instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws IOException {
        if ("albums".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
                ArrayList<OTAlbum> collection = new ArrayList<OTAlbum>();
                while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                    OTAlbum caImpl = OTALBUM_JSON_OBJECT_MAPPER.parse(jsonParser);
                    collection.add(caImpl);
                }
                instance.albums = collection;
            } else {
                instance.albums = new ArrayList<OTAlbum>();
            }
        } else if ("count".equals(fieldName)) {
            instance.count = jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.getIntValue()) : null;
        } else if ("result".equals(fieldName)) {
            instance.result = BOOLEAN_OK_NG_CONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTAlbums object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<OTAlbum> lalbums = object.getAlbums();
        if (lalbums != null) {
            jsonGenerator.writeFieldName("albums");
            jsonGenerator.writeStartArray();
            for (OTAlbum album : lalbums) {
                if (album != null) {
                    OTALBUM_JSON_OBJECT_MAPPER.serialize(album, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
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
