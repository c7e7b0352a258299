/*
 * Forwards each edit of the search text to the adapter's filter; the callbacks before and after a
 * change do nothing.
 */
package com.welmerel.bizcal.ui.dialogs.timezone;

import android.text.Editable;
import android.text.TextWatcher;

/** Filters the time zone list by the text typed into the search field. */
class TimeZoneTextWatcher implements TextWatcher {

    private final TimeZonePickerDialogAdapter mAdapter;

    TimeZoneTextWatcher(TimeZonePickerDialogAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed so spaces around the typed text do not change the query.
        mAdapter.getFilter().filter(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
