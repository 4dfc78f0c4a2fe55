/*
 * Holds a numbered group: its phone number, an active flag, presence text and a member list. Gson
 * converts the id field through RetrofitPhoneNumberSerializerAndDeserializer, and callers reach it
 * only as getNumberId and setNumberId.
 */
package com.calranor.switchboard.api;

import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

public class Group {
    @JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
    private PhoneNumber id;
    /**
     * Package-private with no setter, so code outside this package can only read it through
     * isActive.
     */
    boolean active;
    private List<GroupNumberMember> members;
    private String presence;

    public PhoneNumber getNumberId() {
        return this.id;
    }

    public void setNumberId(PhoneNumber phoneNumber) {
        this.id = phoneNumber;
    }

    public String getPresence() {
        return this.presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public List<GroupNumberMember> getMembers() {
        return this.members;
    }

    public void setMembers(List<GroupNumberMember> members) {
        this.members = members;
    }

    public boolean isActive() {
        return this.active;
    }
}
