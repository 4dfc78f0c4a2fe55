/*
 * Gson deserializer that builds a FastCall from either of two JSON shapes. The first has a nested
 * "PhoneNumber" object and a "DiversionType" string; the second is flat, with "mNumber" and
 * "mDiversionType" strings. The nested shape is tried first, and any exception while reading it
 * falls back to the flat shape.
 */
package com.calranor.utils;

import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.model.FastCall;
import com.calranor.vvm.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FastCallDeserializer implements JsonDeserializer<FastCall> {

    @Override
    public FastCall deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // A new Gson with the ISO 8601 date pattern is built on every call and used only for the
        // nested phone number object.
        Gson gson = new GsonBuilder().setDateFormat(DateUtils.getIso8601DateFormat().toPattern()).create();

        PhoneNumber phoneNumber;
        String diversionType;
        try {
            JsonObject phoneNumberJsonObject = jsonObject.getAsJsonObject("PhoneNumber");
            diversionType = jsonObject.get("DiversionType").getAsString();
            phoneNumber = gson.fromJson(phoneNumberJsonObject, PhoneNumber.class);
        } catch (Exception e) {
            String number = jsonObject.get("mNumber").getAsString();
            diversionType = jsonObject.get("mDiversionType").getAsString();
            phoneNumber = new PhoneNumber(number);
        }

        return new FastCall(phoneNumber, diversionType);
    }
}
