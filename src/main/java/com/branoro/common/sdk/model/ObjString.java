package com.branoro.common.sdk.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A JSON value that may come as an object, an array or a plain value; it is kept as its JSON
 * text, which toString returns.
 */
@JsonAdapter(ObjString.Adapter.class)
public class ObjString {

    private final String json;

    public ObjString(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    static class Adapter extends TypeAdapter<ObjString> {
        @Override
        public void write(JsonWriter out, ObjString value) throws IOException {
            if (value == null || value.json == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.json);
            }
        }

        @Override
        public ObjString read(JsonReader in) throws IOException {
            JsonElement element = new JsonParser().parse(in);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                return new ObjString(element.getAsString());
            }
            return new ObjString(element.toString());
        }
    }
}
