/*
 * The timeout is fixed at construction; no accessor reads or changes it afterwards.
 */
package com.calranor.dnd.api;

/**
 * The changeable part of a group number member: its timeout.
 */
public class UpdateGroupNumberMember {

    private int timeout;

    public UpdateGroupNumberMember(int timeout) {
        this.timeout = timeout;
    }
}
