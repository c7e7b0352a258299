/*
 * Collects the e-mail addresses and the single role for a new calendar share and hands them back
 * as a Bundle. Addresses come from the text field (via the add button or the keyboard action) or
 * in bulk through addSimpleContactsFromTask. Each address is checked by AclHelper.isEmailValid and
 * kept once, ignoring case. The list and the spinner position survive recreation through the saved
 * state. On the positive button, an address still in the field is added, and returnValues turns
 * the list and the spinner position into RESULT_EMAILS and a role value string.
 */
package com.welmerel.bizcal.ui.dialogs.calendarshare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.acl.AclHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.SimpleContact;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.graphapi.calendar.model.CalendarPermission.CalendarPermissionRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The people a calendar is to be shared with and the access they get: e-mail addresses typed (or added from a
 * contact group, see addSimpleContactsFromTask) and one role. Its result ({@link #RESULT_EMAILS}, {@link #RESULT_ROLE})
 * goes to the sharing page, which sends it to the server.
 */
public class CalendarShareAccessDialogFragment extends DialogContentFragment {

    public static final String TAG = "TAG:calendar.share.access.dialog.fragment";
    public static final String RESULT_EMAILS = "calendar.share.access.emails";
    public static final String RESULT_ROLE = "calendar.share.access.role";
    /**
     * Keys for this page's own saved state, apart from the RESULT_* keys the caller reads.
     */
    private static final String KEY_EMAILS = "calendar.share.access.saved.emails";
    private static final String KEY_ROLE = "calendar.share.access.saved.role";

    /** The roles of the spinner, in its order (the default, "can view all details", first). */
    private static final CalendarPermissionRole[] ROLES = {CalendarPermissionRole.READ, CalendarPermissionRole.WRITE,
            CalendarPermissionRole.LIMITED_READ, CalendarPermissionRole.FREE_BUSY_READ};
    /**
     * Parallel to ROLES: the spinner shows ROLE_TEXTS[i] and returnValues sends ROLES[i], so both
     * arrays must keep the same length and order.
     */
    private static final int[] ROLE_TEXTS = {R.string.calendarshare_role_read, R.string.calendarshare_role_write,
            R.string.calendarshare_role_limited, R.string.calendarshare_role_free_busy};

    /**
     * Address list in the order added, with its original casing; addEmail keeps it free of
     * case-insensitive duplicates.
     */
    private final ArrayList<String> mEmails = new ArrayList<>();
    /**
     * Spinner position restored from saved state, used while the spinner doesn't exist yet.
     */
    private int mRole;
    private AutoCompleteTextView mInput;
    private LinearLayout mList;
    private Spinner mRoleSpinner;

    public CalendarShareAccessDialogFragment() {
    }

    /**
     * The args array is accepted but not used here.
     */
    CalendarShareAccessDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                      OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                      OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                      OnCancelledListener onCancelledListener,
                                      OnDialogFinishedListener onDialogFinishedListener, Object[] args) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
    }

    /** Opens the page; [listener] gets the addresses and the role when the user shares. */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, OnDialogFinishedListener listener) {
        DialogContentFragment.showDialog(CalendarShareAccessDialogFragment.class, activity, callerFragment, TAG,
                R.string.cancel, R.string.calendarshare_share, null, null, null, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList(KEY_EMAILS);
            if (saved != null) {
                mEmails.addAll(saved);
            }
            // A missing key gives position 0, the first entry of ROLES.
            mRole = savedInstanceState.getInt(KEY_ROLE, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_EMAILS, mEmails);
        // Prefers the live spinner position so a choice made since onCreate isn't lost; falls back
        // to the restored mRole when no view was built.
        outState.putInt(KEY_ROLE, mRoleSpinner != null ? mRoleSpinner.getSelectedItemPosition() : mRole);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.calendarshare_access_title);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_calendarshare_access);
        mInput = view.findViewById(R.id.calendar_share_access_autocomplete);
        mList = view.findViewById(R.id.calendar_share_access_list);
        mRoleSpinner = view.findViewById(R.id.calendarshare_accesspermission_manager_spinner);
        View add = view.findViewById(R.id.calendar_share_access_autocomplete_pick_contact);

        String[] roleNames = new String[ROLE_TEXTS.length];
        for (int i = 0; i < ROLE_TEXTS.length; i++) {
            roleNames[i] = getString(ROLE_TEXTS[i]);
        }
        ArrayAdapter<String> roles = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, roleNames);
        roles.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRoleSpinner.setAdapter(roles);
        // Restores the chosen role; position 0 on a fresh page.
        mRoleSpinner.setSelection(mRole);

        add.setOnClickListener(v -> addTyped());
        // Any editor action adds the typed address, and returning true consumes the action.
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            addTyped();
            return true;
        });
        // Draws rows for addresses restored in onCreate.
        showEmails();
        return view;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only the access page's own tag, opened from the sharing page, is rebound: the finished
        // listener is pointed again at that page's addPeople, so the result still reaches it after
        // recreation.
        if (TAG.equals(tag) && mCallerFragment instanceof CalendarShareDialogFragment) {
            setDialogFinishedListener(((CalendarShareDialogFragment) mCallerFragment)::addPeople);
        }
    }

    /** Adds the typed address if it is one. */
    private void addTyped() {
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (!AclHelper.isEmailValid(text)) {
            // The field keeps the invalid text so the user can correct it.
            Toast.makeText(mActivity, R.string.calendarshare_access_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        addEmail(text);
        mInput.setText("");
        showEmails();
    }

    private void addEmail(String email) {
        String normalized = email.toLowerCase(Locale.ROOT);
        for (String e : mEmails) {
            if (e.toLowerCase(Locale.ROOT).equals(normalized)) {
                return;
            }
        }
        mEmails.add(email);
    }

    /**
     * The contacts of a contact group loaded by ContactGroupLoaderProgressDialogFragment: result[0] is the
     * List of SimpleContact; those with an e-mail address are added.
     */
    public void addSimpleContactsFromTask(Object... result) {
        // Anything other than a non-empty result whose first item is a List is ignored without
        // error.
        if (result == null || result.length == 0 || !(result[0] instanceof List)) {
            return;
        }
        for (Object o : (List<?>) result[0]) {
            // Items that aren't SimpleContact, and contacts without a valid address, are skipped
            // silently.
            if (o instanceof SimpleContact) {
                String email = ((SimpleContact) o).getEmail();
                if (email != null && AclHelper.isEmailValid(email)) {
                    addEmail(email);
                }
            }
        }
        showEmails();
    }

    private void showEmails() {
        // The contacts can arrive before getContentView has run; the rows are then drawn from
        // mEmails when the view is built.
        if (mList == null) {
            return;
        }
        // Rebuilds every row from mEmails on each change instead of updating single rows.
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Each row's click handler captures its own address string, and removing it takes the
        // first equal entry out of mEmails.
        for (String email : new ArrayList<>(mEmails)) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, mList, false);
            row.setText(email);
            // Screen readers announce the tap action, which removes the person.
            row.setContentDescription(getString(R.string.calendarshare_access_remove_person, email));
            // a tap takes the address off the list again
            row.setOnClickListener(v -> {
                mEmails.remove(email);
                showEmails();
            });
            mList.addView(row);
        }
    }

    @Override
    public boolean onPositiveButtonClicked() {
        // an address still in the field counts as added
        if (mInput != null && mInput.getText().toString().trim().length() > 0) {
            // An invalid leftover address blocks sharing with a message instead of being dropped
            // quietly; the method returns false without reaching the base handler.
            if (!AclHelper.isEmailValid(mInput.getText().toString().trim())) {
                Toast.makeText(mActivity, R.string.calendarshare_access_invalid, Toast.LENGTH_SHORT).show();
                return false;
            }
            addEmail(mInput.getText().toString().trim());
        }
        // Without any address the method returns false and never reaches the base handler.
        if (mEmails.isEmpty()) {
            return false;
        }
        return super.onPositiveButtonClicked();
    }

    @Override
    protected Bundle returnValues() {
        Bundle bundle = new Bundle();
        bundle.putStringArray(RESULT_EMAILS, mEmails.toArray(new String[0]));
        // Uses the live spinner when there is one, otherwise the saved position.
        int position = mRoleSpinner != null ? mRoleSpinner.getSelectedItemPosition() : mRole;
        // Clamped into ROLES; for example, an invalid spinner position of -1 becomes 0 and sends
        // READ's value.
        bundle.putString(RESULT_ROLE, ROLES[Math.max(0, Math.min(ROLES.length - 1, position))].getValue());
        return bundle;
    }
}
