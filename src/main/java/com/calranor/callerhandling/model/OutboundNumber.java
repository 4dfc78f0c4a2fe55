/*
 * Holds the current outbound PhoneNumber and a list of permitted outbound numbers. The list is
 * kept internally as strings with country code and converted from and to PhoneNumber on every get
 * and set, so the getter returns new objects each call.
 */
package com.calranor.callerhandling.model;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

public class OutboundNumber {

    /**
     * Gson serializes this field through the named adapter instead of its default reflection.
     */
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber currentOutboundNumber;

    private List<String> permittedOutboundNumbers;

    public OutboundNumber() {
    }

    public OutboundNumber(PhoneNumber currentOutboundNumber) {
        this.currentOutboundNumber = currentOutboundNumber;
    }

    public List<PhoneNumber> getPermittedOutboundNumbers() {
        // A null list stays null rather than becoming empty.
        if (permittedOutboundNumbers == null) return null;

        List<PhoneNumber> numbers = new ArrayList<>();
        for (String number: permittedOutboundNumbers) {
            numbers.add(new PhoneNumber(number));
        }
        return numbers;
    }

    public void setPermittedOutboundNumbers(List<PhoneNumber> permittedOutboundNumbers) {
        if (permittedOutboundNumbers == null) {
            this.permittedOutboundNumbers = null;
            return;
        }
        this.permittedOutboundNumbers = new ArrayList<>();
        for (PhoneNumber number: permittedOutboundNumbers) {
            // The stored form is getNumberWithCountryCode, which the getter feeds back through
            // PhoneNumber(String).
            this.permittedOutboundNumbers.add(number.getNumberWithCountryCode());
        }
    }

    public PhoneNumber getCurrentOutboundNumber() {
        return currentOutboundNumber;
    }

    public void setCurrentOutboundNumber(PhoneNumber currentOutboundNumber) {
        this.currentOutboundNumber = currentOutboundNumber;
    }
}
