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
 * text (a string as its unquoted text), which toString returns.
 */
@JsonAdapter(ObjString.Adapter.class)
public class ObjString {

    private final String json;
    /** Came as a JSON string: json holds its text unquoted, and it is written back as a string. */
    private final boolean string;

    public ObjString(String json) {
        this(json, false);
    }

    private ObjString(String json, boolean string) {
        this.json = json;
        this.string = string;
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
            } else if (value.string) {
                out.value(value.json);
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
                return new ObjString(element.getAsString(), true);
            }
            return new ObjString(element.toString());
        }
    }
}
