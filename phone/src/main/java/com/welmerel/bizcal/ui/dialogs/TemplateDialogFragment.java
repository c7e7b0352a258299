/*
 * Builds and edits a template page in code and keeps every change in one Template object. Typed
 * fields are read back through readViews, and each picker opened from a button writes its result
 * through a setter and then updateButtons refreshes the labels. State comes from the constructor's
 * extra data, from the arguments or from the saved state, with a new event template as the
 * fallback. OK fills in a missing name and may store the template. Delete confirms first and then
 * reports the removal. After recreation, handleListenersOrientationChange reconnects the result
 * listener to the calling page.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.tabdialogs.EmoticonsDialogFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Edits a template: its name, the item's title, start time (or all day), duration, location,
 * description, colour, categories and emoticon. OK (with saveOnOk) stores it through the
 * TemplatesManager; either way the dialog-finished listener gets it as "content_template". The
 * delete action asks first and then removes the stored template.
 */
public class TemplateDialogFragment extends DialogContentFragment {

    private static final String KEY_TEMPLATE = "template.dialog.template";
    private static final String KEY_IS_NEW = "template.dialog.is.new";
    private static final String TAG_TIME = "TAG:dialog.fragment.template.time";
    private static final String TAG_DURATION = "TAG:dialog.fragment.edit.templates.duration";
    private static final String TAG_COLOR = "TAG:color.picker.dialog.fragment.template.edit.color";
    private static final String TAG_CATEGORIES = "TAG:categories.picker.dialog.fragment.template.edit.categories";
    private static final String TAG_EMOTICON = "TAG:emoticon.dialog.fragment.template";
    private static final String TAG_DELETE = "TAG:message.dialog.fragment.template.dialog.delete";

    /**
     * Start time is a string of minutes after midnight, TIME_ALL_DAY or null; categories are a
     * Gson JSON array of Category.
     */
    private Template mTemplate;
    private boolean mIsNew;
    /**
     * Stays true when the constructor gets extra data of any length but four.
     */
    private boolean mSaveOnOk = true;
    private boolean mShowHomeIcon;
    private EditText mName;
    private EditText mTitle;
    private EditText mLocation;
    private EditText mDescription;
    private Button mTime;
    private Button mDuration;
    private Button mColor;
    private Button mCategories;
    private Button mEmoticon;
    private Button mGuests;
    private Button mReminders;
    private CheckBox mAllDay;

    public TemplateDialogFragment() {
    }

    public TemplateDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                  OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                  OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                  OnCancelledListener onCancelledListener,
                                  OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // The order template, isNew, saveOnOk, showHomeIcon matches the extra arguments that
        // showDialog passes; any other count leaves the defaults.
        if (additionalData != null && additionalData.length == 4) {
            mTemplate = (Template) additionalData[0];
            mIsNew = (boolean) additionalData[1];
            mSaveOnOk = (boolean) additionalData[2];
            mShowHomeIcon = (boolean) additionalData[3];
        }
    }

    /** Arguments of a template page created with the default constructor. */
    public static Bundle createBundle(Template template, boolean isNew) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_TEMPLATE, template);
        bundle.putBoolean(KEY_IS_NEW, isNew);
        return bundle;
    }

    /**
     * @param saveOnOk     store the template on OK (false: only hand it back, e.g. a suggestion)
     * @param showHomeIcon show the back icon in the title bar
     */
    public static TemplateDialogFragment showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                                    OnDialogFinishedListener listener, Template template, boolean isNew,
                                                    boolean saveOnOk, boolean showHomeIcon) {
        DialogContentFragment fragment = DialogContentFragment.showDialog(TemplateDialogFragment.class, activity,
                callerFragment, tag, R.string.cancel, R.string.ok, null, null, null, listener,
                template, isNew, saveOnOk, showHomeIcon);
        // Null when the base call yields no TemplateDialogFragment.
        return fragment instanceof TemplateDialogFragment ? (TemplateDialogFragment) fragment : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, which are read only when the constructor supplied
        // no template.
        if (savedInstanceState != null) {
            mTemplate = savedInstanceState.getParcelable(KEY_TEMPLATE);
            mIsNew = savedInstanceState.getBoolean(KEY_IS_NEW);
            mSaveOnOk = savedInstanceState.getBoolean("key.extra.save.on.ok", true);
            mShowHomeIcon = savedInstanceState.getBoolean("key.extra.show.home.icon");
        } else if (mTemplate == null && getArguments() != null) {
            mTemplate = getArguments().getParcelable(KEY_TEMPLATE);
            mIsNew = getArguments().getBoolean(KEY_IS_NEW);
        }
        // Without any source, the page edits a new event template.
        if (mTemplate == null) {
            mTemplate = new Template();
            mTemplate.setEventTemplate(true);
            mIsNew = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Typed text is copied into the template first, or it would be lost when the page is
        // recreated.
        readViews();
        outState.putParcelable(KEY_TEMPLATE, mTemplate);
        outState.putBoolean(KEY_IS_NEW, mIsNew);
        outState.putBoolean("key.extra.save.on.ok", mSaveOnOk);
        outState.putBoolean("key.extra.show.home.icon", mShowHomeIcon);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(mTemplate != null && !mTemplate.isEventTemplate() ? R.string.template_task : R.string.template_event);
    }

    @Override
    protected boolean showHomeIcon() {
        return mShowHomeIcon;
    }

    @Override
    protected int getActionIconDrawable() {
        // 0 replaces the delete icon for a template that is new or that OK does not store, since
        // neither has a stored copy to delete.
        return mIsNew || !mSaveOnOk ? 0 : R.drawable.ic_delete_24dp;
    }

    @Override
    protected String getActionIconToolTip() {
        return mActivity.getString(R.string.delete);
    }

    @Override
    protected void onActionIconClicked() {
        // deleteTemplate runs only from the confirmation's delete button; cancel leaves the
        // template alone.
        MessageDialogFragment.showDialog(mActivity, this, TAG_DELETE, R.string.cancel, R.string.delete,
                b -> deleteTemplate(), null, mActivity.getString(R.string.delete),
                mActivity.getString(R.string.template_confirm_delete, mTemplate.getTemplateName()));
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2 this gives 32 px at the sides and 16 px at the top.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, 0);

        mName = edit(layout, R.string.templates, mTemplate.getTemplateName());
        mTitle = edit(layout, R.string.empty_event_task_title_placeholder, mTemplate.getEventTitle());
        mAllDay = new CheckBox(mActivity);
        mAllDay.setText(R.string.editactivity_all_day);
        mAllDay.setChecked(Template.TIME_ALL_DAY.equals(mTemplate.getTime()));
        mAllDay.setOnCheckedChangeListener((b, checked) -> {
            // Unchecking sets the time to null rather than restoring an earlier start time, so the
            // user must pick one again.
            mTemplate.setTime(checked ? Template.TIME_ALL_DAY : null);
            updateButtons();
        });
        layout.addView(mAllDay);
        mTime = button(layout, v -> {
            // An unset or unreadable time is -1, which Math.max turns into 0:00 in the picker; a
            // stored "570" opens at 9:30.
            int minutes = startMinutes();
            TimePickerDialogFragment.showDialog(mActivity, this, TAG_TIME, (bundle, cancelled) -> {
                if (!cancelled) {
                    setTemplateTime(bundle);
                }
            }, mActivity.getString(R.string.editevent_from), Math.max(0, minutes) / 60, Math.max(0, minutes) % 60, false, true);
        });
        mDuration = button(layout, v -> DayMinuteHourDialogFragment.showDialog(mActivity, this, TAG_DURATION, this::addDuration,
                mActivity.getString(R.string.templates), mTemplate.getDuration() != null ? mTemplate.getDuration() : 60, true, true));
        mLocation = edit(layout, R.string.location, mTemplate.getLocation());
        mDescription = edit(layout, R.string.description, mTemplate.getDescription());
        mColor = button(layout, v -> ColorPickerDialogFragment.showDialog(mActivity, this, TAG_COLOR, this::setColor, null,
                mTemplate.getCustomColor() != null ? mTemplate.getCustomColor() : 0, true, false, 0, false, null, null));
        mCategories = button(layout, v -> CategoriesPickerDialogFragment.showDialog(mActivity, this, TAG_CATEGORIES,
                this::setCategories, categories(), null, mTemplate.getCustomColor() != null ? mTemplate.getCustomColor() : 0,
                mTemplate.getCustomColor() != null, false));
        mEmoticon = button(layout, v -> EmoticonsDialogFragment.showDialog(mActivity, this, TAG_EMOTICON, this::setEmoticon,
                mTemplate.getEmoticon()));
        mGuests = button(layout, v -> TemplateEditAttendeesDialogFragment.showDialog(mActivity, this,
                "TAG:template.edit.attendees.dialog.fragment", this::setGuests, mTemplate.getGuests()));
        mReminders = button(layout, v -> TemplateEditReminderDialogFragment.showDialog(mActivity, this,
                "TAG:template.edit.reminder.dialog.fragment", this::setReminders, mTemplate.getReminder(),
                Template.TIME_ALL_DAY.equals(mTemplate.getTime())));
        updateButtons();
        return layout;
    }

    private EditText edit(LinearLayout parent, int hint, String text) {
        EditText edit = new EditText(mActivity);
        edit.setHint(hint);
        edit.setText(text);
        parent.addView(edit);
        return edit;
    }

    private Button button(LinearLayout parent, View.OnClickListener listener) {
        // Borderless buttons with case kept look like rows of values rather than actions.
        Button button = new Button(mActivity, null, android.R.attr.borderlessButtonStyle);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    private int startMinutes() {
        try {
            // Anything that is not an integer, null included, gives -1, which callers treat as no
            // start time.
            return mTemplate.getTime() != null ? Integer.parseInt(mTemplate.getTime()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Category[] categories() {
        // An empty value, a parse error or a null from Gson all give an empty array, so callers
        // can loop over the result without checks.
        if (TextUtils.isEmpty(mTemplate.getCategories())) {
            return new Category[0];
        }
        try {
            Category[] categories = Util.getGson().fromJson(mTemplate.getCategories(), Category[].class);
            return categories != null ? categories : new Category[0];
        } catch (RuntimeException e) {
            return new Category[0];
        }
    }

    private void updateButtons() {
        // Setters can run before getContentView has created the views; then only the template
        // changes.
        if (mTime == null) {
            return;
        }
        boolean allDay = Template.TIME_ALL_DAY.equals(mTemplate.getTime());
        int minutes = startMinutes();
        mTime.setVisibility(allDay ? View.GONE : View.VISIBLE);
        if (minutes >= 0) {
            // The minutes are taken as milliseconds from the epoch and both the calendar and the
            // format use UTC, so no offset is added; 570 minutes shows as 9:30 in the device's 12
            // or 24 hour style.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(minutes * 60000L);
            java.text.DateFormat format = DateFormat.getTimeFormat(mActivity);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            mTime.setText(mActivity.getString(R.string.editevent_from) + ": " + format.format(c.getTime()));
        } else {
            mTime.setText(R.string.editevent_from);
        }
        Integer duration = mTemplate.getDuration();
        // A duration of zero or less shows the placeholder text, the same as an unset one.
        mDuration.setText(duration != null && duration > 0 ? DateTimeUtil.formatMinutes(mActivity, duration, false)
                : mActivity.getString(R.string.templates));
        mColor.setText(mTemplate.getCustomColor() != null
                ? String.format(Locale.US, "#%06X", mTemplate.getCustomColor() & 0xFFFFFF) : mActivity.getString(R.string.select_custom_color));
        StringBuilder names = new StringBuilder();
        for (Category category : categories()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(category.getName());
        }
        mCategories.setText(names.length() > 0 ? names.toString() : mActivity.getString(R.string.categorize));
        mEmoticon.setText(mTemplate.getEmoticon() != null ? mTemplate.getEmoticon() : mActivity.getString(R.string.editactivity_emoticons));
        mGuests.setText(!TextUtils.isEmpty(mTemplate.getGuests()) ? mTemplate.getGuests() : mActivity.getString(R.string.editactivity_guests));
        mReminders.setText(!TextUtils.isEmpty(mTemplate.getReminder())
                ? mActivity.getString(R.string.reminder) + ": " + mTemplate.getReminder() : mActivity.getString(R.string.reminder));
    }

    private void readViews() {
        // Before the views exist, the template keeps its values.
        if (mName == null) {
            return;
        }
        mTemplate.setTemplateName(mName.getText().toString().trim());
        mTemplate.setEventTitle(mTitle.getText().toString().trim());
        mTemplate.setLocation(mLocation.getText().toString().trim());
        mTemplate.setDescription(mDescription.getText().toString().trim());
    }

    // results of the pages opened from here

    /** Time picker result ("extra.content.time.picker.hours/minutes"). */
    public void setTemplateTime(Bundle result) {
        if (result == null) {
            return;
        }
        // The all day flag wins over any hours and minutes in the result; checking the box also
        // fires its listener, which sets the same value again.
        if (result.getBoolean("extra.content.time.picker.allday", false)) {
            mTemplate.setTime(Template.TIME_ALL_DAY);
            if (mAllDay != null) {
                mAllDay.setChecked(true);
            }
        } else {
            // Stored as minutes after midnight; 14 hours and 5 minutes become "845".
            mTemplate.setTime(String.valueOf(result.getInt("extra.content.time.picker.hours") * 60
                    + result.getInt("extra.content.time.picker.minutes")));
        }
        updateButtons();
    }

    /** Duration picker result ("extra.content.time.picker.minutes"). */
    public void addDuration(Bundle result) {
        if (result != null) {
            mTemplate.setDuration(result.getInt("extra.content.time.picker.minutes"));
            updateButtons();
        }
    }

    /** Colour picker result. */
    public void setColor(Bundle result) {
        if (result == null) {
            return;
        }
        // Choosing the calendar colour clears the custom colour instead of storing one.
        if (result.getBoolean("content_calendar_color_selected", false)) {
            mTemplate.setCustomColor(null);
        } else {
            mTemplate.setCustomColor(result.getInt("content_selected_color"));
        }
        updateButtons();
    }

    /** Categories picker result. */
    public void setCategories(Bundle result) {
        if (result == null) {
            return;
        }
        ArrayList<Category> categories = result.getParcelableArrayList("key.extra.selected.categories");
        // An empty selection stores null, not "[]", so categories() takes its empty branch.
        mTemplate.setCategories(categories == null || categories.isEmpty() ? null
                : Util.getGson().toJson(categories.toArray(new Category[0])));
        // The same result bundle is then read for its colour keys.
        setColor(result);
    }

    /** Guests page result ("content_guests"). */
    public void setGuests(Bundle result) {
        if (result != null) {
            String guests = result.getString("content_guests");
            mTemplate.setGuests(TextUtils.isEmpty(guests) ? null : guests);
            updateButtons();
        }
    }

    /** Reminders page result ("content_reminder", minutes separated by commas). */
    public void setReminders(Bundle result) {
        if (result != null) {
            String reminders = result.getString("content_reminder");
            mTemplate.setReminder(TextUtils.isEmpty(reminders) ? null : reminders);
            updateButtons();
        }
    }

    /** Emoticon picker result ("content_chosen_emoticon"). */
    public void setEmoticon(Bundle result, boolean cancelled) {
        if (!cancelled && result != null) {
            mTemplate.setEmoticon(result.getString("content_chosen_emoticon"));
            updateButtons();
        }
    }

    /**
     * Removes the stored template and closes the page; the result names the template and carries
     * "content_template_deleted", so lists of templates reload.
     */
    public void deleteTemplate() {
        // Deletes from storage at once; the returned bundle still carries the template's last
        // field values.
        new TemplatesManager(mActivity).deleteTemplate(mTemplate);
        Bundle result = returnValues();
        result.putBoolean("content_template_deleted", true);
        finishDialogAndPopFragmentWithReturnValues(false, result);
    }

    /** Activity results of pages opened from here (none need one); false: not handled. */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPositiveButtonClicked() {
        readViews();
        // An empty name falls back to the item's title, or to the placeholder text when the title
        // is empty too.
        if (TextUtils.isEmpty(mTemplate.getTemplateName())) {
            mTemplate.setTemplateName(!TextUtils.isEmpty(mTemplate.getEventTitle()) ? mTemplate.getEventTitle()
                    : mActivity.getString(R.string.empty_event_task_title_placeholder));
        }
        if (mSaveOnOk) {
            // The time of saving is set as the timestamp before the template is stored.
            mTemplate.setTimestamp(System.currentTimeMillis());
            new TemplatesManager(mActivity).addOrEditTemplate(mTemplate);
        }
        return super.onPositiveButtonClicked();
    }

    @Override
    protected Bundle returnValues() {
        // Reads the fields again, so the returned template has the typed text even when this is
        // called without OK.
        readViews();
        Bundle result = new Bundle();
        result.putParcelable("content_template", mTemplate);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only these two caller types get their listener back: suggestions go to the setup
        // assistant, and a selection list reloads unless the page was cancelled.
        if (mCallerFragment instanceof TemplateSetupAssistantDialogFragment) {
            setDialogFinishedListener(((TemplateSetupAssistantDialogFragment) mCallerFragment)::setTemplateSuggestions);
        } else if (mCallerFragment instanceof TemplateSelectionDialogFragment) {
            setDialogFinishedListener((result, cancelled) -> {
                if (!cancelled) {
                    ((TemplateSelectionDialogFragment) mCallerFragment).loadTemplates();
                }
            });
        }
    }
}
