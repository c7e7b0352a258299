/*
 * Shows a scrollable month grid on the watch, one recycler row per week, under a weekday header
 * and a month title that follows scrolling. onCreate derives the grid's first day and the start of
 * the current week from one shared Calendar, resetting it to the current time after each helper
 * call. onResume then scrolls once to the current week and asks the shared event loader for items.
 * The loader calls back through publishItems, which sorts a copy of the events and hands them to
 * the row adapter. Tapping a day stores its start time on the loader and opens the main activity,
 * and voice and create-confirmation results are also passed to the loader.
 */
package com.welmerel.bizcal.watch.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.misc.ItemReceivedListener;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.content.StartLinearSnapHelper;
import com.welmerel.bizcal.watch.ui.content.WatchMonthRowAdapter;
import com.welmerel.bizcal.watch.ui.content.WatchMonthRowScrollingLayoutCallback;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.bizcal.watch.util.WatchVoiceInputUtil;
import com.welmerel.calendar.databinding.ActivityMonthBinding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("RestrictedApi")
public class WatchMonthActivity extends ComponentActivity implements WatchMonthRowAdapter.ItemClickListener, ItemReceivedListener {

	private WatchMonthRowAdapter mMonthRowAdapter;
	private WearableRecyclerView mMonthRowRecyclerView;
	private TextView mMonthTitle;
	private ArrayList<WatchBaseItem> mEvents;
	/**
	 * Start of the first day in row 0; row position p begins p*7 days after it.
	 */
	private long mStartTimeOfFirstDay;
	private long mStartTimeOfCurrentWeek;
	private int mWeekStartDay;
	private Calendar mCalendar;
	private String mTimeZoneId;
	private WatchEventLoader mEventLoader;
	/**
	 * First visible row last seen by the scroll listener; the title and current month change only
	 * when this changes.
	 */
	private int mFirstVisiblePosition = 0;
	private LinearLayout mWeekDaysLayout;
	/**
	 * Lets onResume jump to the current week at most once per creation, so returning from another
	 * screen keeps the user's scroll position.
	 */
	private boolean mJustCreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityMonthBinding binding = ActivityMonthBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		mJustCreated = true;
		mWeekStartDay = WatchSettingsHelper.Time.getWeekStartDay(this);
		mCalendar = Calendar.getInstance();
		long currentTime = mCalendar.getTimeInMillis();
		mTimeZoneId = mCalendar.getTimeZone().getID();
		mStartTimeOfCurrentWeek = WatchModelDateTimeUtil.getWeekStartTime(mCalendar, mWeekStartDay);
		mCalendar.setTimeInMillis(currentTime);
		// With neededSpace 6 the grid begins on the week-start day before the 1st, a full week
		// earlier when the 1st is itself a week-start day.
		mStartTimeOfFirstDay = getStartDayForMonth(mCalendar, mWeekStartDay, 6);
		mCalendar.setTimeInMillis(currentTime);


		mMonthTitle = binding.monthTitle;
		mMonthTitle.setText(getMonthName(mCalendar.getTimeInMillis()));

		mWeekDaysLayout = binding.monthHeaderWeekdays;
		addWeekdaysToHeaderLayout(this, getLayoutInflater());

		mMonthRowRecyclerView = binding.monthRowRecyclerView;
		mMonthRowRecyclerView.setCircularScrollingGestureEnabled(false);
		WatchMonthRowScrollingLayoutCallback myScrollingLayoutCallback = new WatchMonthRowScrollingLayoutCallback();
		WearableLinearLayoutManager layoutManager = new WearableLinearLayoutManager(this, myScrollingLayoutCallback);
		mMonthRowRecyclerView.setLayoutManager(layoutManager);
		mMonthRowAdapter = new WatchMonthRowAdapter(mStartTimeOfFirstDay, mStartTimeOfCurrentWeek);
		mMonthRowAdapter.setCurrentMonth(mCalendar.get(Calendar.MONTH));
		mMonthRowRecyclerView.setAdapter(mMonthRowAdapter);
		mMonthRowAdapter.setClickListener(this);
		mMonthRowRecyclerView.setOnGenericMotionListener((v, motionEvent) -> {
			// Only rotary crown input is handled here; any
			// other generic motion is left to the view.
			if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL && motionEvent.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
				float rowHeight = getResources().getDimension(R.dimen.month_row_height);
				// The axis value is negated and scaled by one row height; an axis value of 1.0
				// with a 40 px row scrolls by -40 px, one row up.
				float scroll = Math.round(-motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL) * rowHeight);
				v.scrollBy(0, (int) scroll);
				return true;
			}

			return false;
		});
		mMonthRowRecyclerView.requestFocus();

		// Attach a snap helper to the recycler view.
		StartLinearSnapHelper startLinearSnapHelper = new StartLinearSnapHelper();
		startLinearSnapHelper.attachToRecyclerView(mMonthRowRecyclerView);
		mMonthRowRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int newPos = layoutManager.findFirstVisibleItemPosition();
				if (newPos != mFirstVisiblePosition) {
					mFirstVisiblePosition = newPos;
					mCalendar.setTimeInMillis(mStartTimeOfFirstDay);
					// Picks the last day of the first visible row; with the grid starting two days
					// before the 1st, position 0 gives the 5th, so the title names that month.
					mCalendar.add(Calendar.DAY_OF_MONTH, mFirstVisiblePosition * 7 + 6);
					mMonthRowAdapter.setCurrentMonth(mCalendar.get(Calendar.MONTH));
					mMonthTitle.setText(getMonthName(mCalendar.getTimeInMillis()));
				}
			}

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

		});
	}

	private String getMonthName(long time) {
		String month = SharedDateTimeUtil.formatDateRange(this, time, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR, mTimeZoneId);
		// Long month and year strings of 13 or more characters fall back to the abbreviated month
		// name to fit the title.
		if (month.length() >= 13) {
			month = SharedDateTimeUtil.formatDateRange(this, time, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH, mTimeZoneId);
		}
		return month;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mEventLoader = WatchEventLoader.getInstance(getApplicationContext());
		mEventLoader.setItemsReceivedListener(this);
		mEventLoader.loadItems(false);
		if (mStartTimeOfCurrentWeek != mStartTimeOfFirstDay && mJustCreated) {
			mJustCreated = false;
			// Rounding the day count absorbs an hour gained or lost at a daylight-saving change;
			// starts 21 days apart give row 3.
			int toScroll = Math.round((mStartTimeOfCurrentWeek - mStartTimeOfFirstDay) / (float) DateUtils.DAY_IN_MILLIS / 7);
			mMonthRowRecyclerView.scrollToPosition(toScroll);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private void init(ArrayList<WatchBaseItem> data, boolean finalized) {
		// Checked before sortEvents replaces mEvents, so it tells whether an earlier batch already
		// filled the adapter.
		boolean didCreateItemsAlready = mEvents != null && mEvents.size() > 0;
		sortEvents(data);
		// Partial batches after the first redraw only once the latest event starts more than 30
		// Julian days after today; final batches always redraw.
		boolean updateUi = finalized || !didCreateItemsAlready || (mEvents != null && mEvents.size() > 0 && mEvents.get(mEvents.size() - 1).getStartDay() > SharedDateTimeUtil.getJulianDay(Calendar.getInstance()) + 30);
		if (updateUi) {
			mMonthRowAdapter.setItems(mEvents);
			mMonthRowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Moves cal to the 1st of its month, steps back to the week-start day, and returns that time;
	 * cal is left changed. For neededSpace below 6 it shifts forward by whole weeks so cal's
	 * original day, or today when today falls in that month, lies inside the neededSpace shown
	 * weeks.
	 */
	public static long getStartDayForMonth(Calendar cal, int startDay, int neededSpace) {
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		// Days from the week-start day back to the 1st, kept in 0..6 by adding 7 when negative.
		int dow = cal.get(Calendar.DAY_OF_WEEK) - startDay;
		if (dow < 0) {
			dow += 7;
		}
		if ((dow == 0) && (neededSpace >= 6)) {
			dow += 7;
		}
		dow = -dow;
		cal.add(Calendar.DAY_OF_YEAR, dow);
		if (neededSpace < 6) {
			// dow is now negative, so dow + neededSpace*7 is the last day of the month shown; e.g.
			// neededSpace 2, dow -3, day 20: 11 < 20, difference 8, to_add 14, so the grid starts
			// on the 12th and shows days 12 to 25.
			if (dow + (neededSpace * 7) < dayOfMonth) {
				int difference = dayOfMonth - dow - 1 - neededSpace * 7;
				int to_add = (difference / 7 + 1) * 7;
				cal.add(Calendar.DAY_OF_MONTH, to_add);
				return cal.getTimeInMillis();
			} else {
				// If today lies in this month but outside the shown weeks, move forward so it becomes visible
				Calendar nowDay = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
				if ((nowDay.get(Calendar.MONTH) != month) || (nowDay.get(Calendar.YEAR) != year)) {
					return cal.getTimeInMillis();
				} else {
					// Rounded whole days from grid start to today's midnight; with neededSpace 2
					// and 16 days, 16-14=2 becomes a 7-day shift, leaving today at index 9.
					int days = Math.round((nowDay.getTimeInMillis() - cal.getTimeInMillis()) / (float) DateUtils.DAY_IN_MILLIS);
					if (days >= neededSpace * 7) {

						days = days - neededSpace * 7;
						days = (days / 7 + 1) * 7;
						cal.add(Calendar.DAY_OF_MONTH, days);
						return cal.getTimeInMillis();
					} else {
						return cal.getTimeInMillis();
					}
				}
			}
		} else {
			return cal.getTimeInMillis();
		}
	}

	private void addWeekdaysToHeaderLayout(Context context, LayoutInflater inflater) {

		Calendar weekDays = Calendar.getInstance();
		weekDays.set(Calendar.DAY_OF_WEEK, mWeekStartDay);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boolean isRound = getResources().getBoolean(R.bool.is_round);
		// Height in scaled dp; round screens below 220 get two-character weekday names to fit
		// seven columns.
		float dpHeight = metrics.heightPixels / metrics.scaledDensity;

		boolean makeShort = isRound && dpHeight < 220;

		DateFormat weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());
		int weekdayColor = ContextCompat.getColor(context, R.color.month_header_weekdays);
		// Starting from the configured week-start day, one label per day is added in order,
		// advancing the calendar a day each pass.
		for (int i = 0; i < 7; i++) {
			TextView tv = (TextView) inflater.inflate(R.layout.month_header_weekday, mWeekDaysLayout, false);
			String weekDay = weekdayFormat.format(weekDays.getTime());
			if (makeShort && weekDay.length() > 2) {
				weekDay = weekDay.substring(0, 2);
			}
			tv.setText(weekDay);
			tv.setMaxLines(1);
			tv.setTextColor(weekdayColor);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			mWeekDaysLayout.addView(tv);
			weekDays.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	private void sortEvents(ArrayList<WatchBaseItem> data) {
		mEvents = new ArrayList<>();
		mEvents.addAll(data);
		mEvents.sort(WatchModelUtil.ITEM_COMPARATOR);
		computeEventPositions();
	}

	protected void computeEventPositions() {
		WatchUtil.computePositions(mEvents, 0, false, true);
	}

	@Override
	public void onClick(View v, int position, long dayStartTime) {
		// The tapped day's start time is stored on the shared loader before the main activity is
		// launched.
		mEventLoader.setScrollToDayStartTime(dayStartTime);
		startActivity(getMainActivityIntent());
	}

	protected Intent getMainActivityIntent() {
		Intent intent = new Intent(this, WatchMainActivity.class);
		// REORDER_TO_FRONT brings an existing main activity forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WatchMainActivity.REQUEST_CODE_VOICE_INPUT && resultCode == RESULT_OK) {
			ArrayList<String> possibleEvents = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Recognised phrases are parsed into event data together with the loader's collections
			// and tasks mode.
			WatchVoiceInputUtil.extractEventDataFromMatches(possibleEvents, mEventLoader.getCollections(), -1, mEventLoader.getTasksMode(), this);
		} else if (requestCode == WatchMainActivity.REQUEST_CODE_CREATE_EVENT_CONFIRMATION && resultCode == RESULT_OK) {
			WatchMonthActivity.this.mEventLoader.insertItem(data);
		}
	}

	@Override
	public void publishItems(ArrayList<WatchBaseItem> data, boolean finalized, boolean complete) {
		// The complete flag is what init receives as finalized, which forces an adapter refresh.
		init(data, complete);
	}
}
