/*
 * Shows one watch calendar item (an event, task or birthday) that arrives as JSON, and lets the
 * user reschedule it, delete it, check it off, move it to another collection or confirm it as a
 * new item. onCreate decodes the item and its collections from the intent extras, and
 * setItemValues then renders each section and wires its click handlers. For saved items,
 * setItemValues registers the activity with the shared WatchEventLoader, which later calls back
 * into publishSubtasks, publishLinkedContact, publishAttendees and publishReminder. Rescheduling
 * chains the date picker, then the time picker for timed items, into finishWithResult, which
 * returns the edited item as JSON to the caller. The confirmation, collection picker and subtask
 * detail activities report back through onActivityResult.
 */
package com.welmerel.bizcal.watch.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendarcommon2.EventRecurrence;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.DetailsReceivedListener;
import com.welmerel.bizcal.watch.model.WatchBaseCollection;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchBirthday;
import com.welmerel.bizcal.watch.model.WatchCalendarModel;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchEventAttendee;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.WatchTasklist;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.model.util.WatchReminder;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.view.WatchTaskCheckbox;
import com.welmerel.calendar.databinding.ActivityDetailBinding;
import com.zennorix.wear.datetimepicker.app.DatePickerDialog;
import com.zennorix.wear.datetimepicker.app.TimePickerDialog;
import com.zennorix.wear.datetimepicker.widget.DatePicker;
import com.zennorix.wear.datetimepicker.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Restricted-API lint is suppressed for the whole class. The class extends androidx.core's
 * ComponentActivity and is itself the callback for the date picker, the time picker and the event
 * loader's detail results.
 */
@SuppressLint("RestrictedApi")
public class WatchDetailActivity extends ComponentActivity
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, DetailsReceivedListener {

    /**
     * Scheme prefix that publishLinkedContact joins with the contact's phone number to build the
     * dial URI.
     */
    private static final String ACTION_PREFIX_PHONE = "tel:";

    /**
     * Subtask details are started with WatchMainActivity.REQUEST_CODE_DETAIL_VIEW_SUB_TASK (2), so
     * these codes must stay different from 2.
     */
    public static final int REQUEST_CODE_CONFIRMATION_DELETE = 100;
    /**
     * Used only for new items that can be saved to more than one collection; the picker's choice
     * arrives in onActivityResult.
     */
    public static final int REQUEST_CODE_CHANGE_CALENDAR = 101;

    /**
     * The item being shown and edited. onActivityResult replaces it with a new object when a
     * collection change turns an event into a task or a task into an event.
     */
    private WatchBaseItem mItem;
    /**
     * Collection whose name fills the calendar row. It stays null when neither the intent nor the
     * loader's cached list yields a match, and the row is then hidden.
     */
    private WatchBaseCollection mItemCollection = null;
    /**
     * Collections the item may be saved to. With more than one, a new item gets a tappable
     * calendar row that opens the picker.
     */
    private WatchBaseCollection[] mWriteableCollections = null;
    /**
     * Scratch calendar shared by setItemValues and showSubtasks for date formatting, so each
     * formatting call overwrites its time.
     */
    private Calendar mCalendar;
    /**
     * Year at creation time, passed to the month-day and list-time formatters.
     */
    private int mCurrentYear;
    /**
     * Singleton loader used for collections, details, task and item updates, deletion, and the
     * connection state.
     */
    private WatchEventLoader mEventLoader;
    /**
     * Set when the intent carries the tiles clickable-id extra. Together with
     * mStartedFromNotification, it decides whether edits and deletions are pushed straight to the
     * loader instead of only being returned as a result.
     */
    private boolean mStartedFromTile;
    private boolean mStartedFromNotification;

    //activity detail views
    private FrameLayout mHeaderLayout;
    private FrameLayout mRescheduleLayout;
    private FrameLayout mDeleteLayout;
    private FrameLayout mOpenOnPhoneLayout;
    private LinearLayout mRepeatLayout;
    private LinearLayout mLocationLayout;
    private LinearLayout mCalendarLayout;
    private LinearLayout mDescriptionLayout;
    private ImageButton mConfirmationCancelButton;
    private ImageButton mConfirmationOkButton;
    private ScrollView mScrollView;
    private TextView mTitleText;
    private TextView mDateText;
    private TextView mTimeText;
    private TextView mRepeatText;
    private TextView mLocationText;
    private TextView mCalendarText;
    private TextView mDescriptionText;
    private LinearLayout mConfirmationLayout;
    private WatchTaskCheckbox mTaskCheckBox;
    private LinearLayout mSubtasksLayout;
    private LinearLayout mLinkedContactLayout;
    private TextView mLinkedContactName;
    private TextView mLinkedContactPhone;
    private LinearLayout mAttendeesLayout;
    private LinearLayout mAttendeesListLayout;
    private LinearLayout mReminderLayout;
    private TextView mReminderText;

    /**
     * True for an item that is not yet saved. It hides reschedule, delete and open-on-phone, shows
     * the confirm and cancel bar, and skips detail loading.
     */
    private boolean mIsNewItem = false;
    /**
     * Set once a date or time pick moves the begin. finishWithResult returns RESULT_OK only when
     * this flag or mIsNewItem is true.
     */
    private boolean mItemChanged = false;
    /**
     * Id of the subtask whose row was last tapped, so that onResume can swap in its updated copy.
     * onResume clears it afterwards.
     */
    private String mLastClickedSubtaskId;

    /**
     * Snapshot taken once in onCreate. While it is true, checkbox taps are reverted, and
     * reschedule, delete and open-on-phone are hidden.
     */
    private boolean mIsDeviceDisconnected;

    /**
     * Subtasks delivered by the loader. The field stays null until publishSubtasks first fires,
     * and updateSubtask and deleteSubtask edit it in place afterwards.
     */
    private ArrayList<WatchTask> mSubtasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityDetailBinding binding = ActivityDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //get views
        mScrollView = binding.detailScrollview;
        mHeaderLayout = binding.detailHeaderLayout;
        mRescheduleLayout = binding.detailRescheduleLayout;
        mDeleteLayout = binding.detailDeleteLayout;
        mTitleText = binding.detailTitleText;
        mDateText = binding.detailDateText;
        mTimeText = binding.detailTimeText;
        mRepeatText = binding.detailRepeatText;
        mLocationText = binding.detailLocationText;
        mCalendarText = binding.detailCalendarText;
        mRepeatLayout = binding.detailRepeatLayout;
        mLocationLayout = binding.detailLocationLayout;
        mCalendarLayout = binding.detailCalendarLayout;
        mDescriptionText = binding.detailDescriptionText;
        mDescriptionLayout = binding.detailDescriptionLayout;
        mConfirmationLayout = binding.detailConfirmationLayout;
        mConfirmationCancelButton = binding.detailConfirmationButtonCancel;
        mConfirmationOkButton = binding.detailConfirmationButtonOk;
        mTaskCheckBox = binding.detailTaskCheckbox;
        mSubtasksLayout = binding.detailSubtasksLayout;
        mLinkedContactLayout = binding.detailLinkedContactLayout;
        mLinkedContactName = binding.detailLinkedContactName;
        mLinkedContactPhone = binding.detailLinkedContactPhone;
        mAttendeesLayout = binding.detailAttendeesLayout;
        mAttendeesListLayout = binding.detailAttendeesListLayout;
        mReminderLayout = binding.detailReminderLayout;
        mReminderText = binding.detailReminderText;
        mOpenOnPhoneLayout = binding.detailOpenOnPhoneLayout;

        //set imageview colors
        WatchUtil.colorizeDrawable(binding.detailIconTime.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconRepeat.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconLocation.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconCalendar.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconDescription.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconLinkedContact.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconAttendees.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));
        WatchUtil.colorizeDrawable(binding.detailIconReminder.getDrawable(), ContextCompat.getColor(this, R.color.icon_color_detail));

        WatchUtil.colorizeDrawable(mConfirmationOkButton.getDrawable(), ContextCompat.getColor(this, R.color.card_view_color));

        // The connection state is read only here, so a later connection change does not update
        // mIsDeviceDisconnected while the screen is open.
        mEventLoader = WatchEventLoader.getInstance(this);
        mIsDeviceDisconnected = mEventLoader.isDeviceDisconnected();

        //intent can come from the main activity, from a tile or from a notification
        Intent intent = getIntent();
        // The item must arrive as JSON in extra_item, because every later step reads mItem.
        String itemJson = intent.getStringExtra("extra_item");

        // Only the presence of this tiles extra is checked, not its value, to detect a launch from
        // a tile.
        mStartedFromTile = intent.hasExtra("androidx.wear.tiles.extra.CLICKABLE_ID");
        mStartedFromNotification = intent.hasExtra("started_from_notification");

        mItem = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);

        //try to get the collection corresponding to the item
        String collectionJson = intent.getStringExtra("extra_collection");
        // A collection passed by the caller takes priority. Otherwise the loader's cached list is
        // searched by id, and the first collection whose getId() equals the item's collection id
        // is used.
        if (collectionJson != null) {
            mItemCollection = WatchModelUtil.getGson().fromJson(collectionJson, WatchBaseCollection.class);
        } else if (mItem.getCollectionId() != null) {
            //lookup the collection
            ArrayList<WatchBaseCollection> collections = mEventLoader.getCollections();
            if (collections != null) {
                for (WatchBaseCollection collection : collections) {
                    if (collection.getId().equals(mItem.getCollectionId())) {
                        mItemCollection = collection;
                        break;
                    }
                }
            }
        }

        //get collections where the item can be saved
        String collectionsJson = intent.getStringExtra("extra_collections");
        // Callers such as the main screen may pass the writable collections as a JSON array, which
        // skips the lookup below.
        if (collectionsJson != null) {
            mWriteableCollections = WatchModelUtil.getGson().fromJson(collectionsJson, WatchBaseCollection[].class);
        }

        // A new item without a caller-supplied list builds its own list from the collections
        // stored in shared preferences.
        mIsNewItem = intent.getBooleanExtra("extra_is_new_item", false);
        if (mIsNewItem && mWriteableCollections == null) {
            //we have to find our own collections
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            ArrayList<WatchBaseCollection> collections = mEventLoader.loadCollectionsFromSharedPreferences(prefs);
            if (collections != null && collections.size() > 0) {
                //keep only collections with owner access
                collections.removeIf(collection -> collection.getAccessLevel() < 700);

                // Every collection with an access level below 700 was removed. If none is left,
                // mWriteableCollections stays null, and the item keeps its own collection id and
                // color.
                if (collections.size() > 0) {
                    mWriteableCollections = collections.toArray(new WatchBaseCollection[0]);

                    //try to find default or last calendar
                    WatchBaseCollection defaultCollection = WatchModelUtil.findSuitableCalendar(collections,
                            WatchSettingsHelper.EventDefaults.getStandardCalendar(this),
                            WatchSettingsHelper.EventDefaults.getLastUsedCalendarId(this));
                    // findSuitableCalendar chooses from the standard-calendar and
                    // last-used-calendar settings. A null result leaves mItemCollection null and
                    // leaves the item's collection id and color unchanged.
                    mItemCollection = defaultCollection;
                    if (defaultCollection != null) {
                        mItem.setCollectionId(mItemCollection.getId());
                        mItem.setColor(mItemCollection.getCollectionColor());
                    }
                }
            }
        }

        // A reminder passed with a new item is shown at once and copied into the item's reminder
        // time. publishReminder runs before mCalendar is set, which works because it reads only
        // mItem and the reminders.
        if (mIsNewItem && intent.hasExtra("extra_reminder")) {
            String reminderJson = intent.getStringExtra("extra_reminder");
            WatchReminder reminder = WatchModelUtil.getSimpleGson().fromJson(reminderJson, WatchReminder.class);
            if (reminder != null) {
                ArrayList<WatchReminder> reminders = new ArrayList<>();
                reminders.add(reminder);
                publishReminder(reminders);
                mItem.setReminderTime(reminder.getMinutes());
            }
        }

        mCalendar = Calendar.getInstance();
        mCurrentYear = mCalendar.get(Calendar.YEAR);

        // setItemValues reads every view and field assigned above, so it must run last.
        setItemValues();
    }

    /**
     * Fills every section from the current mItem and wires its handlers. Date, time and collection
     * changes call it again, so each call must rebuild texts, visibility and listeners from the
     * item state. For saved items, each call also asks the loader for details again.
     */
    private void setItemValues() {
        //set header color and title
        mHeaderLayout.setBackgroundColor(mItem.getColor());
        mTitleText.setText(mItem.getItemTitleOrNoTitle(this));
        // Black or white title text is chosen for contrast with the item's color, which also fills
        // the header.
        mTitleText.setTextColor(SharedColorUtil.isTextColorOnColoredBgBlack(mItem.getColor()) ? Color.BLACK : Color.WHITE);

        //set date and time text
        if (mItem instanceof WatchTask && mItem.getBegin() == Long.MAX_VALUE) {
            //tasks without due date get "no due date" text
            mDateText.setText(R.string.no_due_date);
            // A begin of Long.MAX_VALUE marks a task with no due date, so there is no time to
            // show.
            mTimeText.setVisibility(View.GONE);
        } else if (mItem.isAllDay() && mItem.getMultiDayOriginalStartDay() != mItem.getEndDay()) {
            //multiday
            String dateRangeText = SharedDateTimeUtil.formatDateRange(this, mItem.getMultiDayOriginalBegin(),
                    mItem.getEnd(), 0, "UTC", false);
            // All-day dates are formatted in UTC. The range runs from the original first day of a
            // multi-day item to its end, so a split multi-day entry still shows its whole span.
            mDateText.setText(dateRangeText);
            mTimeText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder timeTextBuilder = new SpannableStringBuilder();
            String dateText = null;
            // When the item starts and ends on the same day, the date row is filled, and timed
            // items also get their list times. For example, a 10:00–11:00 meeting shows its date
            // above its times.
            if (mItem.getMultiDayOriginalStartDay() == mItem.getEndDay()) {
                mCalendar.setTimeInMillis(mItem.getMultiDayOriginalBegin());
                dateText = SharedDateTimeUtil.formatMonthDay(this, false, mCalendar, mCurrentYear, true, 0);
                mDateText.setText(dateText);

                if (!mItem.isAllDay()) {
                    timeTextBuilder.append(WatchModelDateTimeUtil.getListItemTimes(this, mItem, true, mCurrentYear, false, false));
                    mTimeText.setText(timeTextBuilder);
                }
            } else {
                //item spans several days, show only the time text
                timeTextBuilder.append(WatchModelDateTimeUtil.getTimeText(this, mItem, false, true, -1, true).toString());
                // dateText stays null on this path, so the check below hides the date row.
                mTimeText.setText(timeTextBuilder);
            }
            // The date row shows only when the single-day branch set dateText, and the time row
            // only when text was appended, so a single-day all-day item shows just its date.
            mDateText.setVisibility(dateText != null ? View.VISIBLE : View.GONE);
            mTimeText.setVisibility(timeTextBuilder.length() > 0 ? View.VISIBLE : View.GONE);
        }

        //set repeat text
        if (!TextUtils.isEmpty(mItem.getRrule())) {
            EventRecurrence eventRecurrence = new EventRecurrence();
            // The RRULE string is parsed into frequency, day and start fields, which the check
            // below and the formatter read.
            eventRecurrence.parse(mItem.getRrule());

            //monthly rules with a single weekday and no start date are not shown
            if (eventRecurrence.freq == EventRecurrence.MONTHLY
                    && eventRecurrence.bydayCount == 1 && eventRecurrence.startDate == null) {
                mRepeatLayout.setVisibility(View.GONE);
            } else {
                // The rule is formatted in the item's own time zone, so weekday and time wording
                // match where the event was defined.
                String repeatText = EventRecurrenceFormatter.getRepeatString(this, getResources(), eventRecurrence, true, mItem.getTimeZone());
                mRepeatText.setText(repeatText);
                mRepeatLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRepeatLayout.setVisibility(View.GONE);
        }

        //set location
        if (mItem.getLocation() != null && mItem.getLocation().trim().length() > 0) {
            mLocationText.setText(mItem.getLocation());
            // The underline marks the location as tappable.
            mLocationText.setPaintFlags(mLocationText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mLocationLayout.setVisibility(View.VISIBLE);
            mLocationLayout.setOnClickListener(view -> {
                Intent intentLocation = WatchUtil.getIntentGoogleMaps(mItem.getLocation());
                try {
                    // If no app handles the maps intent, the exception is swallowed and the tap
                    // does nothing.
                    startActivity(intentLocation);
                } catch (ActivityNotFoundException e) {
                    //ignore
                }
            });
        } else {
            mLocationLayout.setVisibility(View.GONE);
        }

        //calendar/collection
        if (mItemCollection != null) {
            mCalendarText.setText(mItemCollection.getName());
            mCalendarLayout.setVisibility(View.VISIBLE);

            // The picker is offered only for new items with more than one writable collection,
            // because with a single option there is nothing to choose. The selection comes back to
            // onActivityResult under REQUEST_CODE_CHANGE_CALENDAR.
            if (mIsNewItem && mWriteableCollections != null && mWriteableCollections.length > 1) {
                mCalendarText.setPaintFlags(mCalendarText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mCalendarLayout.setOnClickListener(view -> {
                    Intent intentEdit = new Intent(WatchDetailActivity.this, WatchCollectionSelectionActivity.class);
                    // The whole writable list is passed as JSON, and the picker returns the chosen
                    // entry as extra_collection.
                    intentEdit.putExtra("extra_collections", WatchModelUtil.getGson().toJson(mWriteableCollections));

                    startActivityForResult(intentEdit, REQUEST_CODE_CHANGE_CALENDAR);
                });
            }
        } else {
            mCalendarLayout.setVisibility(View.GONE);
        }

        //description
        if (mItem.getDescription() != null && mItem.getDescription().trim().length() > 0) {
            // Descriptions may contain HTML, so they are converted to styled text before display.
            mDescriptionText.setText(WatchModelUtil.fromHtml(mItem.getDescription()));
            mDescriptionLayout.setVisibility(View.VISIBLE);
        } else {
            mDescriptionLayout.setVisibility(View.GONE);
        }

        // Only tasks have a completion state, so the checkbox is hidden for events and birthdays.
        mTaskCheckBox.setVisibility(mItem instanceof WatchTask? View.VISIBLE : View.GONE);
        if (mItem instanceof WatchTask) {
            mTaskCheckBox.setChecked(((WatchTask) mItem).getStatus());
            mTaskCheckBox.setPriority(((WatchTask) mItem).getPriority());
            mTaskCheckBox.setOnClickListener(view -> {
                // A tap flips the task status. When disconnected, the checkbox may already have
                // changed its own look on the click, so it is set back to the stored status and a
                // toast explains why.
                if (!mIsDeviceDisconnected) {
                    ((WatchTask) mItem).setStatus(!((WatchTask) mItem).getStatus());
                    //if there are subtasks, check them
                    if (mSubtasks != null && mSubtasks.size() > 0) {
                        // Checking or unchecking the parent gives every loaded subtask the same
                        // status, and the rows are redrawn to match.
                        for (WatchTask task : mSubtasks) {
                            task.setStatus(((WatchTask) mItem).getStatus());
                        }
                        showSubtasks();
                    }

                    // An unsaved item has nothing to update yet, so its status only travels with
                    // the item when it is confirmed.
                    if (!mIsNewItem) {
                        mEventLoader.updateCheckedTask(mItem);
                    }
                } else {
                    mTaskCheckBox.setChecked(((WatchTask) mItem).getStatus());
                    Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
                }
            });
        }

        // Rescheduling needs a saved item with an id that is not a birthday, and a live
        // connection. A recurring item qualifies only when it is synced, and multi-day duplicate
        // entries are excluded.
        boolean enableReschedule = (TextUtils.isEmpty(mItem.getRrule()) || mItem.isSynced())
                && !mItem.isMultiDayDuplicate() && !mIsNewItem && mItem.getItemId() != null
                && !(mItem instanceof WatchBirthday) && !mIsDeviceDisconnected;
        if (enableReschedule) {
            mRescheduleLayout.setOnClickListener(view -> {
                //reschedule => show system date picker
                Calendar calendarTime = Calendar.getInstance();
                if (mItem.isAllDay()) {
                    //all day items are handled in UTC
                    calendarTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                // For a task with no due date, the begin is Long.MAX_VALUE, so the calendar keeps
                // the current time and the picker opens on today.
                if (mItem.getMultiDayOriginalBegin() != Long.MAX_VALUE) {
                    calendarTime.setTimeInMillis(mItem.getMultiDayOriginalBegin());
                }

                int year = calendarTime.get(Calendar.YEAR);
                int month = calendarTime.get(Calendar.MONTH);
                int day = calendarTime.get(Calendar.DAY_OF_MONTH);

                // The activity is the listener, so the picked date arrives in onDateSet.
                DatePickerDialog dialog = new DatePickerDialog(WatchDetailActivity.this, this, year, month, day);
                dialog.show();
            });
        } else {
            mRescheduleLayout.setVisibility(View.GONE);
        }

        // Deletion follows the same rules as rescheduling, except that multi-day duplicate entries
        // may be deleted.
        boolean enableDelete = (TextUtils.isEmpty(mItem.getRrule()) || mItem.isSynced())
                && !mIsNewItem && mItem.getItemId() != null && !(mItem instanceof WatchBirthday) && !mIsDeviceDisconnected;
        if (enableDelete) {
            mDeleteLayout.setOnClickListener(view -> {
                Intent intentConfirmation = new Intent(WatchDetailActivity.this, WatchConfirmationDialogActivity.class);
                // The confirmation's answer is handled in onActivityResult under
                // REQUEST_CODE_CONFIRMATION_DELETE.
                startActivityForResult(intentConfirmation, REQUEST_CODE_CONFIRMATION_DELETE);
            });
        } else {
            mDeleteLayout.setVisibility(View.GONE);
        }

        // Opening on the phone needs a saved item id and a live connection.
        if (mIsNewItem || mIsDeviceDisconnected || mItem.getItemId() == null) {
            mOpenOnPhoneLayout.setVisibility(View.GONE);
        } else {
            mOpenOnPhoneLayout.setOnClickListener(view -> {
                mEventLoader.openOnPhone(mItem);
                Toast.makeText(WatchDetailActivity.this, R.string.opening_on_phone, Toast.LENGTH_SHORT).show();
            });
        }

        // The confirm and cancel bar replaces the editing actions while a new item is being
        // created.
        mConfirmationLayout.setVisibility(mIsNewItem ? View.VISIBLE : View.GONE);
        if (mIsNewItem) {
            mConfirmationCancelButton.setOnClickListener(view -> {
                // Cancel discards the new item without returning it.
                setResult(RESULT_CANCELED);
                finish();
            });

            // For a new item, finishWithResult always returns RESULT_OK with the item's JSON.
            mConfirmationOkButton.setOnClickListener(view -> finishWithResult());
        }

        if (!mIsNewItem) {
            // The listener is set before loading starts, so the loader's publish callbacks reach
            // this activity.
            mEventLoader.setDetailsReceivedListener(this);
            mEventLoader.loadDetails(mItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a tapped subtask's detail, the loader's last updated task replaces
        // the matching subtask if its id matches. The loader's record is reset once it has been
        // read, and the tapped id is cleared either way.
        if (mSubtasks != null && mSubtasks.size() > 0 && mLastClickedSubtaskId != null) {
            WatchBaseItem updatedTask = mEventLoader.getLastUpdatedTask();
            if (updatedTask != null) {
                for (int i = 0; i < mSubtasks.size(); i++) {
                    WatchTask currentSubtask = mSubtasks.get(i);
                    if (currentSubtask.getItemId().equals(mLastClickedSubtaskId)) {
                        //the current subtask was edited
                        if (updatedTask.getItemId().equals(mLastClickedSubtaskId)) {
                            //update this subtask with the new values
                            mSubtasks.set(i, (WatchTask) updatedTask);
                            showSubtasks();
                        }
                        break;
                    }
                }
                mEventLoader.resetLastUpdatedTask();
            }
            mLastClickedSubtaskId = null;
        }
        // The scroll view takes focus again on each resume, which on Wear OS lets it receive
        // rotary scrolling.
        mScrollView.requestFocus();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Picks are ignored for multi-day duplicate entries.
        if (!mItem.isMultiDayDuplicate()) {
            // A task without a due date becomes an all-day item, starting at UTC midnight of the
            // picked day.
            boolean noDueDate = mItem instanceof WatchTask && mItem.getBegin() == Long.MAX_VALUE;
            if (noDueDate) {
                mItem.setIsAllDay(true);
            }

            // All-day items are stored in UTC, so their day fields must be set in UTC. Timed items
            // use the device zone.
            TimeZone dateTimeZone = mItem.isAllDay() ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(dateTimeZone);

            //remember the Julian day of the item's original begin
            int originalBeginJD = 0;
            // An existing item starts from its original begin, so only the date changes and the
            // time of day is kept. For example, a 14:30 begin on March 3 becomes 14:30 on March 5.
            // A task with no due date starts from midnight instead, and originalBeginJD stays 0.
            if (!noDueDate) {
                calendar.setTimeInMillis(mItem.getMultiDayOriginalBegin());
                originalBeginJD = SharedDateTimeUtil.getJulianDay(calendar);
            } else {
                SharedDateTimeUtil.setToMidnight(calendar);
            }

            // Only year, month and day are replaced. The hour and minute fields stay as they were
            // set above.
            calendar.set(year, monthOfYear, dayOfMonth);
            mItem.setBegin(calendar.getTimeInMillis());

            //compare Julian days to see if the date has changed
            newDateSetByUser(calendar, noDueDate, originalBeginJD);
        }
    }

    /**
     * Compares the Julian day of the new begin with the original one. A different day marks the
     * item as changed, shifts the end, recomputes the day fields and redraws the screen. After
     * that, timed items continue to the time picker and all-day items finish immediately.
     */
    private void newDateSetByUser(Calendar calendar, boolean noDueDate, int originalBeginJD) {
        int newBeginJD = SharedDateTimeUtil.getJulianDay(calendar);
        mItemChanged = originalBeginJD != newBeginJD;
        if (mItemChanged) {
            //move the end by the same number of days as the begin,
            //items without due date end at their new begin
            if (!noDueDate) {
                // The end moves by the same number of days as the begin. For example, a March 3 to
                // March 4 item moved to March 5 has a difference of 2, so it now ends on March 6.
                calendar.setTimeInMillis(mItem.getEnd());
                calendar.add(Calendar.DAY_OF_YEAR, newBeginJD - originalBeginJD);
            }

            //set end date and refresh UI
            mItem.setEnd(calendar.getTimeInMillis());
            // computeStartAndEndDay receives the calendar, which now holds the end time.
            mItem.computeStartAndEndDay(calendar);
            setItemValues();
        }

        //non-all day items also get a time picker
        if (!mItem.isAllDay()) {
            // The start minute of the day is split into hours and minutes, so 870 gives 14:30. The
            // picker opens in 24-hour mode.
            int hourOfDay = mItem.getStartMinute() / 60;
            int minute = mItem.getStartMinute() % 60;
            TimePickerDialog dialog = new TimePickerDialog(this, WatchDetailActivity.this, hourOfDay, minute, true);
            dialog.show();
        } else {
            // All-day items need no time, so the result is returned right after the date pick.
            finishWithResult();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (!mItem.isMultiDayDuplicate()) {
            //time has been set, move the end by the same offset as the begin
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mItem.getMultiDayOriginalBegin());
            long originalBegin = mItem.getMultiDayOriginalBegin();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // The shift of the begin is added to the end, which keeps the length the same. For
            // example, a 10:00–11:00 item set to 14:30 shifts by 4.5 hours and ends at 15:30.
            long duration = calendar.getTimeInMillis() - mItem.getMultiDayOriginalBegin();
            mItem.setBegin(calendar.getTimeInMillis());
            mItem.setEnd(mItem.getEnd() + duration);
            mItem.computeStartAndEndDay(calendar);
            setItemValues();

            // An earlier date change keeps the flag set, and picking the same time adds nothing.
            mItemChanged = mItemChanged || originalBegin != mItem.getBegin();
            finishWithResult();
        }
    }

    /**
     * Builds the caller's result. When the item changed or is new, it returns RESULT_OK with the
     * item's JSON plus either an edit flag or a new-item flag. Otherwise it returns
     * RESULT_CANCELED.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        if (mItemChanged || mIsNewItem) {
            String itemJson = WatchModelUtil.getGson().toJson(mItem);

            //put info if the intent came from the detail of an existing item
            if (!mIsNewItem) {
                returnIntent.putExtra("extra_action_edit", true);
            } else {
                returnIntent.putExtra("extra_is_new_item", true);
                // Only new events record their collection as the last-used calendar. The
                // collection id must parse as a long here, or parseLong throws.
                if (mItem instanceof WatchEvent && mItem.getCollectionId() != null) {
                    //store last used calendar id
                    WatchSettingsHelper.EventDefaults.setLastUsedCalendarId(this, Long.parseLong(mItem.getCollectionId()));
                }
            }
            returnIntent.putExtra("extra_item", itemJson);

            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        //if the detail was opened from a tile or notification and the item has been edited, pass it to the event loader
        if ((mStartedFromTile || mStartedFromNotification) && mItemChanged) {
            // Launches from a tile or notification also push an edit straight to the loader
            // through the result intent. This check reads only mItemChanged, so new items are not
            // pushed here.
            mEventLoader.updateItem(returnIntent);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed deletion returns the item's JSON with a delete flag.
        if (requestCode == REQUEST_CODE_CONFIRMATION_DELETE && resultCode == RESULT_OK) {
            String itemJson = WatchModelUtil.getGson().toJson(mItem);
            Intent returnIntent = new Intent();
            //put info that the intent came from a deleted item
            returnIntent.putExtra("extra_action_delete", true);
            returnIntent.putExtra("extra_item", itemJson);
            setResult(RESULT_OK, returnIntent);

            //if the detail was opened from a tile or notification, pass the deleted item to the event loader
            if (mStartedFromTile || mStartedFromNotification) {
                // Launches from a tile or notification hand the deletion straight to the loader as
                // well.
                mEventLoader.deleteItem(returnIntent);
            }

            finish();
        } else if (requestCode == REQUEST_CODE_CHANGE_CALENDAR && resultCode == RESULT_OK) {
            // The picker returns the chosen collection as JSON. Without it, the item is left
            // unchanged.
            String collectionJson = data.getStringExtra("extra_collection");
            if (collectionJson != null) {
                WatchBaseCollection collection = WatchModelUtil.getGson().fromJson(collectionJson, WatchBaseCollection.class);

                // Choosing a task list for an event turns the event into a task that uses its
                // begin for both begin and end. Choosing a calendar for a task turns it into an
                // event that keeps its end. Other fields are copied over, and the collection id
                // and color are then overwritten below.
                if (collection instanceof WatchTasklist && mItem instanceof WatchEvent) {
                    mItem = new WatchTask().fromData(mItem.getItemId(), mItem.getTitle(), mItem.getLocation(), mItem.getDescription(),
                            mItem.getBegin(), mItem.getBegin(), mItem.getColor(), mItem.isAllDay(), mItem.getRrule(), mItem.isSynced(), mItem.getCollectionId());
                } else if (collection instanceof WatchCalendarModel && mItem instanceof WatchTask) {
                    mItem = new WatchEvent().fromData(mItem.getItemId(), mItem.getTitle(), mItem.getLocation(), mItem.getDescription(),
                            mItem.getBegin(), mItem.getEnd(), mItem.getColor(), mItem.isAllDay(), mItem.getRrule(), mItem.isSynced(), mItem.getCollectionId());
                }
                mItem.setCollectionId(collection.getId());
                mItem.setColor(collection.getCollectionColor());
                mItemCollection = collection;
                // The calendar row, header color and the sections for the new item type are
                // redrawn.
                setItemValues();
            }
        } else if (requestCode == WatchMainActivity.REQUEST_CODE_DETAIL_VIEW_SUB_TASK && resultCode == RESULT_OK) {
            //activity comes from showing one of the subtasks
            //notify the event loader that the item has changed and refresh the subtasks
            if (data.getBooleanExtra("extra_action_edit", false)) {
                // An edit or deletion made in a subtask's own detail screen is sent to the loader
                // and applied to the local list. The cast assumes the returned JSON decodes to a
                // WatchTask.
                String itemJson = data.getStringExtra("extra_item");
                if (!TextUtils.isEmpty(itemJson)) {
                    WatchBaseItem item = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);
                    mEventLoader.updateItem(item, itemJson);
                    updateSubtask((WatchTask) item);
                }
            } else if (data.getBooleanExtra("extra_action_delete", false)) {
                String itemJson = data.getStringExtra("extra_item");
                if (!TextUtils.isEmpty(itemJson)) {
                    WatchBaseItem item = WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class);
                    mEventLoader.deleteItem(item, itemJson);
                    deleteSubtask((WatchTask) item);
                }
            }
        }
    }

    /**
     * Replaces the subtask with the same id and redraws the rows. If no id matches, the list stays
     * unchanged. mSubtasks is assumed to be set, because this is reached only from a subtask row.
     */
    private void updateSubtask(WatchTask item) {
        for (int i = 0; i < mSubtasks.size(); i++) {
            if (mSubtasks.get(i).getItemId().equals(item.getItemId())) {
                mSubtasks.set(i, item);
                break;
            }
        }
        showSubtasks();
    }

    /**
     * Removes the first subtask with the same id and redraws the rows. If the last one is removed,
     * showSubtasks hides the section.
     */
    private void deleteSubtask(WatchTask item) {
        for (int i = 0; i < mSubtasks.size(); i++) {
            if (mSubtasks.get(i).getItemId().equals(item.getItemId())) {
                mSubtasks.remove(i);
                break;
            }
        }
        showSubtasks();
    }

    /**
     * Rebuilds every subtask row from scratch on each call. When the list is null or empty, the
     * section is hidden instead.
     */
    private void showSubtasks() {
        if (mSubtasks != null && mSubtasks.size() > 0) {
            mSubtasksLayout.setVisibility(View.VISIBLE);
            // Old rows are cleared first, so repeated calls do not add duplicate rows.
            mSubtasksLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            for (WatchTask task : mSubtasks) {
                View currentView = inflater.inflate(R.layout.detail_subtask_item, mSubtasksLayout, false);

                ImageView colorView = currentView.findViewById(R.id.subtask_color_image_view);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.rounded_drawable_bg);
                // Each row's dot uses a rounded background tinted with the subtask's own color.
                drawable = WatchUtil.colorizeDrawable(drawable, task.getColor());
                colorView.setImageDrawable(drawable);

                TextView titleText = currentView.findViewById(R.id.subtask_title_text);
                titleText.setText(task.getItemTitleOrNoTitle(this));

                TextView timeText = currentView.findViewById(R.id.subtask_time_text);
                // A subtask without a due date, whose begin is Long.MAX_VALUE, shows no time row.
                if (task.getMultiDayOriginalBegin() != Long.MAX_VALUE) {
                    mCalendar.setTimeInMillis(task.getMultiDayOriginalBegin());
                    SpannableStringBuilder timeTextBuilder = new SpannableStringBuilder();
                    timeTextBuilder.append(SharedDateTimeUtil.formatMonthDay(WatchDetailActivity.this, false, mCalendar, mCurrentYear, false, 0));
                    if (!task.isAllDay()) {
                        // For timed subtasks the times follow the date after a comma, giving a
                        // line such as "date, times".
                        timeTextBuilder.append(", ").append(WatchModelDateTimeUtil.getListItemTimes(WatchDetailActivity.this, task, false, mCurrentYear, false, false));
                    }
                    timeText.setText(timeTextBuilder);
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }

                WatchTaskCheckbox taskCheckbox = currentView.findViewById(R.id.subtask_checkbox);
                taskCheckbox.setChecked(task.getStatus());
                taskCheckbox.setPriority(task.getPriority());
                taskCheckbox.setOnClickListener(view -> {
                    if (!mIsDeviceDisconnected) {
                        // Toggling a subtask sends it to the loader right away, without changing
                        // the parent task.
                        task.setStatus(!task.getStatus());
                        mEventLoader.updateCheckedTask(task);
                    } else {
                        // When disconnected, the checkbox is reset to the stored status, because
                        // the click may already have flipped its look.
                        taskCheckbox.setChecked(task.getStatus());
                        Toast.makeText(WatchDetailActivity.this, R.string.connection_lost, Toast.LENGTH_LONG).show();
                    }
                });

                // Tapping a row opens another instance of this activity for the subtask. The
                // tapped id is stored for onResume, and the matching collection is looked up by
                // id.
                currentView.setOnClickListener(view -> {
                    mLastClickedSubtaskId = task.getItemId();

                    Intent detailIntent = new Intent(WatchDetailActivity.this, WatchDetailActivity.class);
                    ArrayList<WatchBaseCollection> collections = mEventLoader.getCollections();
                    if (collections != null) {
                        for (WatchBaseCollection collection : collections) {
                            if (collection.getId().equals(task.getCollectionId())) {
                                detailIntent.putExtra("extra_collection", WatchModelUtil.getGson().toJson(collection));
                                break;
                            }
                        }
                    }
                    detailIntent.putExtra("extra_item", WatchModelUtil.getGson().toJson(task));
                    // The subtask request code routes the nested screen's result to the subtask
                    // branch of onActivityResult.
                    startActivityForResult(detailIntent, WatchMainActivity.REQUEST_CODE_DETAIL_VIEW_SUB_TASK);
                });

                mSubtasksLayout.addView(currentView);
            }
        } else {
            mSubtasksLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void publishSubtasks(ArrayList<WatchTask> tasks) {
        // Only the first delivered list is used. Later lists are ignored, so local edits made
        // through updateSubtask and deleteSubtask are not overwritten.
        if (mSubtasks == null) {
            mSubtasks = tasks;
            showSubtasks();
        }
    }

    @Override
    public void publishLinkedContact(WatchLinkedContact contact) {
        // A null contact leaves the contact section as it was.
        if (contact != null) {
            mLinkedContactLayout.setVisibility(View.VISIBLE);
            mLinkedContactName.setText(contact.getName());
            if (contact.getPhone() != null && contact.getPhone().length() > 0) {
                mLinkedContactPhone.setText(contact.getPhone());
                mLinkedContactPhone.setPaintFlags(mLinkedContactPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mLinkedContactPhone.setVisibility(View.VISIBLE);
                // When a phone number is present, tapping the contact opens the dialer with a tel:
                // URI for that number.
                mLinkedContactLayout.setOnClickListener(view -> {
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL);
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentPhone.setData(Uri.parse(ACTION_PREFIX_PHONE + contact.getPhone()));
                    startActivity(intentPhone);
                });
            } else {
                mLinkedContactPhone.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void publishAttendees(ArrayList<WatchEventAttendee> attendees) {
        // An empty or null list leaves the attendee section as it was, and a non-empty list
        // rebuilds the rows.
        if (attendees != null && attendees.size() > 0) {
            mAttendeesLayout.setVisibility(View.VISIBLE);
            mAttendeesListLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            TextView lastAttendeeView = null;
            for (WatchEventAttendee attendee : attendees) {
                View currentView = inflater.inflate(R.layout.detail_attendee_item, mAttendeesListLayout, false);

                // The variable is overwritten on each pass, so after the loop it points to the
                // last row's name.
                lastAttendeeView = currentView.findViewById(R.id.attendee_name);

                //status 1 = accepted, 2 = declined
                boolean isAccepted = attendee.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
                if (isAccepted) {
                    lastAttendeeView.setTextColor(ContextCompat.getColor(this, R.color.attendee_accepted));
                } else {
                    // Attendees who have not answered, and any other status, keep the layout's
                    // default text color.
                    boolean isDeclined = attendee.getStatus() == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
                    if (isDeclined) {
                        lastAttendeeView.setTextColor(ContextCompat.getColor(this, R.color.attendee_declined));
                    }
                }

                lastAttendeeView.setText(attendee.getName());

                mAttendeesListLayout.addView(currentView);
            }

            //remove the bottom padding of the last attendee text view
            if (lastAttendeeView != null) {
                lastAttendeeView.setPadding(lastAttendeeView.getPaddingStart(),
                        lastAttendeeView.getPaddingTop(),
                        lastAttendeeView.getPaddingEnd(),
                        0);
            }
        }
    }

    @Override
    public void publishReminder(ArrayList<WatchReminder> reminders) {
        // A null or empty list leaves the reminder section as it was.
        if (reminders != null && reminders.size() > 0) {
            mReminderLayout.setVisibility(View.VISIBLE);

            StringBuilder reminderBuilder = new StringBuilder();
            for (WatchReminder reminder : reminders) {
                // Entries after the first are separated by " / ", so two reminders read "A / B".
                if (reminderBuilder.length() > 0) {
                    reminderBuilder.append(" / ");
                }

                // All-day items use the all-day reminder formatter and timed items the minutes
                // formatter. Both are told whether the text is one of several.
                if (mItem.isAllDay()) {
                    reminderBuilder.append(WatchModelDateTimeUtil.formatBirthdayAndAllDayReminderTime(this, reminder.getMinutes(), reminders.size() > 1));
                } else {
                    reminderBuilder.append(WatchModelDateTimeUtil.formatMinutes(this, reminder.getMinutes(), reminders.size() > 1));
                }
            }

            mReminderText.setText(reminderBuilder);
        }
    }
}
