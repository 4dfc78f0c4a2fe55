/*
 * Gson-mapped form of one menu key, carrying its call method, order, name and member list, with
 * the member list written under the JSON name "call". It is filled either by Gson or by copying
 * the matching values from a Key.
 */
package com.calranor.callerhandling.api;

import com.calranor.dashboard.api.GroupNumberMember;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KeyDTO {

    @SerializedName("callMethod")
    private String callMethod;

    @SerializedName("orderBy")
    private String orderBy;

    @SerializedName("name")
    private String name;

    /**
     * Starts as an empty list, so an instance that is never filled serializes an empty array
     * instead of Gson leaving the null field out.
     */
    @SerializedName("call")
    private List<GroupNumberMember> members = new ArrayList<>();

    public KeyDTO() {
    }

    public KeyDTO(Key key) {
        this();
        setMembers(key.getMembers());
        setCallMethod(key.getCallMethod());
        setOrderBy(key.getOrderBy());
        setName(key.getName());
    }

    public List<GroupNumberMember> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself, so later changes to that list show up here.
     */
    public void setMembers(List<GroupNumberMember> members) {
        this.members = members;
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

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
