/*
 * Builds the MatrixCursor suggestion lists of a location autocomplete: saved location history,
 * contacts' postal addresses, and reverse-geocoded addresses for a coordinate pair. Each list uses
 * a column layout from createMatrixCursor, and getCursorType and getViewTypeFormCursor later tell
 * the lists apart by those column names, so the names and index constants must stay in step with
 * the layouts. doApiCall gates remote searches by input shape, length and country, stringToLatLong
 * recognises typed coordinates, and getIETFLanguageCodeSupportedByTomTom picks a tag from the
 * supported list.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PlacesUtil {

    private static final String HISTORY_COLUMN_LOCATION = "location";
    private static final String CONTACTS_COLUMN_PHOTO = "photo_thumb_uri";
    private static final String CONTACTS_COLUMN_NAME = "display_name";
    /**
     * Raw data columns of a postal row: data1 is the formatted address and data4 the street.
     */
    private static final String CONTACTS_COLUMN_ADDRESS = "data1";
    private static final String CONTACTS_COLUMN_STREET = "data4";
    private static final String CONTACTS_SNIPPET = "display_name_alt";

    private static final String COLUMN_ID = "_id";
    public static final String HISTORY_LOCATION = "history_location";
    public static final String CONTACT_LOCATION = "contact_location";
    public static final String CONTACT_PHOTO = "contact_photo";
    public static final String CONTACT_NAME = "contact_name";
    public static final String GPS_LOCATION = "gps_location";
    /**
     * Same text as HISTORY_COLUMN_LOCATION, so a raw history cursor carrying that column also
     * counts as a one-text layout in getViewTypeFormCursor.
     */
    public static final String TOM_TOM = "location";
    public static final String LAT_LNG = "lat_lng";

    /**
     * Tags returned as-is when they equal the default locale's tag; "ar" is the only entry without
     * a region.
     */
    private static final List IETF_LANGUAGE_CODES_LIST = new ArrayList(){{
        add("af-ZA"); // Afrikaans (South Africa)
        add("ar"); // Arabic
        add("bg-BG"); // Bulgarian
        add("ca-ES"); // Catalan
        add("zh-CN"); // Chinese (People’s republic of China)
        add("zh-TW"); // Chinese (Taiwan)
        add("cs-CZ"); // Czech
        add("da-DK"); // Danish (Denmark)
        add("nl-BE"); // Dutch (Belgium)
        add("nl-NL"); // Dutch (Netherlands)
        add("en-AU"); // English (Australia)
        add("en-NZ"); // English (New Zealand)
        add("en-GB"); // English (U.K.)
        add("en-US"); // English (U.S.A)
        add("et-EE"); // Estonian (Estonia)
        add("fi-FI"); // Finnish (Finland)
        add("fr-CA"); // French (Canada)
        add("fr-FR"); // French (France)
        add("de-DE"); // German (Germany)
        add("el-GR"); // Greek (Greece)
        add("hr-HR"); // Croatian (Croatia)
        add("hu-HU"); // Hungarian  (Hungary)
        add("it-IT"); // Italian (Italy)
        add("lv-LV"); // Latvian (Latvia)
        add("lt-LT"); // Lithuanian (Lithuania)
        add("ms-MY"); // Malay (Malaysia)
        add("no-NO"); // Norwegian
        add("pl-PL"); // Polish (Poland)
        add("pt-BR"); // Portuguese (Brazil)
        add("pt-PT"); // Portuguese (Portugal)
        add("ru-RU"); // Russian (Russian Federation)
        add("sk-SK"); // Slovak (Slovakia)
        add("sl-SI"); // Slovenian (Slovenia)
        add("es-ES"); // Spanish (Spain)
        add("sv-SE"); // Swedish (Sweden)
        add("tr-TR"); // Turkish (Turkey)
    }};

    /**
     * Returns contacts' postal addresses matching the typed text that are not already in
     * historyCursor, or null when the constraint is null or
     * PermissionGroupHelper.hasContactsPermission is false. historyCursor is read from its current
     * position onward and is not closed here, so it must sit before its first row for every
     * history entry to be compared.
     */
    public static Cursor getContactsAddressCursor(Context context, CharSequence constraint, int contactLimit, Cursor historyCursor) {

        if (constraint != null && PermissionGroupHelper.hasContactsPermission(context)) {

            ArrayList<String> historyLocations = new ArrayList<>();

            if (historyCursor != null && historyCursor.getCount() > 0) {
                while(historyCursor.moveToNext()) {
                    if (historyCursor.getString(HISTORY_LOCATION_INDEX) != null)
                        historyLocations.add(PlacesUtil.trimLocation(historyCursor.getString(HISTORY_LOCATION_INDEX)));
                }
            }

            String query = constraint.toString();
            // Eight placeholders for the eight arguments below: for "jo" the name may start with
            // "jo" or contain it after a space, dot or hyphen, while the address, street and
            // alternative name must start with it.
            String whereClause = ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DATA + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.STREET + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME_ALTERNATIVE + " LIKE ?";
            // LIMIT 100 is appended to the sort clause, capping provider rows before contactLimit
            // applies.
            String orderBy = ContactsContract.Contacts.TIMES_CONTACTED + " DESC"
                + ", " + ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " ASC LIMIT 100";

            MatrixCursor contactsCursor = PlacesUtil.createMatrixCursor(PlacesUtil.TYPE_CONTACTS);
            Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[] {CONTACTS_COLUMN_PHOTO, CONTACTS_COLUMN_NAME, CONTACTS_COLUMN_NAME, CONTACTS_COLUMN_ADDRESS, CONTACTS_COLUMN_STREET, CONTACTS_SNIPPET},
                whereClause,
                new String[] {query+"%", "% "+query+"%", "%."+query+"%", "%-"+query+"%", query+"%", query+"%", query+"%", query+"%"},
                orderBy
            );
            if (cursor != null) {
                int count = 0;
                // count is both the _id of each added row and the number kept, so rows skipped for
                // a missing name or address, or as history duplicates, do not use up contactLimit.
                // Addresses are compared after trimLocation so multi-line and one-line forms
                // match.
                while (cursor.moveToNext() && count < contactLimit) {
                    String photo = cursor.getString(0);
                    String name = cursor.getString(1);
                    String address = cursor.getString(CONTACT_LOCATION_INDEX);
                    if (address != null && name != null) {
                        if (!historyLocations.contains(PlacesUtil.trimLocation(address))) {
                            contactsCursor.addRow(new Object[]{count, photo, name, address});
                            count++;
                        }
                    }
                }
                cursor.close();
            }

            return contactsCursor;
        }
        return null;
    }

    /**
     * Queries up to historyLimit saved locations and copies at most historyLimitResult non-null
     * ones, numbered from 0, after rewinding the source cursor; that cursor is closed here.
     */
    public static Cursor getHistoryMatrixCursor(Activity activity, CharSequence constraint, int historyLimit, int historyLimitResult) {

        LocationManager locationManager = new LocationManager(activity);
        Cursor historyCursor = locationManager.getItemsCursor(historyLimit, constraint, true);
        MatrixCursor filteredHistoryCursor = PlacesUtil.createMatrixCursor(PlacesUtil.TYPE_HISTORY);

        if (historyCursor != null) {
            int count = 0;
            historyCursor.moveToPosition(-1);
            while(historyCursor.moveToNext() && count < historyLimitResult) {
                String address = historyCursor.getString(historyCursor.getColumnIndex(HISTORY_COLUMN_LOCATION));
                if (address != null) {
                    filteredHistoryCursor.addRow(new Object[]{count, address});
                    count++;
                }
            }
            historyCursor.close();
        }

        return filteredHistoryCursor;
    }

    /**
     * Adds the first address line of at most two geocoder results; any input other than a
     * two-element array, or no results, leaves the cursor empty.
     */
    public static Cursor getGpsLocationCursor(Activity activity, String[] latLng) {
        MatrixCursor gpsLocationCursor = PlacesUtil.createMatrixCursor(PlacesUtil.TYPE_GPS_LOCATION);
        if (latLng != null && latLng.length == 2) {
            List<Address> addressList = getAddressFromLatLong(activity, latLng);
            if (addressList != null) {
                int count = 0;
                for (Address address : addressList) {
                    if (count < 2 && address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                        gpsLocationCursor.addRow(new Object[]{count, address.getAddressLine(0)});
                        count++;
                    }
                }
            }
        }
        return gpsLocationCursor;
    }

    /**
     * Returns null for a missing or partial pair, otherwise the geocoder's list of up to two
     * addresses, or an empty list when the lookup throws IOException.
     */
    private static List getAddressFromLatLong(Context context, String[] latLong) {
        Geocoder geocoder = new Geocoder(context);
        if (latLong == null || latLong.length != 2 || latLong[0] == null || latLong[1] == null) return null;
        List<Address> addressList = new ArrayList<>();
        try {
            double lat = Double.parseDouble(latLong[0]);
            double lng = Double.parseDouble(latLong[1]);
            addressList = geocoder.getFromLocation(lat, lng, 2);
        } catch (IOException e) {
            LogUtil.logException(e);
        }
        return addressList;
    }

    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_TOM_TOM = 2;
    public static final int TYPE_GPS_LOCATION = 3;

    /**
     * Every layout starts with _id, which callers fill with a running count; an unknown type gets
     * the history layout.
     */
    public static MatrixCursor createMatrixCursor(int type) {
        switch (type) {
            case TYPE_HISTORY:
                return new MatrixCursor(new String[] {COLUMN_ID, HISTORY_LOCATION});
            case TYPE_CONTACTS:
                return new MatrixCursor(new String[] {COLUMN_ID, CONTACT_PHOTO, CONTACT_NAME, CONTACT_LOCATION});
            case TYPE_TOM_TOM:
                return new MatrixCursor(new String[] {COLUMN_ID, TOM_TOM, LAT_LNG});
            case TYPE_GPS_LOCATION:
                return new MatrixCursor(new String[] {COLUMN_ID, GPS_LOCATION});
        }
        return new MatrixCursor(new String[] {COLUMN_ID, HISTORY_LOCATION});
    }

    /**
     * Returns 0 for the one-text layouts (TOM_TOM, history, GPS), 1 for any other cursor such as
     * contacts, and -1 for null.
     */
    public static int getViewTypeFormCursor(Cursor cursor) {
        if (cursor == null) return -1;
        int tomTomIndex = cursor.getColumnIndex(TOM_TOM);
        int historyIndex = cursor.getColumnIndex(HISTORY_LOCATION);
        int gpsLocationIndex = cursor.getColumnIndex(GPS_LOCATION);
        return (tomTomIndex != -1 || historyIndex != -1 || gpsLocationIndex != -1) ? 0 : 1;
    }

    /**
     * Decides by column name only, testing history before contacts; a cursor with neither column
     * ends in the last branch.
     */
    public static int getCursorType(Cursor cursor) {
        if (cursor.getColumnIndex(PlacesUtil.HISTORY_LOCATION) != -1) {
            return TYPE_HISTORY;
        } else if (cursor.getColumnIndex(PlacesUtil.CONTACT_LOCATION) != -1) {
            return TYPE_CONTACTS;
        } else {
            // GPS LOCATION & TOM TOM HAVE SAME LAYOUT
            return TYPE_TOM_TOM;
        }
    }

    /**
     * Flattens a multi-line address: "1 Main St \nSpringfield\nUSA" becomes "1 Main St,
     * Springfield, USA". Replacing " \n" first keeps a space before a newline from giving "St , ".
     * null passes through.
     */
    public static String trimLocation(String location) {

        if (location != null && location.contains(" \n"))
            location = location.replaceAll(" \n", ", ");
        if (location != null && location.contains("\n"))
            location = location.replaceAll("\n", ", ");
        return location;
    }

    /**
     * The constraint must be non-null. It refuses text made only of digits, punctuation and
     * spaces, lengths 1 to 3, lengths over SettingsHelper.Setup.getMaxInputLengthApiCall, and user
     * country "cn"; an empty constraint passes these checks. Origin 1 then always searches, while
     * other origins need hasConstraint and are thinned by length through extraOrigin.
     */
    public static boolean doApiCall(Context context, int origin, int extraOrigin, boolean hasConstraint, CharSequence constraint) {

        boolean constraintInvalid = PlacesUtil.constraintIsInvalid(constraint);

        if (constraintInvalid || (constraint.length() > 0 && constraint.length() < 4) || constraint.length() > SettingsHelper.Setup.getMaxInputLengthApiCall(context))
            return false;
        if (!countryIsValid(context))
            return false;

        if (origin == 1) {
            return true;
        } else {
            if (!hasConstraint)
                return false;
            // Lengths that fire for each extraOrigin: 1 on even lengths (4, 6, 8), 2 on 4 or
            // multiples of 3 (4, 6, 9), 3 on multiples of 4, 4 on multiples of 5, 0 on every
            // length, and any other value never.
            switch (extraOrigin) {
                case 1: return constraint.length()%2 == 0;
                case 2: return constraint.length() == 4 || constraint.length()%3 == 0;
                case 3: return constraint.length()%4 == 0;
                case 4: return constraint.length()%5 == 0;
                case 0: return true;
                default: return false;
            }
        }
    }

    /**
     * Splits on the first separator present, tried in the order ", ", "; ", ",", ";", and keeps
     * the two parts only if both are numbers in range. "48.85, 2.35" gives {"48.85", "2.35"},
     * while text with no separator, or with three parts such as "1,2,3", gives null.
     */
    public static String[] stringToLatLong(String latLngString) {

        String[] latLngStringSplit = null;
        if (!TextUtils.isEmpty(latLngString)) {
            if (latLngString.contains(", ")) latLngStringSplit = latLngString.split(", ");
            else if (latLngString.contains("; ")) latLngStringSplit = latLngString.split("; ");
            else if (latLngString.contains(",")) latLngStringSplit = latLngString.split(",");
            else if (latLngString.contains(";")) latLngStringSplit = latLngString.split(";");

            if (PlacesUtil.isValidLatLong(latLngStringSplit)) return latLngStringSplit;
        }

        return null;
    }

    public static String[] constraintToLatLong(CharSequence constraint) {
        String latLongString = constraint != null ? constraint.toString() : null;
        return stringToLatLong(latLongString);
    }

    private static boolean countryIsValid(Context context) {
        return !"cn".equalsIgnoreCase(LocationUtil.getUserCountry(context));
    }

    /**
     * Tries the default locale's language tag, such as "fr-FR", then its toString form. The
     * fallbacks below compare that whole toString value, so they apply only to a locale without a
     * region: "de" gives "de-DE", while "de_AT" matches nothing and gives null.
     */
    public static String getIETFLanguageCodeSupportedByTomTom() {
        String currentLanguageCode = Locale.getDefault().toLanguageTag(); // ex. "fr-FR"
        if (IETF_LANGUAGE_CODES_LIST.contains(currentLanguageCode))
            return currentLanguageCode;

        currentLanguageCode = Locale.getDefault().toString();
        if (IETF_LANGUAGE_CODES_LIST.contains(currentLanguageCode))
            return currentLanguageCode;

        if ("af".equalsIgnoreCase(currentLanguageCode)) return "af-ZA";
        if ("bg".equalsIgnoreCase(currentLanguageCode)) return "bg-BG";
        if ("ca".equalsIgnoreCase(currentLanguageCode)) return "ca-ES";
        if ("zh".equalsIgnoreCase(currentLanguageCode)) return "zh-TW";
        if ("cs".equalsIgnoreCase(currentLanguageCode)) return "cs-CZ";
        if ("da".equalsIgnoreCase(currentLanguageCode)) return "da-DK";
        if ("nl".equalsIgnoreCase(currentLanguageCode)) return "nl-NL";
        if ("en".equalsIgnoreCase(currentLanguageCode)) return "en-US";
        if ("et".equalsIgnoreCase(currentLanguageCode)) return "et-EE";
        if ("fi".equalsIgnoreCase(currentLanguageCode)) return "fi-FI";
        if ("fr".equalsIgnoreCase(currentLanguageCode)) return "fr-FR";
        if ("de".equalsIgnoreCase(currentLanguageCode)) return "de-DE";
        if ("el".equalsIgnoreCase(currentLanguageCode)) return "el-GR";
        if ("hr".equalsIgnoreCase(currentLanguageCode)) return "hr-HR";
        if ("hu".equalsIgnoreCase(currentLanguageCode)) return "hu-HU";
        if ("it".equalsIgnoreCase(currentLanguageCode)) return "it-IT";
        if ("lv".equalsIgnoreCase(currentLanguageCode)) return "lv-LV";
        if ("lt".equalsIgnoreCase(currentLanguageCode)) return "lt-LT";
        if ("ms".equalsIgnoreCase(currentLanguageCode)) return "ms-MY";
        if ("no".equalsIgnoreCase(currentLanguageCode)) return "no-NO";
        if ("pl".equalsIgnoreCase(currentLanguageCode)) return "pl-PL";
        if ("pt".equalsIgnoreCase(currentLanguageCode)) return "pt-PT";
        if ("ru".equalsIgnoreCase(currentLanguageCode)) return "ru-RU";
        if ("sk".equalsIgnoreCase(currentLanguageCode)) return "sk-SK";
        if ("sl".equalsIgnoreCase(currentLanguageCode)) return "sl-SI";
        if ("es".equalsIgnoreCase(currentLanguageCode)) return "es-ES";
        if ("sv".equalsIgnoreCase(currentLanguageCode)) return "sv-SE";
        if ("tr".equalsIgnoreCase(currentLanguageCode)) return "tr-TR";

        return null;
    }

    /**
     * True when every character is in specialChars, e.g. "123 " or "(+44)"; an empty string fails
     * the one-or-more class and so counts as valid.
     */
    private static boolean constraintIsInvalid(CharSequence constraint) {
        String specialChars = "-/@$%^&_+=()1234567890!\"§?`´–;,.<>|#' ";  // Space button
        String invalid = "[" + specialChars + "]+";
        return constraint.toString().matches(invalid);
    }

    /**
     * Latitude must lie within -90..90 and longitude within -180..180, bounds included.
     */
    private static boolean isValidLatLong(String[] latLong) {
        if (latLong == null || latLong.length != 2 || latLong[0] == null || latLong[1] == null) return false;
        return isNumeric(latLong[0]) && isNumeric(latLong[1]) && !(Double.parseDouble(latLong[0]) > 90) && !(Double.parseDouble(latLong[0]) < -90)
            && Double.parseDouble(latLong[1]) <= 180 && Double.parseDouble(latLong[1]) >= -180;
    }

    /**
     * Accepts anything Double.parseDouble does, including forms like "1e2".
     */
    private static boolean isNumeric(String strNum) {
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Position of history_location in the history layout, after _id; used to read historyCursor in
     * getContactsAddressCursor.
     */
    public static final int HISTORY_LOCATION_INDEX = 1;

    /**
     * Position 3 is contact_location in the contacts layout and data1 in the contacts query
     * projection, after photo and the name listed twice.
     */
    public static final int CONTACT_LOCATION_INDEX = 3;

}
