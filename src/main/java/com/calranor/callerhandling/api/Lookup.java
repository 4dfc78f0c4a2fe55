/*
 * Holds one lookup result as Gson fills it. The phone number is read and written through
 * RetrofitPhoneNumberSerializerAndDeserializer.
 */
package com.calranor.callerhandling.api;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

/**
 * One answer of the 118 lookup: the number looked up and its registered owner.
 */
public class Lookup {

    private Owner owner;

    /**
     * The adapter takes over the JSON handling of this field from Gson's default.
     */
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber phoneNumber;

    public Owner getOwner() {
        return owner;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
