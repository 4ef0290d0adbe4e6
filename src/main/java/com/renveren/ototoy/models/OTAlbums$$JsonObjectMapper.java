package com.renveren.ototoy.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.loganconverter.BooleanOkNgConverter;

import java.util.ArrayList;
import java.util.List;

// DO NOT EDIT
// Generated code using LoganSquare

public final class OTAlbums$$JsonObjectMapper extends JsonMapper<OTAlbums> {

    protected static final BooleanOkNgConverter COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER = new BooleanOkNgConverter();
    private static final JsonMapper<OTAlbum> OTALBUM_JSON_OBJECT_MAPPER = LoganSquare.mapperFor(OTAlbum.class);

    @Override
    public final OTAlbums parse(com.fasterxml.jackson.core.JsonParser jsonParser) {
        OTAlbums instance = new OTAlbums();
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
    public final void parseField(OTAlbums instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) {
        if ("albums".equals(fieldName)) {
            if (jsonParser.c() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
                ArrayList<OTAlbum> collection = new ArrayList<OTAlbum>();
                while (jsonParser.a() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                    OTAlbum caImpl = OTALBUM_JSON_OBJECT_MAPPER.parse(jsonParser);
                    collection.add(caImpl);
                }
                instance.albums = collection;
            } else {
                instance.albums = null;
            }
        } else if ("count".equals(fieldName)) {
            instance.count = jsonParser.c() != com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? Integer.valueOf(jsonParser.k()) : null;
        } else if ("result".equals(fieldName)) {
            instance.result = COM_RENVEREN_OTOTOY_LOGANCONVERTER_OTJSONRESULTFORMATCONVERTER.parse(jsonParser);
        }
    }

    @Override
    public final void serialize(OTAlbums object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) {
        if (writeStartAndEnd) {
            jsonGenerator.d();
        }
        List<OTAlbum> lalbums = object.getAlbums();
        if (lalbums != null) {
            jsonGenerator.a("albums");
            jsonGenerator.b();
            for (OTAlbum album : lalbums) {
                if (album != null) {
                    OTALBUM_JSON_OBJECT_MAPPER.serialize(album, jsonGenerator, true);
                }
            }
            jsonGenerator.c();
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
