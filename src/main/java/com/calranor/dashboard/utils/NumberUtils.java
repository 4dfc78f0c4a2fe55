package com.calranor.dashboard.utils;

import android.content.Context;
import android.provider.ContactsContract;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class NumberUtils {

    /**
     * Shared by getCountryCallingCode calls; the last lookup result is kept between calls.
     */
    private static String countryCode;

    /**
     * Filled lazily from R.array.CountryCodes on first lookup, mapping country alias to calling
     * code.
     */
    private static SimpleArrayMap<String, String> sCountryCodesMap = new SimpleArrayMap<>();

    private NumberUtils() {
    }

    /**
     * Trims number of all spaces, plus signs and starting 0's
     *
     * @param number Number to trim
     * @return Trimmed number
     */
    public static String trimPhoneNumber(String number) {
        // Leading zeros are stripped before spaces, so " 0045" keeps its zeros: "0045" is only
        // reached after the space removal. "0045 12" becomes "4512".
        if (number == null) return null;
        while (number.startsWith("0"))
            number = number.substring(1);
        number = number.replace(" ", "").replace("+", "");
        return number;
    }

    public static boolean isValidNumber(PhoneNumber phoneNumber, Context context) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number;
        boolean isValid;
        try {
            // "DK" is only the default region, used when the number has no leading "+".
            number = phoneUtil.parse(phoneNumber.getNumberWithCountryCode(), "DK");
            isValid = phoneUtil.isValidNumber(number);
        } catch (NumberParseException e) {
            // Only a parse failure shows a toast; a parseable but invalid number returns false
            // silently.
            Toast.makeText(context, phoneNumber + " " + context.getString(R.string.is_invalid_phone_number), Toast.LENGTH_LONG).show();
            isValid = false;
        }


        return isValid;
    }

    /**
     * Given a string with digits, separate and verify each character.
     * Only the first set of digits will be returned. If any digits are
     * succeeded by other characters, no further digits will be included.
     *
     * @param s The string to parse
     * @return the number as a string, if successfully obtained
     */
    public static String getFirstNumberInString(String s) {
        // Null or empty input gives "" rather than null.
        if (TextUtils.isEmpty(s)) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Leading non-digits are skipped; the first non-digit after a digit ends the scan.
            // "ab12c34" gives "12".
            if (sb.length() > 0 && !Character.isDigit(c))
                return sb.toString();
            if (Character.isDigit(c))
                sb.append(c);
        }
        return sb.toString();
    }

	/**
	 * True only if every entry is at least 8 ASCII digits. An empty array returns true; a null
	 * entry throws.
	 */
	public static boolean checkStringNumbers(String[] input) {
        for (String anInput : input) {
            if (!anInput.matches("[0-9]+") || anInput.length() < 8) {
                return false;
            }
        }
		return true;
		
		
	}
    public static Phonenumber.PhoneNumber getNationalNumber(Context context, String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String countryCode = "DK";

        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();

        try {
            // On a parse failure the empty PhoneNumber created above is returned instead of null.
            phoneNumber = phoneUtil.parse(number, countryCode);
        } catch (final NumberParseException e) {
            /** Ignore */
        }

        return phoneNumber;
    }

    public static String getPhoneNumberWithoutCountryCode(String number) {

        // "clir" in any case is returned unchanged without parsing.
        if (number.equalsIgnoreCase("clir")) return number;

        String nationalNumber = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String countryCode = "";
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            // Numbers with "+" are parsed with an empty region, so the country code must be part
            // of the number.
            if (number.startsWith("+")) {

                phoneNumber = phoneUtil.parse(number, countryCode);
            } else {
                String code = Locale.getDefault().getCountry();
                // A "+" is prefixed, so the digits are read as already starting with a country
                // code; the locale region is only a fallback.
                phoneNumber = phoneUtil.parse("+" + number, code);
            }

            nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
        } catch (NumberParseException e) {
            // Numbers that cannot be parsed are returned as given.
            return number;
        }
        return nationalNumber;
    }

    /**
     * Gets the 'best' International Phone Number for the contact
     *
     * @param phoneNumber  PhoneNumber currently Using
     * @return the international number without whitespace and leading plus sign
     */
    public static String getContactNumber(PhoneNumber phoneNumber) {
        // A leading "+" is dropped when present. With a null phoneNumber
        // getInternationalNumber returns "" and "" is returned.
        String number = getInternationalNumber(phoneNumber).replaceAll("\\s+", "").trim();
        return number.startsWith("+") ? number.substring(1) : number;
    }

    /**
     * Gets and formats the called/caller/contact number according to the 'best' contact
     * number from a contact selected by the user
     * @param phoneNumber the Number to parse
     * @return the formatted number, as a string
     */
    public static String getInternationalNumber(PhoneNumber phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String numberToUse = "";
        if (phoneNumber == null) return numberToUse;
        try {
            //Make sure we are starting with our international prefix so that we don't get accidentally
            // parsed as the user's international country
            String prefix = "+";
            // getNumberWithCountryCode is expected to give digits without "+"; "DK" only matters
            // if the "+" form still needs a default region.
            Phonenumber.PhoneNumber number = phoneUtil.parse(prefix + phoneNumber.getNumberWithCountryCode(), "DK");
            numberToUse = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (final NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            // On parse failure the raw number is returned without the "+" prefix or formatting.
            numberToUse = phoneNumber.getNumberWithCountryCode();
        }

        return numberToUse;
    }

    public static String stripCharactersFromPhoneNumber(String phoneNumber) {
        char[] chars = phoneNumber.toCharArray();
        StringBuilder stripped = new StringBuilder();
        for (char digit : chars) {
            if (Character.isDigit(digit))
                stripped.append(digit);
        }
        return stripped.toString();
    }

    /**
     * Gets the country calling code for the country of the provided locale
     *
     * @param context Context
     * @param locale    Locale for searching
     * @return Country calling code for provided country
     */
    public static String getCountryCallingCode(Context context, Locale locale) {
        // An unknown or unmapped country falls back to R.string.country_code.
        String countryCode = getCountryCallingCode(context, locale.getCountry());
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return context.getString(R.string.country_code); // default country code
        }
    }

    /**
     * Gets the country calling code for provided country short alias (DK, IT, etc.)
     *
     * @param context Context
     * @param alias   Country alias for searching
     * @return Country calling code for provided country
     */
    public static String getCountryCallingCode(Context context, String alias) {
        if (sCountryCodesMap.isEmpty()) {
            // Each entry is split on ","; the second field becomes the key and the first the
            // value. Entries with no comma are logged and skipped.
            String[] countryCodesArray = context.getResources().getStringArray(R.array.CountryCodes);

            for (String countryCodeStr : countryCodesArray) {
                try {
                    String[] stringArray = countryCodeStr.split(",");
                    sCountryCodesMap.put(stringArray[1], stringArray[0]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    AppUtils.log(BaseApplication.getContext(), countryCodeStr);
                }
            }
        }
        try {
            // On a miss the SimpleArrayMap returns null and the shared field is overwritten with
            // it.
            countryCode = sCountryCodesMap.get(alias.trim());
        } catch (ArrayIndexOutOfBoundsException ex) {
            /* IGNORE ME! */
        }

        if (countryCode == null) {
            return "";
        } else {
            return countryCode;
        }
    }

    public static boolean validateCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)  ) return false;
        // Requires "+" followed by 1 to 3 digits, e.g. "+45" passes and "45" or "+1234" fail.
        return countryCode.matches("\\+[0-9]{1,3}");
    }

    public static boolean validatePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return false;
        if (!StringUtils.isNumber(phoneNumber)) return false;
        // Needs at least 5 characters, all digits.
        return phoneNumber.length() > 4;
    }

    public static int getNumberTypeTextResource(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                return R.string.number_type_fax;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return R.string.number_type_home;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return R.string.number_type_mobile;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                return R.string.number_type_pager;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return R.string.number_type_work;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return R.string.number_type_main;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                return R.string.number_type_other;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                return R.string.number_type_custom;
            default:
                return R.string.number_type_other;
        }
    }

    /**
     * Folds contact phone types into a smaller set: work kinds become TYPE_WORK, fax kinds
     * TYPE_OTHER_FAX, pager kinds TYPE_PAGER, and unknown types (including TYPE_OTHER) become
     * TYPE_MOBILE.
     */
    public static int filterTypeNumber(int type) {

        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return type;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
            default:
                return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }
    }
}
