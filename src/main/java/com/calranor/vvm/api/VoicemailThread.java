/*
 * Describes one voicemail conversation with another number: that number, the date of its most
 * recent call and a count of new voicemails. The other number is converted by the class named in
 * its JsonAdapter annotation. VoicemailThreadsDatabase combines that number's country-code string
 * with the owner number to key each row.
 */
package com.calranor.vvm.api;

import com.calranor.models.ContactBase;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class VoicemailThread extends ContactBase {

    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber otherPhoneNumber;

    private String mostRecentCallDate;

    /**
     * Defaults to 0 because the constructor does not set it; callers use setNewCount.
     */
    private int newCount;

    public VoicemailThread(PhoneNumber otherPhoneNumber, String mostRecentCallDate){
        this.otherPhoneNumber = otherPhoneNumber;
        this.mostRecentCallDate = mostRecentCallDate;
    }

    public PhoneNumber getOtherPhoneNumber(){ return otherPhoneNumber; }

    /**
     * Throws if otherPhoneNumber is null.
     */
    public String getOtherPhoneNumberAsString(){ return otherPhoneNumber.getNumberWithCountryCode(); }

    public void setOtherPhoneNumber(PhoneNumber otherPhoneNumber){
        this.otherPhoneNumber = otherPhoneNumber;
    }

    public String getMostRecentCallDate(){ return mostRecentCallDate; }

    public void setMostRecentCallDate(String mostRecentCallDate){
        this.mostRecentCallDate = mostRecentCallDate;
    }

    public int getNewCount(){ return newCount; }

    public void setNewCount(int newCount){ this.newCount = newCount; }
}
