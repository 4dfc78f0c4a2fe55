/*
 * Plain public-field user model: id, phone number, outbound number, brand and feature permissions.
 */
package com.calranor.dashboard.api;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class User {

    public String userId;
    /**
     * The number goes through the same custom Gson adapter used for group member numbers.
     */
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    public PhoneNumber phoneNumber;
    public OutboundNumber outboundNumber;
    public String brand;
    public Features features;
}
