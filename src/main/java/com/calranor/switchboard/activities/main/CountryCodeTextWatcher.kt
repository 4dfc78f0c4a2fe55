package com.calranor.switchboard.activities.main

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * This class is used to add the "+" sign to all country numbers
 * preceding them in the switchboard app.
 */
class CountryCodeTextWatcher(
        // A reference to the watched EditText
        private val mEditText: EditText) : TextWatcher {

    // A listener to detect whether the country code has changed.
    private var mListener: CountryCodeChangeListener? = null

    /**
     * Runs after every edit, including the programmatic setText below.
     */
    override fun afterTextChanged(s: Editable) {
        // See if the first character is a "+" sign, if not, add one.
        if (!s.toString().startsWith("+")) {
            // setText re-enters afterTextChanged; the new text starts with "+", so the nested call
            // skips this branch, which ends the recursion.
            mEditText.setText("+" + s.toString())
            // Move the cursor to the end of the text.
            mEditText.setSelection(mEditText.text.length)
            // The nested call has already reported the prefixed text.
            return
        }

        // Return the country code change to the listener.
        mListener?.onCountryCodeChanged(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Sets a listener to detect changes in the country code.
     */
    fun setOnCountryCodeChangeListener(
            listener: CountryCodeChangeListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mListener = listener
    }
}
