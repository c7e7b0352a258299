/*
 * Shows a multi-day calendar view in a side drawer of the edit screen so the item being edited can
 * be placed by dragging, and keeps that view, a date button and the hosting EditActivity in
 * agreement. onCreate reads settings and restored drag state, onActivityCreated registers with the
 * activity and builds the view from the activity's start and end calendars, and onStart/onStop add
 * and remove this fragment as an EventLoader2 listener whose results arrive in onLoadComplete.
 * Changes flow in two directions through the shared fields mStartCalendar and mEndCalendar. Drags
 * reported by the view go through onNewEventChanged to the activity, while edits from the activity
 * or the date picker go through updateDrawerContent back to the view. On save, other items that
 * were resized by dragging are written in one CalendarQueryHandler batch before the view's drag
 * changes are undone.
 */
package com.welmerel.bizcal.ui;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.model.tasks.TaskReminder;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;
import com.welmerel.bizcal.misc.DrawerIconDrawable;
import com.welmerel.bizcal.ui.dialogs.DatePickerDialogFragment;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.MultiDayView;
import com.welmerel.bizcal.view.SpinnerButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class EventCreationDrawerFragment extends Fragment implements MultiDayView.LoadRequestListener, MultiDayView.OnNewEventChangedListener, View.OnClickListener,
																	EditActivity.OnEditActivityActionsListener, EventLoader2.LoadCompleteListener{

	/**
	 * Filled by casting getActivity() in onCreate, so the fragment can only be hosted by an
	 * EditActivity; any other host throws ClassCastException.
	 */
	private EditActivity mEditActivity;

	private MultiDayView mMultiDayView;
	private EventLoader2 mEventLoader;

	private IconImageButton mCloseDrawer;
	private SpinnerButton mEventStartDate;
	private LinearLayout mDateLayout;

	/**
	 * Mirror of the edited item's colour; first read in initMultiDayView and later replaced by
	 * onEventPropertiesChanged.
	 */
	private int mColor;
	private String mTitle;
	private boolean mIsAllDay = false;
	private boolean mIsTask;
	private String mItemId;

	/**
	 * Fixed in onCreate, either restored from the bundle or set when the item is a Birthday. When
	 * true, initMultiDayView and updateStartDateText return at once and no drag state is saved.
	 */
	private boolean mViewIsHidden;
	/**
	 * Zero means not yet set. initMultiDayView stores the start instant the first time it runs,
	 * and the bundle keeps the value across recreation, so the view always gets the begin as first
	 * shown.
	 */
	private long mItemBeginAtCreation;

	/**
	 * Filled only from a restored bundle; both lists must be non-null for initMultiDayView to hand
	 * them to restoreActionMode.
	 */
	private ArrayList mDraggedOriginalItems;
	private ArrayList mDraggedChangedItems;

	private Calendar mStartCalendar;
	private Calendar mEndCalendar;
	/**
	 * Taken once in onCreate; only its year is used, as the current-year argument when formatting
	 * month and day.
	 */
	private Calendar mCalendarToday;

	/**
	 * Assigned only when mShowLunarDate is true and otherwise left null, so every read below sits
	 * behind that flag.
	 */
	private android.icu.util.Calendar mLunarStartCalendar;
	private android.icu.util.Calendar mLunarEndCalendar;

	private boolean mRightToLeftLayout;
	private boolean mShowLunarDate;

	private boolean mIs24HourFormat;

	private Typeface mMediumTypeface;
	/**
	 * Arrow spans built once and set on the last character of the date text; the size is the
	 * dimension scaled by the user's font percentage, e.g. 20 px at 120 gives 24 px.
	 */
	private CalligraphyTypefaceSpan mArrowFontSpan;
	private AbsoluteSizeSpan mArrowSizeSpan;
	private ForegroundColorSpan mArrorColorSpan;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public EventCreationDrawerFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditActivity = (EditActivity) getActivity();
		// The loader is shared and obtained with the application context, so it does not hold onto
		// this activity.
		mEventLoader = EventLoader2.getInstance(mEditActivity.getApplicationContext());
		if(savedInstanceState != null){
			mViewIsHidden = savedInstanceState.getBoolean("view_hidden");
			// Drag state is only ever written when the view is shown, so it is only read back in
			// that case.
			if(!mViewIsHidden){
				mDraggedOriginalItems = savedInstanceState.getParcelableArrayList("dragged_events_originals");
				mDraggedChangedItems = savedInstanceState.getParcelableArrayList("dragged_events_changed");
				mItemBeginAtCreation = savedInstanceState.getLong("event_begin_at_creation");
			}
		}else{
			mViewIsHidden = mEditActivity.getEvent() instanceof Birthday;
		}

		mShowLunarDate = LunarDateTimeUtil.showLunarCalendar(mEditActivity);
		mIs24HourFormat = DateFormat.is24HourFormat(mEditActivity);
		mRightToLeftLayout = Util.isRightToLeft(mEditActivity);

		mArrowFontSpan = new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(mEditActivity));
		mArrowSizeSpan = new AbsoluteSizeSpan((int)(mEditActivity.getResources().getDimensionPixelSize(R.dimen.detail_event_times_arrow) * Settings.UiFontsize.getFontEventDate(mEditActivity) / 100f));
		mArrorColorSpan = new ForegroundColorSpan(0xffb3b3b3);

		mMediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

		mCalendarToday = Calendar.getInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		outState.putBoolean("view_hidden", mViewIsHidden);

		if(!mViewIsHidden){
			outState.putParcelableArrayList("dragged_events_originals", getDraggedOriginalItems());
			outState.putParcelableArrayList("dragged_events_changed", getDraggedItems());
			outState.putLong("event_begin_at_creation", mItemBeginAtCreation);
		}

		super.onSaveInstanceState(outState);
	}

	private ArrayList getDraggedOriginalItems(){
		return new ArrayList<>(mMultiDayView.getDraggedOriginalEventList());
	}

	private ArrayList getDraggedItems(){
		return mMultiDayView.getDraggedChangedEventsAsArrayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * setup fragment
		 */
		View rootView = inflater.inflate(R.layout.fragment_event_creation_drawer, container, false);

		mDateLayout = (LinearLayout) rootView.findViewById(R.id.event_creation_drawer_date_layout);

		mMultiDayView = (MultiDayView) rootView.findViewById(R.id.event_creation_multidayview);

		mEventStartDate = (SpinnerButton) rootView.findViewById(R.id.event_creation_event_fromdate);
		mEventStartDate.setOnClickListener(this);

		mCloseDrawer = (IconImageButton) rootView.findViewById(R.id.event_creation_close_drawer);
		// On screens of 600 dp smallest width or more in landscape the close button is hidden;
		// otherwise it gets a drawer icon and this click listener.
		if(getResources().getInteger(R.integer.sw_dp) >= 600 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
			mCloseDrawer.setVisibility(View.GONE);
		}else{
			DrawerIconDrawable icon = new DrawerIconDrawable(getResources());
			icon.setParameter(1f);
			mCloseDrawer.setImageDrawable(icon);
			mCloseDrawer.setOnClickListener(this);
			mCloseDrawer.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A finishing activity gets neither the listener registration nor view setup.
		if(mEditActivity.isFinishing()){
			return;
		}

		// Registered before setup so later changes made in the activity reach
		// onEventPropertiesChanged.
		mEditActivity.setOnEditActivityActionsListener(this);

		initMultiDayView();

		updateStartDateText();
	}

	/**
	 * Gives the view its first configuration from the activity's calendars; updateDrawerContent
	 * repeats the same time conversions for later changes.
	 */
	private void initMultiDayView(){
		if(mViewIsHidden){
			return;
		}

		BaseItem event = mEditActivity.getEvent();

		mStartCalendar = mEditActivity.getStartCalendar();
		mEndCalendar = mEditActivity.getEndCalendar();
		mColor = event.getColor();
		mTitle = event.getTitle();
		mIsAllDay = event.isAllDay();
		mIsTask = event instanceof Task;
		// new events use a placeholder id
		mItemId = mEditActivity.isNewEvent() ? "-21" : event.getItemId();

		if(mShowLunarDate) {
			mLunarStartCalendar = mEditActivity.getLunarStartCalendar();
			mLunarEndCalendar = mEditActivity.getLunarEndCalendar();
		}

		Calendar reusableStartCalendar = Calendar.getInstance();
		Calendar reusableEndCalendar = Calendar.getInstance();

		long startInMillis = mStartCalendar.getTimeInMillis();
		long endInMillis = mEndCalendar.getTimeInMillis();

		// A start of Long.MAX_VALUE marks a task with no due date.
		boolean isTaskWithoutDate = startInMillis == Long.MAX_VALUE;
		// True for timed items whose own zone has a different offset from the device zone at the
		// start instant.
		boolean timeZoneChangedAfterTimeDragging = !mIsAllDay && reusableStartCalendar.getTimeZone().getOffset(startInMillis) != mStartCalendar.getTimeZone().getOffset(startInMillis);

		if(mItemBeginAtCreation == 0){
			mItemBeginAtCreation = startInMillis;
		}

		// All-day times are held at UTC midnight, as onNewEventChanged builds them. Subtracting
		// the device offset gives the device-local midnight of the same date: with +2 h, 00:00 UTC
		// becomes 22:00 UTC of the day before, which is 00:00 local.
		if(mIsAllDay && !isTaskWithoutDate){
			long offset = Calendar.getInstance().getTimeZone().getOffset(startInMillis);
			startInMillis -= offset;
			endInMillis -= offset;
		}

		long scrollStartInMillis = startInMillis;
		// Shifts the instant so a device-zone calendar shows the item-zone wall clock. With the
		// device at +1 h and the item at +3 h, 10:00 item time (07:00 UTC, 08:00 device) moves by
		// +2 h to read 10:00, so midnight is taken on the right day.
		if(!mIsAllDay && mStartCalendar.getTimeZone().getOffset(startInMillis)!=reusableStartCalendar.getTimeZone().getOffset(startInMillis)){
			scrollStartInMillis-= reusableStartCalendar.getTimeZone().getOffset(startInMillis)-mStartCalendar.getTimeZone().getOffset(startInMillis);
		}
		reusableStartCalendar.setTimeInMillis(scrollStartInMillis);

		reusableEndCalendar.setTimeInMillis(endInMillis);

		Calendar scrollTo = SharedDateTimeUtil.setToMidnight(reusableStartCalendar);

		// Seven days are shown when the drawer stays open permanently, and one day otherwise.
		int daysPerWeek = Util.drawerIsShownPermanently(mEditActivity) ? 7: 1;

		// With no due date, both scroll position and end fall back to the current moment.
		if(isTaskWithoutDate){
			long now = System.currentTimeMillis();
			scrollTo.setTimeInMillis(now);
			reusableEndCalendar.setTimeInMillis(now);
		}

		mMultiDayView.setTaskWithoutDueDate(isTaskWithoutDate);
		mMultiDayView.init(scrollTo.getTimeInMillis(), daysPerWeek, null, this, null, null, null, null, null, null);

		// Zones are switched only after init, so the instants set next are read in the item's
		// zone.
		if(timeZoneChangedAfterTimeDragging){
			scrollTo.setTimeZone(mStartCalendar.getTimeZone());
			reusableEndCalendar.setTimeZone(mEndCalendar.getTimeZone());
		}

		// scrollTo was set to midnight for scrolling and now goes back to the real start instant
		// for the item itself.
		if(!isTaskWithoutDate){
			scrollTo.setTimeInMillis(startInMillis);
		}

		mMultiDayView.initEventCreationDrawerView(scrollTo, reusableEndCalendar, mIsAllDay, mColor, mItemId, mTitle, mItemBeginAtCreation,
				mIsTask, timeZoneChangedAfterTimeDragging, this);

		if(mDraggedOriginalItems != null && mDraggedChangedItems != null){
			mMultiDayView.restoreActionMode(mDraggedOriginalItems, mDraggedChangedItems, 1);
		}
	}

	/**
	 * Builds the date button text in one of three forms: no due date, timed (start time, optional
	 * date, separator and end time, then end date), or an all-day date range. Lunar dates are
	 * appended when enabled.
	 */
	private void updateStartDateText(){

		if(mViewIsHidden){
			return;
		}

		boolean isTaskWithoutDate = mIsTask && mStartCalendar.getTimeInMillis() == Long.MAX_VALUE;

		// Each calendar is read in its own zone, so two instants can be the same day here while
		// falling on different days on the device.
		final boolean sameDay = mStartCalendar.get(Calendar.DAY_OF_YEAR) == mEndCalendar.get(Calendar.DAY_OF_YEAR) &&
				mStartCalendar.get(Calendar.YEAR) == mEndCalendar.get(Calendar.YEAR);

		int currentYear = mCalendarToday.get(Calendar.YEAR);

		SpannableStringBuilder text = new SpannableStringBuilder();

		final boolean drawerIsShownPermanently = Util.drawerIsShownPermanently(mEditActivity);

		if(isTaskWithoutDate) {
			text.append(mEditActivity.getString(R.string.no_due_date));

		}else if(!mIsAllDay) {

			if (mRightToLeftLayout) {
				// U+200F, a right-to-left mark, keeps the time's direction correct in
				// right-to-left layouts.
				text.append("\u200F");
			}

			text.append(SharedDateTimeUtil.formatTime(mEditActivity, mStartCalendar.getTimeInMillis(), mStartCalendar.getTimeZone()));

			if (drawerIsShownPermanently) {
				// At this point the text holds only the start time, so the medium typeface and
				// larger size cover just that time.
				text.setSpan(new CalligraphyTypefaceSpan(mMediumTypeface), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				text.setSpan(new AbsoluteSizeSpan((int) (mEditActivity.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(mEditActivity) / 100f)), 0,
						text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			if (!sameDay){
				text.append(" ");
				text.append(SharedDateTimeUtil.formatMonthDay(mEditActivity, false, mStartCalendar.getTimeInMillis(), mStartCalendar.getTimeZone(), currentYear, true));

				if (mShowLunarDate) {
					text.append(" | ").append(LunarDateTimeUtil.formatMonthDay(mEditActivity, mLunarStartCalendar, mLunarStartCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
				}
			}

			if (mStartCalendar.getTimeInMillis() != mEndCalendar.getTimeInMillis()) {
				// The arrow glyph is used only for a permanent drawer in left-to-right layouts;
				// otherwise an en dash separates the times.
				if(drawerIsShownPermanently && !mRightToLeftLayout){
					text.append("  ")
							.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.ARROW_FORWARD));
					text.setSpan(mArrowFontSpan, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					text.setSpan(mArrowSizeSpan, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					text.setSpan(mArrorColorSpan, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					text.append("  ");
				}else{
					text.append(" ").append("\u2013").append(" ");
				}

				// Marks where the end time begins so its styling does not spread over the
				// separator or the start.
				int timeStart = text.length();

				if(mRightToLeftLayout){
					text.append("\u200F");
				}

				text.append(SharedDateTimeUtil.formatTime(mEditActivity, mEndCalendar.getTimeInMillis(), mEndCalendar.getTimeZone()));
				if(drawerIsShownPermanently){
					text.setSpan(new CalligraphyTypefaceSpan(mMediumTypeface), timeStart, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					text.setSpan(new AbsoluteSizeSpan((int) (mEditActivity.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(mEditActivity) / 100f)), timeStart,
							text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}

			// A task whose start and end fall on different days already shows its start date, so
			// no end date is added then.
			if(!mIsTask || sameDay) {
				text.append("  ");
				text.append(SharedDateTimeUtil.formatMonthDay(mEditActivity, false, mEndCalendar.getTimeInMillis(), mEndCalendar.getTimeZone(), currentYear, true));
			}

			if (mShowLunarDate) {
				text.append(" | ").append(LunarDateTimeUtil.formatMonthDay(mEditActivity, mLunarEndCalendar, mLunarEndCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
			}

		}else{

			// Formatted in the start calendar's zone, which is UTC for all-day items built by
			// onNewEventChanged.
			text.append(SharedDateTimeUtil.formatDateRange(mEditActivity, mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH, mStartCalendar.getTimeZone().getID()));

			if(mShowLunarDate){
				text.append(" | ").append(LunarDateTimeUtil.formatMonthDay(mEditActivity, mLunarStartCalendar, mLunarStartCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
				if(!sameDay) {
					text.append(" \u2013 ").append(LunarDateTimeUtil.formatMonthDay(mEditActivity, mLunarEndCalendar, mLunarEndCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
				}
			}

		}
		mEventStartDate.setText(text);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onStop, so load results are only received while the fragment is started.
		initLoader();
	}

	@Override
	public void onStop() {
		super.onStop();

		mEventLoader.removeLoadCompleteListener(this);
	}

	@Override
	public void onLoadRequest(int days, int weekFrom, int loadinstancesMinStartJulianDay, int loadinstancesMaxStartJulianDay) {
		// Requests with zero or negative day counts or week positions are ignored.
		if(mEventLoader !=null && days > 0 && weekFrom > 0){
			mEventLoader.loadEvents(days, weekFrom, loadinstancesMinStartJulianDay, loadinstancesMaxStartJulianDay, null, null, true);
		}
	}

	@Override
	public void onClick(View v){
		if(v == mEventStartDate){
			// Tasks get a single-date picker opened at now when they have no due date, while
			// events get a range picker. Both send their result to setStartAndEnd.
			if(mIsTask){
				long time = mStartCalendar.getTimeInMillis();
				if(time == Long.MAX_VALUE){
					time = System.currentTimeMillis();
				}
				DatePickerDialogFragment.showDialog(mEditActivity, this, "TAG:date.picker.dialog.fragment.event.creation.start",
						(bundle, flag) -> setStartAndEnd(bundle),
						time, mColor, mIsAllDay, null);
			}else{
				DatePickerDialogFragment.showDialog(mEditActivity, this, "TAG:date.picker.dialog.fragment.event.creation.start",
						(bundle, flag) -> setStartAndEnd(bundle),
						mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis(), mColor, false, mIsAllDay, null, null);
			}
		}else if(v == mCloseDrawer){
			if(mEditActivity != null && mEditActivity.mDrawerLayout != null){
				mEditActivity.mDrawerLayout.closeDrawer(Gravity.END);
			}
		}

	}

	/**
	 * Applies a picked date while keeping the time of day. An event at 14:30–15:30 on 3 March
	 * moved to 10 March becomes 14:30–15:30 on 10 March. A null bundle only reloads.
	 */
	public void setStartAndEnd(Bundle data){
		if(data != null){
			long startInMillis = data.getLong("content_objects_time_start");
			long endInMillis = data.getLong("content_objects_time_end");

			int oldDayOfYear = mStartCalendar.get(Calendar.DAY_OF_YEAR);
			int oldYear = mStartCalendar.get(Calendar.YEAR);

			int hourOfDayTmp = mStartCalendar.get(Calendar.HOUR_OF_DAY);
			int minuteTmp = mStartCalendar.get(Calendar.MINUTE);

			int hourOfDayEndTmp = mEndCalendar.get(Calendar.HOUR_OF_DAY);
			int minuteEndTmp = mEndCalendar.get(Calendar.MINUTE);

			// Reverses the device-offset subtraction used when all-day times were given to the
			// view, returning to UTC midnight.
			if(mIsAllDay){
				long offset = Calendar.getInstance().getTimeZone().getOffset(startInMillis);
				startInMillis += offset;
				endInMillis += offset;
			}

			Calendar reusableCalendar = Calendar.getInstance(mStartCalendar.getTimeZone());
			reusableCalendar.setTimeInMillis(startInMillis);
			mStartCalendar.set(reusableCalendar.get(Calendar.YEAR), reusableCalendar.get(Calendar.MONTH), reusableCalendar.get(Calendar.DAY_OF_MONTH));

			// A task has a single date, so its end is set equal to the new start.
			if(mIsTask){
				mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
			}else{
				reusableCalendar.setTimeInMillis(endInMillis);
				mEndCalendar.set(reusableCalendar.get(Calendar.YEAR), reusableCalendar.get(Calendar.MONTH), reusableCalendar.get(Calendar.DAY_OF_MONTH));
			}

			if(!mIsAllDay){
				mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDayTmp);
				mStartCalendar.set(Calendar.MINUTE, minuteTmp);
				mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDayEndTmp);
				mEndCalendar.set(Calendar.MINUTE, minuteEndTmp);
			}

			if(mShowLunarDate) {
				mLunarStartCalendar.setTimeInMillis(startInMillis);
			}

			// The view and text are refreshed before the activity is told about the change.
			updateDrawerContent();

			int newDayOfYear = mStartCalendar.get(Calendar.DAY_OF_YEAR);
			int newYear = mStartCalendar.get(Calendar.YEAR);
			// Only a change of day or year counts; a change of time alone cannot happen here.
			boolean anyDateChanged = (oldDayOfYear != newDayOfYear || oldYear != newYear);


			onNewEventChanged(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis(), mIsAllDay, anyDateChanged, false);
		}

		// Runs even when no data came back, which re-registers the listener and triggers a fresh
		// view load.
		initLoader();
	}

	/**
	 * Called from onStart, after a picked date, and after a calendar change; each call adds the
	 * listener and starts the view's initial load.
	 */
	private void initLoader(){
		mEventLoader.addLoadCompleteListener(this);
		mMultiDayView.initialLoad();
	}

	/**
	 * Pushes the current calendars into the existing view. The conversions match initMultiDayView,
	 * but it scrolls only when the start day or end is off screen, and never for a task without a
	 * due date.
	 */
	private void updateDrawerContent() {
		Calendar reusableStartCalendar = Calendar.getInstance();
		Calendar reusableEndCalendar = Calendar.getInstance();

		long startInMillis = mStartCalendar.getTimeInMillis();
		long endInMillis = mEndCalendar.getTimeInMillis();

		boolean isTaskWithoutDate = startInMillis == Long.MAX_VALUE;
		boolean timeZoneChangedAfterTimeDragging = !mIsAllDay && reusableStartCalendar.getTimeZone().getOffset(startInMillis) != mStartCalendar.getTimeZone().getOffset(startInMillis);

		if(mIsAllDay && !isTaskWithoutDate){
			long offset = Calendar.getInstance().getTimeZone().getOffset(startInMillis);
			startInMillis -= offset;
			endInMillis -= offset;
		}

		long scrollStartInMillis = startInMillis;
		if(!mIsAllDay && mStartCalendar.getTimeZone().getOffset(startInMillis)!=reusableStartCalendar.getTimeZone().getOffset(startInMillis)){
			scrollStartInMillis-= reusableStartCalendar.getTimeZone().getOffset(startInMillis)-mStartCalendar.getTimeZone().getOffset(startInMillis);
		}
		reusableStartCalendar.setTimeInMillis(scrollStartInMillis);

		reusableEndCalendar.setTimeInMillis(endInMillis);

		Calendar scrollTo = SharedDateTimeUtil.setToMidnight(reusableStartCalendar);

		if(!mMultiDayView.isDateVisible(scrollTo.getTimeInMillis()) || !mMultiDayView.isDateVisible(reusableEndCalendar.getTimeInMillis())){
			if(!isTaskWithoutDate) {
				mMultiDayView.scrollToDate(scrollTo.getTimeInMillis(), true);
			}
		}

		if(timeZoneChangedAfterTimeDragging){
			scrollTo.setTimeZone(mStartCalendar.getTimeZone());
			reusableEndCalendar.setTimeZone(mEndCalendar.getTimeZone());
		}

		if(!isTaskWithoutDate){
			scrollTo.setTimeInMillis(startInMillis);
		}else{
			long now = System.currentTimeMillis();
			scrollTo.setTimeInMillis(now);
			reusableEndCalendar.setTimeInMillis(now);
		}

		mMultiDayView.setTaskWithoutDueDate(isTaskWithoutDate);
		mMultiDayView.updateEventCreationDrawerView(scrollTo, reusableEndCalendar, mIsAllDay, mColor, mTitle, mIsTask, timeZoneChangedAfterTimeDragging);

		updateStartDateText();
	}

	@Override
	public void onNewEventChanged(long startInMillis, long endInMillis, boolean isAllDay, boolean anyDateChanged, boolean adjustToTimeZone) {
		// Toggling all-day rebuilds both calendars from the current moment: UTC for all-day,
		// otherwise the home zone when that setting is on, or else the device zone. All-day spans
		// 00:00:00 to 00:01:00 of the date held, while timed items take the given instants.
		if(isAllDay != mIsAllDay){
			mIsAllDay = isAllDay;
			String timezone;
			if (Settings.Time.getUseHomeTimeZone(mEditActivity)) {
				timezone = Settings.Time.getHomeTimeZone(mEditActivity);
			} else {
				timezone = TimeZone.getDefault().getID();
			}
			mStartCalendar = Calendar.getInstance(TimeZone.getTimeZone(isAllDay ? "UTC" : timezone));
			mEndCalendar = Calendar.getInstance(TimeZone.getTimeZone(isAllDay ? "UTC" : timezone));
			if(mIsAllDay){
				mStartCalendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				mStartCalendar.set(Calendar.MILLISECOND, 0);
				mEndCalendar.set(mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH), 0, 1, 0);
				mEndCalendar.set(Calendar.MILLISECOND, 0);
			}else{
				mStartCalendar.setTimeInMillis(startInMillis);
				mEndCalendar.setTimeInMillis(endInMillis);
			}
		}else{
			long offset;
			if(mIsAllDay){
				// Adds the device offset back, so the device-local midnight from the view becomes
				// UTC midnight: at +2 h, 22:00 UTC of the previous day becomes 00:00 UTC.
				offset = TimeZone.getDefault().getOffset(startInMillis);
				startInMillis += offset;
				endInMillis += offset;
			}else if(adjustToTimeZone){
				// Reverses the scroll shift. With the device at +1 h and the item at +3 h the
				// offset is −2 h, so 10:00 device wall clock becomes 10:00 in the item's zone.
				offset = TimeZone.getDefault().getOffset(startInMillis)-mStartCalendar.getTimeZone().getOffset(startInMillis);
				startInMillis+= offset;
				endInMillis+= offset;
			}

			mStartCalendar.setTimeInMillis(startInMillis);
			mEndCalendar.setTimeInMillis(endInMillis);
			// All-day calendars are pinned to 00:00 start and 00:01 end whatever the incoming
			// times were.
			if(mIsAllDay){
				mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
				mStartCalendar.set(Calendar.MINUTE, 0);
				mEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
				mEndCalendar.set(Calendar.MINUTE, 1);
			}
		}

		mEditActivity.updateEventTimes(mStartCalendar.getTimeInMillis(), mEndCalendar.getTimeInMillis(), mIsAllDay, anyDateChanged);

		updateStartDateText();
	}

	@Override
	public void onEventPropertiesChanged(Calendar startCalendar, Calendar endCalendar, int color, boolean isAllDay, boolean isTask, boolean eventCalendarChanged) {
		mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
		mStartCalendar.setTimeZone(startCalendar.getTimeZone());
		mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
		mEndCalendar.setTimeZone(endCalendar.getTimeZone());
		mColor = color;
		mIsAllDay = isAllDay;
		mIsTask = isTask;

		updateDrawerContent();

		// Another calendar means other events, so the load is started again.
		if(eventCalendarChanged){
			initLoader();
		}
	}

	@Override
	public void onBirthdayTabSelectedOrDeselected(boolean isSelected) {
		// While the birthday tab is selected the view cannot be used and the date row is hidden.
		mMultiDayView.setEnabled(!isSelected);
		mMultiDayView.setEnableView(!isSelected);
		mDateLayout.setVisibility(isSelected ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onEditActivityEventSaved() {
		List<BaseItem> currentEventList = mMultiDayView.getEventList();
		List<BaseItem> draggedOriginals = mMultiDayView.getDraggedOriginalEventList();
		int julianDay = SharedDateTimeUtil.getJulianDay(mStartCalendar);
		/*
		 * update db (and sync adapter) if other multi-day events have
		 * also been resized
		 */
		for(BaseItem draggedOriginal : draggedOriginals){
			if(draggedOriginal.getItemId() == null || draggedOriginal.getItemId().equals(mItemId)){
				continue;
			}

			for(BaseItem original : draggedOriginals){
				// Carries end-time changes onto the first instance of each dragged multi-day item
				// before the list is compared.
				EventUtil.applyEndTimeChangesToFirstInstanceOfMultiDayEvent(original, currentEventList);
			}

			List<CalendarOperation> ops = new ArrayList<>();
			for(BaseItem eventInList : currentEventList) {
				// Multi-day duplicates and the edited item itself are skipped, since the edited
				// item is saved by the activity.
				if (eventInList.isMultiDayDuplicate() ||
						eventInList.getItemId().equals(mItemId)) {
					continue;
				}

				for (BaseItem original : draggedOriginals) {
					// A list entry is matched to its original by id and multi-day original begin.
					// Only changed ones are written, and the first match ends the search.
					if (eventInList.getItemId().equals(original.getItemId()) &&
							eventInList.getMultiDayOriginalBegin() == original.getMultiDayOriginalBegin()) {
						if (!original.partialCopyEquals(eventInList)) {
							eventInList.setDtstart(eventInList.getBegin());
							eventInList.setDtend(eventInList.getEnd());
							// Duration in seconds as an ISO 8601 period: 90 minutes gives 5400 and
							// "P5400S".
							long duration = (eventInList.getEnd() - eventInList.getBegin()) / 1000;
							eventInList.setDuration("P" + duration + "S");
							// Entries without an account type get no save operations, though task
							// reminders below are still added.
							if(eventInList.getAccountType()!=null) {
								ops.addAll(Arrays.asList(eventInList.getSaveContentProviderOperations(0, mEditActivity, null)));
							}

							if(eventInList instanceof Task) {
								ArrayList<BaseReminder> reminders = eventInList.getReminders(mEditActivity.getContentResolver());
								for (BaseReminder taskBaseReminder : reminders) {
									// Each task reminder is saved again under the task's id with
									// its snooze reset to zero.
									taskBaseReminder.setItemId(eventInList.getItemId());
									if (taskBaseReminder instanceof TaskReminder) {
										((TaskReminder) taskBaseReminder).setSnoozedMinutes(0);
									}
									CalendarOperation operation = taskBaseReminder.getSaveContentProviderOperation();
									ops.add(operation);
								}
							}
							break;
						}
					}
				}
			}

			// All collected operations go out in one batch, and only when there is at least one.
			if(ops.size() > 0){
				new CalendarQueryHandler(mEditActivity).startOperation(ops.toArray(new CalendarOperation[ops.size()]));
			}
			break;
		}

		// Clears the view's drag changes, passing the saved item's Julian start day and id.
		mMultiDayView.undoAll(julianDay, mItemId);
	}

	@Override
	public void onEditActivityEventNotSaved() {
		// With nothing saved, every drag change is undone, with no day or item given.
		mMultiDayView.undoAll(-1, null);
	}

	@Override
	public void onLoadComplete(List events, HashMap colorizedDays, boolean cursorChanged, String sync_id, ArrayList deleted_ids, int firstRequestedDay, int lastRequestedDay) {
		// Colorized days are set before the events, then the view and date text are synced to the
		// current calendars.
		mMultiDayView.setColorizedDays(colorizedDays);
		mMultiDayView.setEvents(events);
		updateDrawerContent();
	}
}
