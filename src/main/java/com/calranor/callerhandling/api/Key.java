/*
 * Holds one key for Gson, with its JSON field names. Key(KeyDTO) builds a key from edited fields,
 * and the caller then sets the number.
 */
package com.calranor.callerhandling.api;

import com.calranor.dashboard.api.GroupNumberMember;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of the key menu as the app keeps it: the KeyDTO fields plus the key's number ("1" to
 * "9"), which the server sends as the map key instead.
 */
public class Key {

    @SerializedName("number")
    private String number;

    @SerializedName("callMethod")
    private String callMethod;

    @SerializedName("orderBy")
    private String orderBy;

    @SerializedName("name")
    private String name;

    /**
     * Starts empty for a plain Key. Key(KeyDTO) replaces it with whatever the DTO holds, which may
     * be null, so readers should check for null.
     */
    @SerializedName("call")
    private List<GroupNumberMember> members = new ArrayList<>();

    public Key() {
    }

    /**
     * Copies fields from a KeyDTO; the member list is assigned by reference. The number is left
     * for the caller to set.
     */
    public Key(KeyDTO keyDTO) {
        this();
        // The member list is shared, so later changes to the DTO's list also change this key's
        // members.
        members = keyDTO.getMembers();
        callMethod = keyDTO.getCallMethod();
        orderBy = keyDTO.getOrderBy();
        name = keyDTO.getName();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<GroupNumberMember> getMembers() {
        return members;
    }

    public String getCallMethod() {
        return callMethod;
    }

    public void setCallMethod(String callMethod) {
        this.callMethod = callMethod;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
