/*
 * Pairs a phone number, fixed at construction, with a contact that can be attached or replaced
 * later through the setter and stays null until then.
 */
package com.calranor.vvm.activities.main;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;

public class PhoneNumberSpinnerItem {

	private Contact mContact;
	private final PhoneNumber mPhoneNumber;

	public PhoneNumberSpinnerItem(PhoneNumber phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public PhoneNumber getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setContact(Contact contact) {
		mContact = contact;
	}

	public Contact getContact() {
		return mContact;
	}
}
