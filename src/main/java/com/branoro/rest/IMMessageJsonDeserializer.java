package com.branoro.rest;

import com.branoro.im.sdk.model.IMMessage;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a message of the server's history (roaming/*): the server may send the text fields
 * (body, setting, push, remoteExt, and the id lists atIds, readIds, atAppkeys, readAppkeys) as
 * JSON objects or arrays, which the message keeps as their text.
 */
public class IMMessageJsonDeserializer implements JsonDeserializer<IMMessage> {

    private static final String[] TEXT_FIELDS = {"body", "setting", "push", "remoteExt", "atIds", "readIds", "atAppkeys", "readAppkeys"};

    private final Gson gson = new Gson();

    @Override
    public IMMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject().deepCopy();
        for (String field : TEXT_FIELDS) {
            JsonElement value = object.get(field);
            if (value != null && (value.isJsonObject() || value.isJsonArray())) {
                object.addProperty(field, value.toString());
            }
        }
        IMMessage message = gson.fromJson(object, IMMessage.class);
        if (message != null) {
            message.serial();
        }
        return message;
    }
}
