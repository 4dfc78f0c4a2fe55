/*
 * Holds a contact's id, name, primary number and URI string, plus a lookup flag and a list of
 * typed numbers. Gson fills the four string fields from upper-case JSON keys. Parcelable carries
 * those four strings and the flag, but not the number list. Numbers are stored as their
 * country-code strings and wrapped in a new PhoneNumber when read. getNameAndType uses the number
 * list to add a type to the name, and getContentUri hides the URI while the lookup flag is set.
 */
package com.calranor.dashboard.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.calranor.models.PhoneNumber;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable, Comparable<Contact> {
    /**
     * Rebuilds a contact through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    @SerializedName("ID")
    private String mId;
    @SerializedName("NAME")
    private String mName;
    @SerializedName("NUMBER")
    private String mNumber;
    @SerializedName("URI")
    private String uri;
    /**
     * When true, getContentUri returns null even if a URI is stored; equals and hashCode also
     * include it.
     */
    public boolean mLookUp;
    /**
     * Starts empty and is never parcelled, so a contact read back from a Parcel has an empty list
     * here.
     */
    private List<PhoneNumber> mNumbers = new ArrayList<>();

    public Contact() {}

    public Contact(Parcel source) {
        mId = source.readString();
        mName = source.readString();
        mNumber = source.readString();
        uri = source.readString();
        mLookUp = source.readInt() != 0;
    }

    /**
     * Keeps only the country-code string of the number; id, URI and the number list stay unset.
     */
    public Contact(String name, PhoneNumber phoneNumber) {
        mName = name;
        mNumber = phoneNumber.getNumberWithCountryCode();
    }

    public Contact(String name, boolean lookUp, PhoneNumber phoneNumber) {
        mName = name;
        mLookUp = lookUp;
        mNumber = phoneNumber.getNumberWithCountryCode();
    }

    public void addPhoneNumber(PhoneNumber phoneNumber) {
        if (mNumbers != null) {
            mNumbers.add(phoneNumber);
        }
    }

    public List<PhoneNumber> getPhoneNumberList() {
        return mNumbers;
    }

    /**
     * A null argument is ignored, so the current list is kept and mNumbers never becomes null
     * through this setter.
     */
    public void setNumbers(List<PhoneNumber> numbers) {
        if (numbers != null) {
            mNumbers = numbers;
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setNumber(PhoneNumber number) {
        mNumber = number.getNumberWithCountryCode();
    }

    /**
     * Each call builds a new PhoneNumber from the stored string, so changes to the returned object
     * do not touch this contact.
     */
    public PhoneNumber getNumber() {
        return new PhoneNumber(mNumber);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Find the name and possibly the type of the contact based on the number provided
     * @param phoneNumber the number used to match a type (if more than one number belongs to the
     *                   contact)
     * @return the contact name or name and type (e.g. "Name (Mobile)") if more than one number
     * is present
     */
    public String getNameAndType(PhoneNumber phoneNumber) {
        String name = getName();

        // With zero or one stored number the plain name is returned; with two or more, the first
        // number that matches adds its type, and no match leaves the name unchanged.
        if (mNumbers.size() > 1) {
            for (PhoneNumber number : mNumbers) {
                if (number.equalsNumber(phoneNumber)) {
                    name += " (" + number.getTypeStr() + ")";
                    break;
                }
            }
        }

        return name;
    }

     public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Returns null when no URI is stored or when mLookUp is set; otherwise parses the stored
     * string.
     */
    public Uri getContentUri() {
        Uri contentUri = null;

        if (uri != null && !mLookUp) {
            contentUri = Uri.parse(uri);
        }

        return contentUri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof Contact) {
            Contact contact = (Contact)obj;

            return  ((mName == null && contact.getName() == null) || mName.equals(contact.getName())) &&
                    ((mNumber == null && contact.getNumber() == null) || getNumber().equals(contact.getNumber())) &&
                    mLookUp == contact.mLookUp &&
                    ((mId == null && contact.getId() == null) || mId.equals(contact.getId())) &&
                    ((uri == null && contact.getUri() == null) || uri.equals(contact.getUri()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the same five fields that equals compares; a null field adds 0 and a
        // set lookup flag adds 1.
        return (mId == null ? 0 : mId.hashCode()) +
                (mName == null ? 0 : mName.hashCode()) +
                (mNumber == null ? 0 : mNumber.hashCode()) +
                (uri == null ? 0 : uri.hashCode()) +
                (mLookUp ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, number, URI, flag; the Parcel constructor reads in this order.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mNumber);
        dest.writeString(uri);
        dest.writeInt(mLookUp ? 1 : 0);
    }

    @Override
    public int compareTo(@NonNull Contact another) {
        // Orders contacts alphabetically by name, ignoring case.
        return getName().compareToIgnoreCase(another.getName());
    }
}
