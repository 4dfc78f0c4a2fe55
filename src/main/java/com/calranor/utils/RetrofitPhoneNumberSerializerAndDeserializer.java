/*
 * Converts phone numbers to and from JSON. Serializing turns a PhoneNumber into a JSON string of
 * its number with country code, and a String into a JSON string as it stands. Deserializing
 * accepts either a JSON object mapped through the shared Gson or a plain string passed to the
 * PhoneNumber constructor.
 */
package com.calranor.utils;

import com.calranor.models.PhoneNumber;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RetrofitPhoneNumberSerializerAndDeserializer implements JsonSerializer, JsonDeserializer{
    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonParser jsonParser = GsonUtils.getJsonParserInstance();

        if(src instanceof PhoneNumber) {
            // The value is wrapped in double quotes and parsed, so the result is a JSON string
            // primitive rather than an object.
            return jsonParser.parse("\"" + ((PhoneNumber)src).getNumberWithCountryCode() + "\"");
        } else if(src instanceof String) {
            return jsonParser.parse("\"" + src + "\"");
        }

        // Any source that is neither a PhoneNumber nor a String serializes to null.
        return null;
    }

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
