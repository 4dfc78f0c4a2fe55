/*
 * Carries one registration id string in a public final field, set once.
 */
package com.calranor.vvm.api;

public class RegistrationId {
    public final String registrationId;

    public RegistrationId(String registrationId){
        this.registrationId = registrationId;
    }
}
