/*
 * Lists phone numbers or e-mail addresses passed through createBundle. The title resource also
 * sets the mode: R.string.dial_number means call, and any other value means mail. A tap builds the
 * intent with IntentUtil and finishes with RESULT_OK; if no app can handle the intent, the dialog
 * finishes with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.IntentUtil;

/**
 * Lets the user pick one of several phone numbers (title R.string.dial_number) to call, or one of
 * several e-mail addresses to write to; the pick starts the dialer or the mail app and closes the
 * dialog.
 */
public class PhoneEmailCallDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys shared by createBundle and getContentView.
     */
    private static final String KEY_TITLE_RES = "phone.email.title.res";
    private static final String KEY_ITEMS = "phone.email.items";

    /** @param titleRes R.string.dial_number for numbers, R.string.send_email for addresses */
    public static Bundle createBundle(int titleRes, String[] items) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_RES, titleRes);
        bundle.putStringArray(KEY_ITEMS, items);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel is registered here so the button exists before the content view is built.
        setNegativeButton(R.string.cancel, v -> callFinish());
    }

    private boolean isCall() {
        // With no arguments the dialog falls back to call mode, and any title other than
        // dial_number selects e-mail.
        return getArguments() == null || getArguments().getInt(KEY_TITLE_RES) == R.string.dial_number;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] items = getArguments() != null ? getArguments().getStringArray(KEY_ITEMS) : null;
        ListView list = new ListView(mActivity);
        list.setAdapter(new ListPickerDialogAdapter(mActivity, this, items, false, false));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the same array handed to the adapter, so the list order and the
            // array order must match.
            Intent intent = isCall() ? IntentUtil.getIntentCall(items[position]) : IntentUtil.getIntentEmail(items[position]);
            try {
                startActivity(intent);
                // RESULT_OK is sent only after startActivity returned without throwing.
                mActivity.finish(Activity.RESULT_OK, null);
            } catch (ActivityNotFoundException e) {
                callFinish();
            }
        });
        return list;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(isCall() ? R.string.dial_number : R.string.send_email);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
