/*
 * Backs a location autocomplete dropdown by merging cursors of history, contact-address,
 * GPS-coordinate and cached API rows, and draws each row in one of two layouts. The constructor
 * reads from settings which sources are enabled and which call mode to use. A subclass's query
 * sets mConstraintLowerCase and then picks one of the three cursor builders. bindView and
 * convertToString read the merged cursor by column position: view type 0 rows keep their text in
 * column 1, while other rows keep a photo URI in column 1, a name in column 2 and a location in
 * column 3. mApiCursor keeps the last API rows so that a later query can be filtered from them
 * without a new request.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.PlacesAutoComplete;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PlacesUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.view.IconImageView;
import com.bumptech.glide.Glide;

import java.util.Set;

public abstract class LocationAdapter extends CursorAdapter {

    /**
     * mMode 0 gives the full history, contact and highlighting display, and any other value gives
     * plain location rows; mCallMode is only stored here for subclasses to pass on.
     */
    int mMode, mSortOrderHistory, mCallMode;
    boolean mDoApiCall, mPlacesAutocomplete;
    boolean mShowSearchResults, mShowPoi, mShowHistory, mShowContacts;
    protected Activity mActivity;
    /**
     * Set by the subclass query before any cursor builder or bindView runs; while it is null,
     * bindView highlights nothing.
     */
    String mConstraintLowerCase;
    /**
     * Rows of the last API result as id, description and a third column; cleared for constraints
     * shorter than 4 characters.
     */
    MatrixCursor mApiCursor;
    PlacesAutoComplete.WebAPIService mService;

    LocationAdapter(Activity context, int mode) {
        // Starts with no cursor; rows only arrive once the filter runs the subclass's
        // runQueryOnBackgroundThread.
        super(context, (Cursor) null, true);
        mActivity = context;

        // Default place service; subclasses replace it with their own base URL. The system property bizcal.places.url
        // points the places hosts at a replacement server.
        mService = PlacesAutoComplete.getService(mActivity, System.getProperty("bizcal.places.url", "https://api.tomtom.com/"));

        mMode = mode;

        // When no selection is stored, search results, history and contacts are on and POI is off;
        // otherwise each flag follows whether its key is in the set.
        Set<String> selectedItems = Settings.CreateEdit.getPlacesAutocompleteMulti(mActivity);
        mShowSearchResults = selectedItems == null || selectedItems.contains("1");
        mShowPoi = selectedItems != null && selectedItems.contains("2");
        mShowHistory = selectedItems == null || selectedItems.contains("3");
        mShowContacts = selectedItems == null || selectedItems.contains("4");

        // Mode 1 keeps autocomplete on even when every source is switched off.
        mPlacesAutocomplete = mShowSearchResults || mShowPoi || mShowHistory || mShowContacts || mMode == 1;
        // API calls need search results or POI enabled and the pro check to pass; activateApiCalls
        // repeats this exact rule.
        mDoApiCall = (mShowSearchResults || mShowPoi) && ProUtil.isLocationAutocompletionProEnabled(mActivity, mActivity);
        mSortOrderHistory = SettingsHelper.Eventdefaults.getLocationHistorySort(mActivity);
        mCallMode = SettingsHelper.Setup.getLocationAutocompleteCallsMode(mActivity);
    }

    @Override
    public final String convertToString(Cursor cursor) {
        // View type 0 rows return column 1 trimmed, and "" when the cursor is past its last row;
        // other rows return column 3 untrimmed. A bad index is logged and "" is returned, so
        // callers never get null from a missing row.
        String ret = "";
        if (cursor == null) {
            return ret;
        }
        try {
            if (PlacesUtil.getViewTypeFormCursor(cursor) == 0) {
                if (!cursor.isAfterLast()) {
                    ret = PlacesUtil.trimLocation(cursor.getString(1));
                }
            } else {
                ret = cursor.getString(3);
            }
        } catch (CursorIndexOutOfBoundsException cix) {
            LogUtil.logException(cix);
        }

        return ret;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The two layouts match the two view types reported by getViewTypeCount and
        // getItemViewType.
        if (PlacesUtil.getViewTypeFormCursor(cursor) == 0) {
            return LayoutInflater.from(context).inflate(R.layout.auto_complete_location_row, parent, false);
        }
        return LayoutInflater.from(context).inflate(R.layout.auto_complete_location_contact_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            if (mMode == 0) {
                if (PlacesUtil.getViewTypeFormCursor(cursor) == 0) {
                    TextView locationText = view.findViewById(R.id.autocomplete_location_row_text);
                    IconImageView locationIcon = view.findViewById(R.id.autocomplete_location_row_icon);

                    // Highlight start: 0 on a prefix match, else the character after the first "
                    // "+constraint. For "main street" with constraint "st", indexOf(" st") is 4,
                    // so i is 5 and "st" of "street" is bolded.
                    String formattedAddress = convertToString(cursor);
                    String lowerCaseFormatted = formattedAddress.toLowerCase();
                    int i = -1;
                    if (mConstraintLowerCase != null && lowerCaseFormatted.startsWith(mConstraintLowerCase)) {
                        i = 0;
                    } else if (mConstraintLowerCase != null && lowerCaseFormatted.contains(" " + mConstraintLowerCase)) {
                        i = lowerCaseFormatted.indexOf(" " + mConstraintLowerCase) + 1;
                    }

                    if (i != -1) {
                        locationText.setText(getSpannable(formattedAddress, i));
                    } else {
                        locationText.setText(formattedAddress);
                    }

                    // History rows are recognised by their cursor having a "history_location"
                    // column, because a MergeCursor answers column lookups from the sub-cursor
                    // under the current row.
                    if (cursor.getColumnIndex("history_location") != -1) {
                        locationIcon.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_history_24dp));
                    } else {
                        locationIcon.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_location_24dp));
                    }
                } else {
                    ImageView icon = view.findViewById(R.id.autocomplete_location_contact_row_icon);
                    ImageView pseudoIcon = view.findViewById(R.id.autocomplete_location_contact_row_pseudo_icon);
                    TextView name = view.findViewById(R.id.autocomplete_location_contact_row_name);
                    TextView place = view.findViewById(R.id.autocomplete_location_contact_row_location);

                    String iconUri = cursor.getString(1);
                    // When Glide rejects the URI with IllegalArgumentException, the placeholder
                    // icon is shown instead of the photo.
                    if (iconUri != null) {
                        try {
                            Glide.with(context).load(iconUri).into(icon);
                            pseudoIcon.setVisibility(View.GONE);
                            icon.setVisibility(View.VISIBLE);
                        } catch (IllegalArgumentException iex) {
                            LogUtil.logException(iex);
                            pseudoIcon.setVisibility(View.VISIBLE);
                            icon.setVisibility(View.GONE);
                        }
                    } else {
                        pseudoIcon.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                    }

                    String contactName = cursor.getString(2);
                    String contactNameLowerCase = contactName.toLowerCase();
                    int i = -1;
                    if (mConstraintLowerCase != null && contactNameLowerCase.startsWith(mConstraintLowerCase)) {
                        i = 0;
                    } else if (mConstraintLowerCase != null && contactNameLowerCase.contains(" " + mConstraintLowerCase)) {
                        i = contactNameLowerCase.indexOf(" " + mConstraintLowerCase) + 1;
                    } else if (mConstraintLowerCase != null && contactNameLowerCase.contains(mConstraintLowerCase)) {
                        i = contactNameLowerCase.indexOf(mConstraintLowerCase);
                    }
                    if (i != -1) {
                        name.setText(getSpannable(contactName, i));
                    } else {
                        name.setText(contactName);
                    }

                    // The contact's location line is bolded only when it starts with the
                    // constraint.
                    if (mConstraintLowerCase != null && convertToString(cursor).toLowerCase().startsWith(mConstraintLowerCase)) {
                        place.setText(getSpannable(convertToString(cursor), 0));
                    } else {
                        place.setText(convertToString(cursor));
                    }
                }
            } else {
                // Outside mode 0, column 1 is shown untrimmed with the plain location icon and no
                // highlighting.
                TextView locationText = view.findViewById(R.id.autocomplete_location_row_text);
                IconImageView locationIcon = view.findViewById(R.id.autocomplete_location_row_icon);
                locationIcon.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_location_24dp));
                locationText.setText(cursor.getString(1));
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return PlacesUtil.getViewTypeFormCursor(cursor);
    }

    MergeCursor getNoApiCallCursor(CharSequence constraint) {
        // Short constraints widen the local sources. "abc" (3 chars) gives up to 50 history rows
        // and unlimited contacts, while "main" gives 2 history rows and a contact limit mode of 2
        // if history is empty, or 1 otherwise.
        int historyLimit = constraint.length() < 4 ? 50 : 2;
        Cursor historyCursor = mShowHistory ? PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, historyLimit)
                : PlacesUtil.createMatrixCursor(0);
        int limitMode = constraint.length() < 4 ? Integer.MAX_VALUE : historyCursor.getCount() == 0 ? 2 : 1;
        Cursor contactCursor = mShowContacts ? PlacesUtil.getContactsAddressCursor(mActivity, constraint, limitMode, historyCursor)
                : PlacesUtil.createMatrixCursor(1);
        String[] latLong = PlacesUtil.constraintToLatLong(constraint);
        Cursor gpsCursor = PlacesUtil.getGpsLocationCursor(mActivity, latLong);

        // Below 4 characters the cached API rows are dropped, so only local sources are merged.
        if (constraint.length() < 4) {
            mApiCursor = null;
        }

        if (mApiCursor == null) {
            return new MergeCursor(new Cursor[]{historyCursor, contactCursor, gpsCursor});
        }

        // Copies each cached row whose description contains the current constraint,
        // case-insensitively. For example, "Main Street" is kept for "main s" and dropped for
        // "park".
        MatrixCursor apiCursor = PlacesUtil.createMatrixCursor(2);

        // Reuse the last API results that still match the current constraint
        mApiCursor.moveToPosition(-1);
        while (mApiCursor.moveToNext()) {
            if (mApiCursor.getString(1) != null && mApiCursor.getString(1).toLowerCase().contains(mConstraintLowerCase)) {
                apiCursor.addRow(new Object[] {mApiCursor.getInt(0),
                        mApiCursor.getString(1),
                        mApiCursor.getString(2)});
            }
        }

        // Leaves the cache cursor on its first row again after the scan.
        mApiCursor.moveToFirst();
        return new MergeCursor(new Cursor[]{historyCursor, contactCursor, apiCursor, gpsCursor});
    }

    /**
     * Merges whatever rows mApiCursor holds at this point, with history and contacts at their full
     * limits.
     */
    MergeCursor getFailedRequestCursor(CharSequence constraint) {
        Cursor historyCursor = mShowHistory ? PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, 50)
                : PlacesUtil.createMatrixCursor(0);
        Cursor contactCursor = mShowContacts ? PlacesUtil.getContactsAddressCursor(mActivity, constraint, Integer.MAX_VALUE, historyCursor)
                : PlacesUtil.createMatrixCursor(1);
        String[] latLong = PlacesUtil.constraintToLatLong(constraint);
        Cursor gpsCursor = PlacesUtil.getGpsLocationCursor(mActivity, latLong);

        return new MergeCursor(new Cursor[]{historyCursor, contactCursor, mApiCursor, gpsCursor});
    }

    /**
     * Used when no request is made at all; it merges the same local sources without any API rows.
     */
    MergeCursor getExplicitNoApiCursor(CharSequence constraint) {
        Cursor historyCursor = mShowHistory ? PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, 50)
                : PlacesUtil.createMatrixCursor(0);
        Cursor contactCursor = mShowContacts ? PlacesUtil.getContactsAddressCursor(mActivity, constraint, Integer.MAX_VALUE, historyCursor)
                : PlacesUtil.createMatrixCursor(1);
        String[] latLong = PlacesUtil.constraintToLatLong(constraint);
        Cursor gpsCursor = PlacesUtil.getGpsLocationCursor(mActivity, latLong);

        return new MergeCursor(new Cursor[]{historyCursor, contactCursor, gpsCursor});
    }

    /**
     * Bolds as many characters as the constraint has, starting at start; callers only get here
     * with a non-null constraint and a found index.
     */
    private Spannable getSpannable(String in, int start) {
        Spannable locationSpannable = new SpannableString(in);
        locationSpannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                start, start + mConstraintLowerCase.length(),
                0);
        return locationSpannable;
    }

    /**
     * Turns API calls off until activateApiCalls recomputes the flag.
     */
    public void deactivateApiCalls() {
        mDoApiCall = false;
    }

    public void activateApiCalls() {
        mDoApiCall = (mShowSearchResults || mShowPoi) && ProUtil.isLocationAutocompletionProEnabled(mActivity, mActivity);
    }

    /**
     * Prefixes the constraint's leading digits when the item lacks a house number. For "12 Main"
     * and "Main Street", splitting before each non-digit gives "12" first, so the result is "12
     * Main Street". A constraint that is only digits splits into a single part, and an item
     * already containing those digits is returned unchanged.
     */
    static String buildAddressWithLeadingNumber(CharSequence constraint, String item) {
        String constraintString = constraint.toString();
        if (!item.matches("^\\d.*") && constraintString.matches("^\\d.*")) {
            String[] splitted = constraintString.split("(?=\\D)");
            if (splitted.length > 1 && splitted[0] != null && splitted[0].length() > 0 && !item.contains(splitted[0])) {
                return splitted[0] + " " + item;
            }
        }
        return item;
    }
}
