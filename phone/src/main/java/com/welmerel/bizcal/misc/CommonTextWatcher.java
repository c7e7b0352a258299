package com.welmerel.bizcal.misc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only react to changes of the text (onTextChanged).
 */
public interface CommonTextWatcher extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    default void afterTextChanged(Editable text) {
    }
}
