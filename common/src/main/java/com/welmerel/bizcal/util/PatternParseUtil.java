/*
 * Splits a free-text event location into a map target, phone numbers, email addresses and web
 * links. getPhonesEmailsWebsitesAddressFromText does the extraction and returns four arrays in a
 * fixed order: phones, emails, websites, then a one-element address array. The other methods
 * reshape that result into a LocationAction map, one preferred action, an address-plus-contacts
 * pair or a bare address. Text that is a latitude,longitude pair skips extraction and is kept
 * whole as the map target.
 */
package com.welmerel.bizcal.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PatternParseUtil {

    // (?=...) - must follow string (positive lookahead)
    public static final Pattern PATTERN_SIMPLE_NUMBER = Pattern.compile("(?:^|\\n)(?![^\\n]*[a-zA-Z])\\+?[0-9(][0-9. ()-]{7,23}[0-9)](?=$|\\n)");
    /**
     * Unanchored number shape used for Brazil and every other non-US country: a digit or opening
     * parenthesis, then 7 to 23 digits, dots, spaces, parentheses or hyphens, then a digit or
     * closing parenthesis. A match is therefore 9 to 25 characters, plus an optional plus sign.
     */
    public static final Pattern PATTERN_SIMPLE_NUMBER_NEW = Pattern.compile("\\+?[0-9(][0-9. ()-]{7,23}[0-9)]");
    /**
     * Must cover the whole trimmed remainder, so it only matches when one US-style number such as
     * "+1 (555) 123-4567" is all that is left; text with two letters in a row never matches.
     */
    private static final Pattern PATTERN_SIMPLE_NUMBER_US = Pattern.compile("^(?!.*(?:[A-Za-z]){2})\\+?(?:(?:\\d(?:[- ]?))?(?:\\(\\d{3}\\)|\\d{3})[- ]?\\d{3}[- ]?\\d{4})$");
    /**
     * Finds "12345-6789" at the end of "Springfield 12345-6789"; the four-digit part is optional.
     */
    private static final Pattern PATTERN_POSTAL_CODE_US = Pattern.compile("(\\d{5})(?:[-\\s]*(\\d{4}))?$");
    /**
     * Brazilian postal code shape such as "12345-678", which also fits PATTERN_SIMPLE_NUMBER_NEW.
     */
    private static final Pattern PATTERN_POSTAL_CODE_BRAZIL = Pattern.compile("\\d{5}-\\d{3}");
    /**
     * "48.85, 2.35" matches; "91, 0" does not, since neither latitude branch accepts 91.
     */
    protected static final Pattern PATTERN_LATITUDE_LONGITUDE = Pattern.compile("^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?),\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$");

    /**
     * A null location gives an empty map, and a coordinate pair gives only MAP with the original
     * text. MAP is added only when some address text remains, so a location that is just an email
     * yields only EMAIL.
     */
    public static HashMap getActionsFromLocationString(String location, String userCountry) {
        HashMap<LocationAction, String[]> actions = new HashMap<>();
        if (location == null) {
            return actions;
        }
        // valid map latitude(-90 to 90), longitude(-180 to 180)
        Matcher geoMatcher = PATTERN_LATITUDE_LONGITUDE.matcher(location);
        if (geoMatcher.find()) {
            actions.put(LocationAction.MAP, new String[]{location});
            return actions;
        }
        String[][] phoneEmailWebsiteAddressArrays = getPhonesEmailsWebsitesAddressFromText(location, userCountry);
        if (phoneEmailWebsiteAddressArrays == null || phoneEmailWebsiteAddressArrays.length != 4) {
            return actions;
        }
        String[] phones = phoneEmailWebsiteAddressArrays[0];
        String[] emails = phoneEmailWebsiteAddressArrays[1];
        String[] websites = phoneEmailWebsiteAddressArrays[2];
        String address = phoneEmailWebsiteAddressArrays[3][0];
        if (!TextUtils.isEmpty(address)) actions.put(LocationAction.MAP, new String[] {address});
        if (emails.length > 0) actions.put(LocationAction.EMAIL, emails);
        if (phones.length > 0) actions.put(LocationAction.PHONE, phones);
        if (websites.length > 0) actions.put(LocationAction.WEBSITE, websites);
        return actions;
    }

    public static LocationAction getMatchingLocationAction(String location, String userCountry) {
        return getMatchingLocationAction(getActionsFromLocationString(location, userCountry));
    }

    /**
     * Fixed priority MAP, EMAIL, PHONE, then WEBSITE; WEBSITE is also returned for an empty map,
     * e.g. one built from a null location.
     */
    public static LocationAction getMatchingLocationAction(HashMap actions) {
        if (actions.containsKey(LocationAction.MAP))
            return LocationAction.MAP;
        else if (actions.containsKey(LocationAction.EMAIL))
            return LocationAction.EMAIL;
        else if (actions.containsKey(LocationAction.PHONE))
            return LocationAction.PHONE;
        else
            return LocationAction.WEBSITE;
    }

    /**
     * Contacts list phones, then emails, then links, one per line with the final newline trimmed;
     * for empty input the address stays as given and contacts stays "".
     */
    public static String[] getAddressAndPhoneEmailWebsiteFromEventLocation(String location, String userCountry) {
        String address = location;
        String contacts = "";
        String[][] phoneEmailWebsiteAddressArrays = getPhonesEmailsWebsitesAddressFromText(location, userCountry);
        if (phoneEmailWebsiteAddressArrays != null && phoneEmailWebsiteAddressArrays.length == 4) {
            String[] phones = phoneEmailWebsiteAddressArrays[0];
            String[] emails = phoneEmailWebsiteAddressArrays[1];
            String[] websites = phoneEmailWebsiteAddressArrays[2];
            address = phoneEmailWebsiteAddressArrays[3][0];

            for (String phone : phones) contacts = contacts.concat(phone).concat("\n");
            for (String email : emails) contacts = contacts.concat(email).concat("\n");
            for (String website : websites) contacts = contacts.concat(website).concat("\n");
            if (!TextUtils.isEmpty(contacts)) contacts = contacts.trim();
        }
        return new String[] {address, contacts};
    }

    /**
     * Emails, then links, then phones are cut from a working copy, and whatever is left, trimmed,
     * becomes the address; link matching sees the text with emails already removed. Empty input
     * gives null, and any exception gives no contacts with the untouched location as the address.
     */
    public static String[][] getPhonesEmailsWebsitesAddressFromText(String location, String userCountry) {
        if (TextUtils.isEmpty(location)) return null;
        try {
            List<String> phones = new ArrayList<>();
            List<String> emails = new ArrayList<>();
            List<String> websites = new ArrayList<>();
            String postalCode = null;
            String postalCodeBrazil = null;
            String address;

            // valid map latitude(-90 to 90), longitude(-180 to 180)
            Matcher geoMatcher = PATTERN_LATITUDE_LONGITUDE.matcher(location);
            if (geoMatcher.find()) {
                address = location;
            } else {

                Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(location);
                String addressTemp = location;
                while (emailMatcher.find()) {
                    addressTemp = addressTemp.replace(emailMatcher.group(), "");
                    emails.add(emailMatcher.group());
                }

                Matcher webMatcher = Patterns.WEB_URL.matcher(addressTemp);
                while (webMatcher.find()) {
                    addressTemp = addressTemp.replace(webMatcher.group(), "");
                    websites.add(webMatcher.group());
                }


                Matcher phoneMatcher, postalMatcher;
                // Only "US" uses the anchored US number pattern; only US and BR look up a postal
                // code to keep out of the phones.
                if (Locale.US.getCountry().equalsIgnoreCase(userCountry)) {
                    postalMatcher = PATTERN_POSTAL_CODE_US.matcher(addressTemp);
                    postalCode = postalMatcher.find() ? postalMatcher.group() : null;
                    phoneMatcher = PATTERN_SIMPLE_NUMBER_US.matcher(addressTemp.trim());
                } else if ("BR".equalsIgnoreCase(userCountry)) {
                    postalMatcher = PATTERN_POSTAL_CODE_BRAZIL.matcher(addressTemp);
                    postalCodeBrazil = postalMatcher.find() ? postalMatcher.group() : null;
                    phoneMatcher = PATTERN_SIMPLE_NUMBER_NEW.matcher(addressTemp);
                } else {
                    phoneMatcher = PATTERN_SIMPLE_NUMBER_NEW.matcher(addressTemp);
                }
                while (phoneMatcher.find()) {
                    // With country BR, "Rua X 12345-678" finds "12345-678" as a number, but it
                    // equals the postal code, so it stays in the address.
                    if (!phoneMatcher.group().equals(postalCode) && !phoneMatcher.group().equals(postalCodeBrazil)) {
                        addressTemp = addressTemp.replace(phoneMatcher.group(), "");
                        phones.add(phoneMatcher.group());
                    }
                }
                address = addressTemp.trim();
            }
            //return phones, emails, websites, address
            return new String[][] {phones.toArray(new String[0]), emails.toArray(new String[0]), websites.toArray(new String[0]), {address}};
        } catch (Exception e) {
            return new String[][] {{}, {}, {}, {location}};
        }
    }

    /**
     * Returns the MAP entry, which is either the coordinate text or the leftover address, or ""
     * when there is none.
     */
    public static String getAddressFromLocation(String location, String userCountry) {
        HashMap<LocationAction, String[]> actions = getActionsFromLocationString(location, userCountry);
        String address = "";
        if (actions.containsKey(LocationAction.MAP)) {
            String[] mapParts = actions.get(LocationAction.MAP);
            if (mapParts != null && mapParts.length == 1) {
                address = mapParts[0];
            }
        }
        return address;
    }

}
