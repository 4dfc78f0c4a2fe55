/*
 * Gson deserializer for PhoneNumber that accepts either a JSON object or a bare string. An object
 * is mapped field by field through the shared Gson, and a string is passed to the PhoneNumber
 * string constructor.
 */
package com.calranor.utils;

import com.calranor.models.PhoneNumber;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PhoneNumberDeserializer implements JsonDeserializer {
    @Override
    public PhoneNumber deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = GsonUtils.getGsonInstance();

        try {
            JsonObject jsonObject = json.getAsJsonObject();
            return gson.fromJson(jsonObject, PhoneNumber.class);
        } catch (Exception e) {
            String numberString = json.getAsString();
            return new PhoneNumber(numberString);
        }
    }
}
