/*
 * Parses a raw phone string once, in the constructor, into a national number and a country code,
 * using libphonenumber with default region "DK" and a fixed code "45". It caches their
 * concatenation, and getNumberWithCountryCode then serves as the single key used by equals,
 * hashCode, toString, formatting and the match helpers. A type, given as an enum name or an
 * integer, is resolved to PhoneNumberType, and its label is read from app resources through
 * BaseApplication.getContext(). Withheld numbers, detected by the input "clir", report "CLIR" and
 * format as the unknown-caller string.
 */
package com.calranor.models;

import android.content.Context;
import android.content.res.Resources;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.vvm.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO class for single phone number.
 */
public class PhoneNumber implements Serializable {

    private String rawNumber;
    private String number;
    private String countryCode;
    private boolean withheldNumber;
    /**
     * Starts true and is cleared only for empty input or a NumberParseException.
     */
    private boolean validPhoneNumber = true;
    private boolean validCountryCode = true;

    private PhoneNumberType typeEnum;
    private String typeStr;

    private final String prefix = "+";
    private final String mainCountryCode = "45";

    /**
     * Built only in initialize; setNumber and setCountryCode do not refresh it, so later edits do
     * not change equality or hashing.
     */
    private String phoneNumberWithCountryCode;

    public PhoneNumber(final String number) {
        this.initialize(number, String.valueOf(PhoneNumberType.NOTYPE));
    }

    public PhoneNumber(final String number, final String type) {
        this.initialize(number, type);
    }

    public PhoneNumber(final String number, final PhoneNumberType type) {
        this.initialize(number, type.name());
    }

    public PhoneNumber(final String number, final int type) {
        this.initialize(number, type + "");
    }

    private void initialize(final String value, final String type) {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

        String targetNumber = NumberUtils.trimPhoneNumber(value);
        // For empty trimmed input, number becomes "", countryCode stays null and the cached key is
        // "". This means all empty numbers are equal to one another.
        if (targetNumber == null || targetNumber.length() == 0) {
            this.setRawNumber(value);
            this.setNumber("");
            this.validPhoneNumber = false;
            this.setTypeEnumAndString(type);

            this.phoneNumberWithCountryCode = this.number != null ? this.number : "";
            return;
        }

        this.withheldNumber = targetNumber.equalsIgnoreCase("clir");

        try {
            // The branch is chosen by the length of the trimmed string. A length of 10 or 8 may
            // skip parsing, while any other length always goes through PhoneNumberUtil.parse.
            switch (targetNumber.length()) {
                case 10:
                    // Example: "4512345678" becomes number "12345678" with countryCode "45",
                    // giving the key "4512345678" without any parsing.
                    if (targetNumber.startsWith(mainCountryCode)) {
                        targetNumber = targetNumber.substring(2);
                        this.countryCode = mainCountryCode;
                        this.validPhoneNumber = true;
                    } else {
                        Phonenumber.PhoneNumber phoneNumber = instance.parse(prefix + targetNumber, "DK");
                        targetNumber = Long.toString(phoneNumber.getNationalNumber());
                        this.countryCode = Integer.toString(phoneNumber.getCountryCode());
                        this.validPhoneNumber = true;
                    }
                    break;

                case 8:
                    // This checks the untrimmed value for a leading "+". So "+12345678" is parsed,
                    // while a plain "12345678" gets countryCode "45" and the key "4512345678".
                    if (value.startsWith(prefix)) {
                        Phonenumber.PhoneNumber phoneNumber = instance.parse(prefix + targetNumber, "DK");
                        targetNumber = Long.toString(phoneNumber.getNationalNumber());
                        this.countryCode = Integer.toString(phoneNumber.getCountryCode());
                        this.validPhoneNumber = true;
                    } else {
                        this.countryCode = mainCountryCode;
                        this.validPhoneNumber = true;
                    }
                    break;

                default:
                    // The national number is converted through Long, so it carries no leading
                    // zeros.
                    Phonenumber.PhoneNumber phoneNumber = instance.parse(prefix + targetNumber, "DK");
                    targetNumber = Long.toString(phoneNumber.getNationalNumber());
                    this.countryCode = Integer.toString(phoneNumber.getCountryCode());
                    this.validPhoneNumber = true;
                    break;
            }
        } catch (NumberParseException e) {
            // On a parse failure the untrimmed input becomes the number. countryCode is still null
            // here, so the cached key is just the raw value.
            targetNumber = value;
            this.validPhoneNumber = false;
        }

        this.setTypeEnumAndString(type);
        this.setRawNumber(value);
        this.setNumber(targetNumber);

        this.phoneNumberWithCountryCode = (this.countryCode != null ? this.countryCode : "") + this.number;
    }

    /**
     * First tries the string as an enum name, for example "NOTYPE". It then tries it as an
     * integer, passed through NumberUtils.filterTypeNumber and looked up in the map, so "2" gives
     * MOBILE. An exception in both attempts, or a null type, falls back to MOBILE.
     */
    private void setTypeEnumAndString(final String type) {
        if (type != null) {
            try {
                this.typeEnum = PhoneNumberType.valueOf(type);
            } catch (Exception e1) {
                try {
                    int filteredType = NumberUtils.filterTypeNumber(Integer.valueOf(type));
                    this.typeEnum = PhoneNumberType.valueOf(filteredType);
                } catch (Exception e2) {
                    this.typeEnum = PhoneNumberType.MOBILE;
                }
            }
        } else {
            this.typeEnum = PhoneNumberType.MOBILE;
        }

        this.typeStr = this.typeEnum.getLabel(BaseApplication.getContext());
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * A withheld number ignores the cached key, so all withheld numbers compare equal.
     */
    public String getNumberWithCountryCode() {
        if (this.isWithheldNumber()) {
            return "CLIR";
        }

        return this.phoneNumberWithCountryCode != null ? this.phoneNumberWithCountryCode : "";
    }

    /**
     * Prepends "+" even to "CLIR" or an empty key, giving "+CLIR" or "+".
     */
    public String getNumberWithCountryCodeAndPlus() {
        return "+" + this.getNumberWithCountryCode();
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public PhoneNumberType getTypeEnum() {
        return this.typeEnum;
    }

    /**
     * Changes only typeEnum; typeStr keeps the label set at construction.
     */
    public void setTypeEnumAndString(PhoneNumberType typeEnum) {
        this.typeEnum = typeEnum;
    }

    public String getTypeStr() {
        return this.typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public boolean isWithheldNumber() {
        return this.withheldNumber;
    }

    public void setWithheldNumber(boolean withheldNumber) {
        this.withheldNumber = withheldNumber;
    }

    /**
     * Re-parses "+" followed by the key and formats it in INTERNATIONAL style. If parsing fails,
     * it logs to stderr and returns the unformatted key.
     */
    public String getFormattedNumber() {
        String phoneNumber = this.getNumberWithCountryCode();

        if (this.withheldNumber) {
            return BaseApplication.getContext().getString(R.string.unknown_caller);
        } else {
            PhoneNumberUtil instance = PhoneNumberUtil.getInstance();

            try {
                Phonenumber.PhoneNumber parsedPhoneNumber = instance.parse(prefix + phoneNumber, "DK");

                return instance.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
                return this.getNumberWithCountryCode();
            }
        }
    }

    public boolean equalsNumber(PhoneNumber phoneNumber) {
        if (phoneNumber != null) {
            return this.getNumberWithCountryCode().equalsIgnoreCase(phoneNumber.getNumberWithCountryCode());
        }
        return false;
    }

    /**
     * This is a substring test on keys, so an argument whose key is "" matches every number.
     */
    public boolean containsNumber(PhoneNumber phoneNumber) {
        if (phoneNumber != null) {
            return this.getNumberWithCountryCode().contains(phoneNumber.getNumberWithCountryCode());
        }
        return false;
    }

    public boolean isValidPhoneNumber() {
        return this.validPhoneNumber;
    }

    public void setValidPhoneNumber(boolean valid) {
        this.validPhoneNumber = valid;
    }

    public boolean isValidCountryCode() {
        return this.validCountryCode;
    }

    public void setValidCountryCode(boolean valid) {
        this.validCountryCode = valid;
    }

    @Override
    public int hashCode() {
        return this.getNumberWithCountryCode().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other instanceof PhoneNumber && this.equalsNumber((PhoneNumber) other);
    }

    @Override
    public String toString() {
        return this.getNumberWithCountryCode();
    }

    /**
     * Each constant carries an integer type code, which valueOf(int) looks up through a static
     * map.
     */
    public enum PhoneNumberType {
        NOTYPE(0),
        HOME(1),
        MOBILE(2),
        WORK(3),
        PAGER(6),
        OTHER(7),
        MAIN(12),
        FAX(13);

        private final int typeValue;
        private static Map<Integer, PhoneNumberType> map = new HashMap<>();

        PhoneNumberType(int value) {
            this.typeValue = value;
        }

        static {
            // This runs after all constants exist. Because map.put overwrites, a repeated
            // typeValue would map to the later constant.
            for (PhoneNumberType type : PhoneNumberType.values()) {
                map.put(type.getTypeValue(), type);
            }
        }

        public int getTypeValue() {
            return this.typeValue;
        }

        /**
         * Looks up the string resource "number_type_" plus the lowercased name, for example
         * "number_type_work" for WORK. If none exists (id 0), it returns the bare name; any
         * exception returns the mobile label.
         */
        public String getLabel(Context context) {
            Resources resources = context.getResources();
            try {
                final int resId = resources.getIdentifier("number_type_" + this.name().toLowerCase(), "string", context.getPackageName());

                if (resId != 0) {
                    return resources.getString(resId);
                }

                return this.name();
            } catch (Exception e) {
                return BaseApplication.getContext().getString(R.string.number_type_mobile);
            }
        }

        /**
         * Returns null for codes not listed above, for example 4.
         */
        public static PhoneNumberType valueOf(int value) {
            return map.get(value);
        }
    }
}
