package com.calranor.switchboard.activities.main

/**
 * Receives the country code changes reported by a [CountryCodeTextWatcher].
 */
abstract class CountryCodeChangeListener {
    /**
     * Called from afterTextChanged with the watched field's text after every edit.
     */
    internal abstract fun onCountryCodeChanged(newCountryCode: String)
}
