package com.calranor.switchboard.activities.main

import com.calranor.models.PhoneNumber

/**
 * This interface is used to attempt to divert a call to the specified phone number
 */
interface DivertCallCallback {

    /**
     * This method will attempt to start the call diversion to the specified phone number.
     */
    fun attemptToDivertCall(toPhoneNumber: PhoneNumber, contactName: String)
}
