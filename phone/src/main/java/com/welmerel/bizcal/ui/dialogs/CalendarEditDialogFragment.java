/*
 * Edits one collection kept in mCollection, which is rebuilt from JSON taken from the saved state
 * if there is one, otherwise from the arguments. The views write straight into mCollection: the
 * colour and time zone pickers through their callbacks, and the sound radio group on each change.
 * The name is written only when applyName runs, which happens in save and in onSaveInstanceState.
 * save checks the name, stores collections that are not Google calendars, and finishes the
 * activity with the collection; the delete menu item finishes it the same way without changing
 * anything.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareDialogFragment;
import com.welmerel.bizcal.ui.dialogs.timezone.TimeZonePickerDialogFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColorTextView;

import java.util.TimeZone;

/**
 * Creates or edits a calendar or task list (opened in a DialogActivity by the manage view, the
 * onboarding and the import screens): name, colour, reminder sound (or silent) and, for calendars, time zone and (stored ones) the sharing page. A collection of
 * the device ("LOCAL") or of the app's task store is saved here; a Google calendar is handed
 * back to the caller, which saves it through the Google API. The result (RESULT_OK) carries the
 * collection as JSON in "extra_collection" and "extra_type_google_calendar" with the action "action_save_calendar", or, when the
 * user chose delete, the action "action_delete_calendar" plus "extra_type_calendar" and
 * "extra_type_google_calendar" (the caller asks for confirmation and deletes).
 */
public class CalendarEditDialogFragment extends BaseDialogFragment {

    /**
     * Used as the action of the result intent so the caller can tell a save from a delete.
     */
    public static final String ACTION_SAVE = "action_save_calendar";
    public static final String ACTION_DELETE = "action_delete_calendar";
    public static final String EXTRA_COLLECTION = "extra_collection";

    /**
     * Used both for the arguments and for the saved instance state, so onCreate reads either
     * source the same way.
     */
    private static final String ARG_COLLECTION = "calendar_edit_collection";
    private static final String ARG_IS_NEW = "calendar_edit_is_new";

    private BaseCollection mCollection;
    private boolean mIsNew;
    private EditText mNameEdit;
    private ColorTextView mColorView;
    private TextView mTimeZoneText;

    /** A new collection when it has no id yet. */
    public static Bundle createBundle(BaseCollection collection) {
        // A collection that has an id opens for editing, and one without an id opens as new; for
        // example, a fresh CalendarModel opens as new.
        return createBundle(collection, collection.getId() == null);
    }

    public static Bundle createBundle(BaseCollection collection, boolean isNew) {
        Bundle bundle = new Bundle();
        // Every toJson and fromJson in this class uses BaseCollection as the declared type, so
        // reads and writes match.
        bundle.putString(ARG_COLLECTION, Util.getGson().toJson(collection, BaseCollection.class));
        bundle.putBoolean(ARG_IS_NEW, isNew);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state comes first because it holds edits not yet saved, written by
        // onSaveInstanceState.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null) {
            String json = source.getString(ARG_COLLECTION);
            mCollection = json != null ? Util.getGson().fromJson(json, BaseCollection.class) : null;
            // A missing flag counts as new.
            mIsNew = source.getBoolean(ARG_IS_NEW, true);
        }
        // With no stored collection, a blank calendar is edited as new.
        if (mCollection == null) {
            mCollection = new CalendarModel();
            mIsNew = true;
        }
        // A new collection with colour 0 gets the first palette colour, so the colour view and the
        // picker start from a real colour.
        if (mIsNew && mCollection.getColor() == 0) {
            mCollection.setColor(EventUtil.GOOGLE_CALENDAR_COLORS[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The typed name lives only in the EditText until it is applied, so it is copied here to
        // survive the activity being recreated.
        applyName();
        outState.putString(ARG_COLLECTION, Util.getGson().toJson(mCollection, BaseCollection.class));
        outState.putBoolean(ARG_IS_NEW, mIsNew);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calendar_edit, container, false);
        mNameEdit = view.findViewById(R.id.calendaredit_name);
        mColorView = view.findViewById(R.id.calendaredit_color);
        mTimeZoneText = view.findViewById(R.id.calendaredit_timezone);
        TextView account = view.findViewById(R.id.calendaredit_account);

        mNameEdit.setText(mCollection.getName());
        mNameEdit.setHint(isCalendar() ? R.string.content_calendar_name : R.string.content_tasklist_name);
        mColorView.setColor(mCollection.getColor(), false);
        // The picker starts at the current colour, and its answer arrives in setCollectionColor.
        View.OnClickListener pickColor = v -> ColorPickerDialogFragment.showDialog(mActivity, this,
                "TAG:color.picker.dialog.fragment.calendar.edit.calendar.color", this::setCollectionColor,
                EventUtil.GOOGLE_CALENDAR_COLORS, mCollection.getColor(), true, false, 0, false, null, null);
        mColorView.setOnClickListener(pickColor);
        view.findViewById(R.id.calendaredit_select_color).setOnClickListener(pickColor);

        String accountName = mCollection.getAccountName();
        account.setText("LOCAL".equals(mCollection.getAccountType()) || TextUtils.isEmpty(accountName)
                ? getString(R.string.content_on_this_device) : accountName);

        // the reminders' sound: null is the reminder channel's, "" silent (the collection's own channel, made on save)
        RadioGroup notification = view.findViewById(R.id.calendaredit_notification);
        String ringtone = mCollection.getRingtoneUri(mActivity);
        // Only an empty value is handled here: null checks the default button and "" checks
        // silent. Any other sound checks no button in this code.
        if (TextUtils.isEmpty(ringtone)) {
            notification.check(ringtone == null ? R.id.calendaredit_notification_individual_default : R.id.calendaredit_notification_individual_silent);
        }
        // Any button other than silent stores null, so the reminders fall back to the default
        // sound.
        notification.setOnCheckedChangeListener((group, checkedId) ->
                mCollection.setRingtoneUri(checkedId == R.id.calendaredit_notification_individual_silent ? "" : null));

        View timeZoneRow = view.findViewById(R.id.calendaredit_timezone_layouts);
        if (isCalendar()) {
            timeZoneRow.setVisibility(View.VISIBLE);
            updateTimeZoneText();
            // The picker starts at the current zone, or the device zone if none is set; a
            // cancelled pick changes nothing.
            timeZoneRow.setOnClickListener(v -> TimeZonePickerDialogFragment.showDialog(mActivity, this,
                    "TAG:listpicker.dialog.fragment.choose.timezone.calendar.edit.dialog",
                    (result, cancelled) -> {
                        if (!cancelled) {
                            setSelectedTimeZone(result);
                        }
                    }, currentTimeZone(), mCollection.getColor()));
        } else {
            timeZoneRow.setVisibility(View.GONE);
        }

        // Sharing needs a calendar that is already stored, so new calendars and task lists never
        // show this row.
        if (isCalendar() && !mIsNew) {
            View shareRow = view.findViewById(R.id.calendaredit_share_layouts);
            shareRow.setVisibility(View.VISIBLE);
            shareRow.setOnClickListener(v -> CalendarShareDialogFragment.showDialog(mActivity, this, (CalendarModel) mCollection));
        }

        setPositiveButton(R.string.ok, v -> save());
        setNegativeButton(R.string.cancel, v -> callFinish());
        return view;
    }

    private boolean isCalendar() {
        return mCollection instanceof CalendarModel;
    }

    private boolean isGoogleCalendar() {
        return isCalendar() && "com.google".equals(mCollection.getAccountType());
    }

    private String currentTimeZone() {
        // An empty or null zone falls back to the device's default zone id.
        return TextUtils.isEmpty(mCollection.getTimeZone()) ? TimeZone.getDefault().getID() : mCollection.getTimeZone();
    }

    private void updateTimeZoneText() {
        if (mTimeZoneText != null) {
            TimeZone zone = TimeZone.getTimeZone(currentTimeZone());
            // The long standard-time name is shown, even for zones that are currently in daylight
            // time.
            mTimeZoneText.setText(zone.getDisplayName(false, TimeZone.LONG));
        }
    }

    /** The colour picker's answer. */
    public void setCollectionColor(Bundle result) {
        if (result == null) {
            return;
        }
        // A missing key keeps the current colour. Setting the original colour as well makes the
        // next save write the picked colour.
        mCollection.setColor(result.getInt("content_selected_color", mCollection.getColor()));
        mCollection.setOriginalColor(mCollection.getColor()); // the stored colour, which every save writes
        if (mColorView != null) {
            mColorView.setColor(mCollection.getColor(), false);
        }
    }

    /** The time zone picker's answer. */
    public void setSelectedTimeZone(Bundle result) {
        if (result == null) {
            return;
        }
        // An empty or missing zone is ignored and the old one is kept.
        String zone = result.getString("dialog.extra.bundle.selected.timezone");
        if (!TextUtils.isEmpty(zone)) {
            mCollection.setTimeZone(zone);
            updateTimeZoneText();
        }
    }

    private void applyName() {
        if (mNameEdit != null && mNameEdit.getText() != null) {
            // The name is trimmed, so a name of only spaces becomes empty and is rejected by save.
            mCollection.setName(mNameEdit.getText().toString().trim());
        }
    }

    private void save() {
        applyName();
        // The error is shown on the field and the dialog stays open; nothing is stored or
        // returned.
        if (TextUtils.isEmpty(mCollection.getName())) {
            mNameEdit.setError(getString(R.string.content_name_missing));
            return;
        }
        // Google calendars are written by the caller through the Google API; a new calendar on the device is
        // created here (save only updates a stored calendar's row).
        if (isCalendar() && !isGoogleCalendar() && mCollection.getId() == null) {
            ((CalendarModel) mCollection).insertBlocking(mActivity);
        } else if (!isGoogleCalendar()) {
            // This branch stores calendars that already have an id and every task list, but never
            // Google calendars.
            mCollection.save(mActivity);
        }
        Intent data = new Intent(ACTION_SAVE);
        data.putExtra(EXTRA_COLLECTION, Util.getGson().toJson(mCollection, BaseCollection.class));
        data.putExtra("extra_type_google_calendar", isGoogleCalendar());
        mActivity.finish(Activity.RESULT_OK, data);
    }

    @Override
    public void inflateMenu(Toolbar toolbar) {
        // Delete is offered only for a collection that already exists.
        if (!mIsNew) {
            MenuItem delete = toolbar.getMenu().add(0, R.id.calendaredit_delete, 0, R.string.delete);
            delete.setIcon(R.drawable.ic_delete_24dp);
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calendaredit_delete) {
            // Nothing is deleted here. The collection, its id and the type flags are returned so
            // the caller can confirm the deletion and carry it out.
            Intent data = new Intent(ACTION_DELETE);
            data.putExtra(EXTRA_COLLECTION, Util.getGson().toJson(mCollection, BaseCollection.class));
            data.putExtra("extra_collection_id", mCollection.getId());
            data.putExtra("extra_type_calendar", isCalendar());
            data.putExtra("extra_type_google_calendar", isGoogleCalendar());
            mActivity.finish(Activity.RESULT_OK, data);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle(Resources res) {
        // Task lists get their own titles; every other collection uses the calendar titles.
        if (mCollection instanceof Tasklist) {
            return res.getString(mIsNew ? R.string.add_new_tasklist : R.string.content_edit_tasklist);
        }
        return res.getString(mIsNew ? R.string.content_new_calendar : R.string.content_edit_calendar);
    }

    @Override
    public void callFinish() {
        // Cancels without result data, so nothing entered in the dialog is kept.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
