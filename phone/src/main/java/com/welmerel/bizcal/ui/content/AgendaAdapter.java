/*
 * Feeds a sticky-header list with agenda rows of events, tasks and birthdays, grouped by day,
 * priority, first letter or collection according to the sort value passed to setEvents. Optional
 * loader rows sit before and after the items, and an empty-message row appears when the list is
 * empty; getItem and getItemId translate positions around them, and getItemViewType picks the
 * layout from the reserved negative ids. Item rows cache their child views in a ViewHolder whose
 * listeners read the currently bound item when they fire. bindView and getHeaderView format times,
 * reminders, subtasks, weather, moon and daylight-saving icons from settings read once in the
 * constructor. The adapter is also the callback of a support action mode: box clicks toggle ids in
 * mSelectedIds, onPrepareActionMode fits the menu to the selection, and menu items or keyboard
 * shortcuts hand the selected items to MainActivity.
 */
package com.welmerel.bizcal.ui.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.icu.util.ULocale;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.print.PrintAgendaDialogFragment;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesBusinessFeaturesKt;
import com.welmerel.bizcal.ui.settings.AgendaPreferences;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationAction;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.ProFeatureSet;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.WeatherUtil;
import com.welmerel.bizcal.util.parsing.ConferenceUtil;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChange;
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil;
import com.welmerel.bizcal.util.specialcalendars.MoonPhase;
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil;
import com.welmerel.bizcal.view.ColoredBox;
import com.welmerel.bizcal.view.DateDayText;
import com.welmerel.bizcal.view.ExtendedQuickContactBadge;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.TaskCheckbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Holds one item list, which setEvents may extend with filler days. Most position-based methods
 * read it through getItem, so the header, footer and empty rows are handled in one place, while
 * selection helpers such as itemSelected and markDateRange walk mEventList directly.
 */
public class AgendaAdapter extends BaseAdapter implements StickyListHeadersAdapter, ActionMode.Callback {
	/**
	 * Raw list shared with the caller rather than copied; setEvents may insert filler days into it
	 * and re-sort it in place.
	 */
	private List mEventList;
	private CharSequence mEmptyMessage;

	/**
	 * Sort order from setEvents, -1 until the first call; it decides header grouping in
	 * getHeaderId, header titles in getHeaderView and where a task's due date is shown.
	 */
	private int mSort = -1;
	private boolean mHighlightToday;

    /**
     * Set for the notification popup, where empty days, weekday colors and weather are off and
     * items that can't be modified may still be selected.
     */
    private final boolean mUsedForNotificationPopup;

	/**
	 * Lunar calendar reused across binds; bindView replaces it before each read, so it carries no
	 * state from one row to the next.
	 */
	private android.icu.util.Calendar mBaseItemLunarStartCalendar;

	protected BaseActivity mActivity;
	private final MainActivity mMainActivity;
	private final StickyListHeadersListView mListView;
	protected LayoutInflater mInflater;

	/**
	 * Used to compute the initial today values and as the formatting calendar when right-to-left
	 * 12-hour times are rebuilt.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Calendar configured by DateTimeUtil for week numbering; getHeaderView sets its time before
	 * reading WEEK_OF_YEAR, so it is reused rather than created per header.
	 */
	private final Calendar mCalendarWeek;
	/**
	 * Four time strings filled by DateTimeUtil.getListItemTimes for the row being bound: slots 0
	 * to 2 go to the colored box and slot 3 to the info line, so the contents are valid only until
	 * the next bind.
	 */
	private final String[] mTimes = new String[4];
	private int mCurrentYear = mCalendar.get(Calendar.YEAR);

	/**
	 * Ids of the selected items; startActionMode replaces it with the caller's list, and
	 * onDestroyActionMode clears it.
	 */
	protected ArrayList mSelectedIds = new ArrayList<String>();
	protected boolean mShowReminderTime = true;
	protected boolean mUseContactBadges = true;
	private int mMinDay;
	private int mMaxDay;
	/**
	 * Today's Julian day; rows compare start and end days against it for highlighting, overdue
	 * tasks and the weather window, and updateToday moves it forward.
	 */
	private int mToday = SharedDateTimeUtil.getJulianDay(mCalendar);
	protected ActionMode mActionMode;
	/**
	 * Current time in millis, compared with due ends of tasks to decide whether they are overdue.
	 */
	private long mTodayInMillis = mCalendar.getTimeInMillis();

	/**
	 * Background colors keyed by Julian day, read by getColorForDay only when colorized days are
	 * enabled.
	 */
	private HashMap mColorizedDays;

	private String mUserCounry;


	/**
	 * Reads display settings once into fields, so later setting changes take effect only with a
	 * new adapter. The create button and header clicks null-check mMainActivity, while action mode
	 * handlers call it directly.
	 */
	public AgendaAdapter(BaseActivity activity, MainActivity mainActivity, StickyListHeadersListView listView, boolean showHeaderFooter, boolean usedForNotificationPopup, Weather currentWeather, Weather[] weathers) {
		mActivity = activity;
		this.mMainActivity = mainActivity;
		this.mListView = listView;
		mInflater = LayoutInflater.from(mActivity);
		mIconTypeface = IconFontUtil.getBC2IconFont(mActivity);
		this.mShowHeaderFooter = showHeaderFooter;
        mUsedForNotificationPopup = usedForNotificationPopup;
		this.mCurrentWeather = currentWeather;
		this.mWeather = weathers;

		mIs24h = DateFormat.is24HourFormat(mActivity);
		mRightToLeftLayout = Util.isRightToLeft(mActivity);

		// In right-to-left 12-hour layouts a separate hours pattern is built so bindView can
		// re-render afternoon start times and drop the separate AM/PM slot.
		if (mRightToLeftLayout && !mIs24h) {
			Locale locale = Locale.getDefault();
			mDateFormatHoursAmPm = new SimpleDateFormat(SharedDateTimeUtil.getSimpleDateFormatPatternForTime(false, false, true, locale.getLanguage()), locale);
		}

		mCalendarWeek = DateTimeUtil.getWeekNumberCalendar(mActivity);

		TypedValue typedValue = new TypedValue();
		// One TypedValue serves several theme lookups below; each resolveAttribute overwrites it
		// before its resourceId is read.
		mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_reminder, typedValue, true);
		mReminderTextColor = ContextCompat.getColor(mActivity, typedValue.resourceId);

		mDescriptionMaxLines = Settings.Agenda.getAgendaShowDescription(activity);
		mColorBoxLayout = Settings.Agenda.getAgendaColorBoxLayout(mActivity);
		mColorBoxSize = Settings.Agenda.getAgendaColorBoxSize(mActivity);
		mHeaderPadding = ColoredBox.getHeaderPadding(mActivity, mColorBoxLayout, mColorBoxSize);

		// Text color setting 1 adjusts text to each item's background and setting 2 forces black;
		// any other value leaves both flags false.
		mAdjustEventTextColor = Settings.Ui.getTextColor(mActivity) == 1;
		mEventTextColorAlwaysBlack = Settings.Ui.getTextColor(mActivity) == 2;
		mFadePastEventsTextColorLightTheme = ContextCompat.getColor(mActivity, R.color.fade_text_color_light_theme);

		// Header minimum height is the date text size scaled by the header font percentage plus
		// twice the bottom padding, e.g. a 40 px date size at 110 percent with 8 px padding gives
		// 44 + 16 = 60 px.
		mHeaderMinSize = (int) (mActivity.getResources().getDimensionPixelSize(R.dimen.agenda_header_text_date) * Settings.UiFontsize.getFontAgendaHeader(activity) / 100f + mActivity.getResources().getDimension(R.dimen.agenda_header_padding_bottom) * 2);
		// Header font percentages of 90 and above switch to 24 dp weather icons, 120 and above
		// also to the 24 dp create icon.
		mUse24dpWeatherIcons = Settings.UiFontsize.getFontAgendaHeader(activity) >= 90;
		mUse24DpCreateIcon = Settings.UiFontsize.getFontAgendaHeader(activity) >= 120;
		// Birthday photo badges are possible only with color box layout 2; bindView additionally
		// checks the badge setting and mUseContactBadges.
		mShowBirthdayBadge = mColorBoxLayout == 2;
		mShowBirthdayBadgeWithPhoto = Settings.Ui.getBirthdaysShowBadges(mActivity);
		mBadgeSizeInPixels = ColoredBox.getBoxSizeInPixels(mActivity, mColorBoxSize);
		mAllDayIndicator = AgendaPreferences.getAllDayIndicatorInt(mActivity);

		// Empty days are never shown in the notification popup, whatever the setting says.
		mShowEmptyDays = Settings.Agenda.getAgendaShowEmptyDays(mActivity) && !mUsedForNotificationPopup;
		mContactPermissionGranted = PermissionGroupHelper.hasContactsPermission(activity);

		// Emoticons need the global switch and a non-null set of views; otherwise all four
		// emoticon flags are forced off in the else branch.
		if (Settings.UiEmoticons.getEmoticonsEnabled(mActivity) && Settings.UiEmoticons.getEmoticonViews(mActivity) != null) {
			mDrawEmoticonsInAgenda = Settings.UiEmoticons.getEmoticonsAgenda(mActivity);
			mDrawEmoticonsInAgendaBeforeTitle = !mDrawEmoticonsInAgenda && EmoticonsUtil.showEmoticonsInView(mActivity, String.valueOf(4));
			mDrawEmoticonsInTasks = Settings.UiEmoticons.getEmoticonsTasks(mActivity);
			mDrawEmoticonsInTasksBeforeTitle = !mDrawEmoticonsInTasks && EmoticonsUtil.showEmoticonsInView(mActivity, String.valueOf(6));

			// Layouts 0 and 1 never draw emoticons inside the box; agenda emoticons go before the
			// title instead when view key 4 allows it.
			if (mColorBoxLayout == 0 || mColorBoxLayout == 1) {
				mDrawEmoticonsInAgenda = false;
				mDrawEmoticonsInAgendaBeforeTitle = EmoticonsUtil.showEmoticonsInView(mActivity, String.valueOf(4));
			}

			// The before-title emoticon scales with the title font percentage, e.g. a 20 px base
			// at 150 percent becomes 30 px.
			mEmoticonBeforeTitleSize = mActivity.getResources().getDimension(R.dimen.agenda_emoticon_size) * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100f;
			mEmoticonBeforeTitlePadding = (int) mActivity.getResources().getDimension(R.dimen.agenda_emoticon_padding);
		} else {
			mDrawEmoticonsInAgenda = false;
			mDrawEmoticonsInAgendaBeforeTitle = false;
			mDrawEmoticonsInTasks = false;
			mDrawEmoticonsInTasksBeforeTitle = false;
		}

		mFadePastEvents = Settings.Ui.getFadePastEvents(mActivity);
		mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
		mColorDisabled = ContextCompat.getColor(mActivity, typedValue.resourceId);

		mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_primary, typedValue, true);
		mColorDefault = ContextCompat.getColor(mActivity, typedValue.resourceId);

		mShowLunarDates = LunarDateTimeUtil.showLunarCalendar(mActivity);
		mMoonPhases = MoonPhaseUtil.getSelectedPhases(mActivity);
		mShowDaylightSavingTimeChanges = DaylightSavingTimeChangeUtil.isEnabled(mActivity);
		// The tint color is only looked up when daylight-saving changes are shown; 0 is stored
		// otherwise and not read.
		mDaylightSavingTimeChangeTintColor = mShowDaylightSavingTimeChanges ? DaylightSavingTimeChangeUtil.getTintColor(mActivity) : 0;

		// Weekday colors from the theme are used only outside the notification popup.
		mThemeColorizeDays = Settings.Agenda.getAgendaColorizeDays(mActivity) && !usedForNotificationPopup;

		// Runs after mActivity is assigned, as it reads settings through it.
		computeShowColorizedDays();

		mUserCounry = LocationUtil.getUserCountry(mActivity);
	}

	/**
	 * Convenience form for the main screen, where the same activity serves as base activity and
	 * main activity.
	 */
	public AgendaAdapter(MainActivity mainActivity, StickyListHeadersListView listView, boolean showHeaderFooter, boolean usedForNotificationPopup, Weather currentWeather, Weather[] weathers) {
		this(mainActivity, mainActivity, listView, showHeaderFooter, usedForNotificationPopup, currentWeather, weathers);
	}

	/**
	 * Replaces the list, sort and day range, then rebinds; minDay and maxDay also provide the
	 * dates shown on the top and bottom loader rows.
	 */
	public void setEvents(List events, int type, boolean highlightToday, int minDay, int maxDay) {
		mEventList = events;
		mSort = type;
		mHighlightToday = highlightToday;
		mMinDay = minDay;
		mMaxDay = maxDay;

		// Add fake items for empty days
		if (mShowEmptyDays) {
			BaseItem fakeItem;
			// ListIterator.add inserts after the element just returned by next, so fillers for the
			// gap before an item land behind it and the final sort restores day order. Example:
			// minDay 100, maxDay 104, items on days 100 and 103 give no filler after 100, fillers
			// 101 and 102 after the day-103 item, 104 from the tail loop, and sorting yields 100
			// to 104. The caller's list must support add.
			ListIterator<BaseItem> it = events.listIterator();
			while (it.hasNext()) {
				BaseItem baseItem = it.next();
				while (minDay < baseItem.getStartDay()) {
					fakeItem = getEmptyDayDummyItem(minDay);
					it.add(fakeItem);

					minDay++;
				}

				// Jumps past the item's day so further items on the same day add no filler.
				minDay = baseItem.getStartDay() + 1;
			}

			// Days after the last item up to maxDay inclusive get fillers; with an empty list this
			// adds every day from minDay to maxDay.
			if (minDay <= maxDay) {
				while (minDay <= maxDay) {
					fakeItem = getEmptyDayDummyItem(minDay);
					it.add(fakeItem);
					minDay++;
				}
			}
			EventUtil.sortEvents(mEventList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the list; the new colors appear on the next bind.
	 */
	public void setColorizedDays(HashMap days) {
		mColorizedDays = days;
	}

	private void computeShowColorizedDays() {
		// Option to colorize days is only available in "Month View" -> Only apply it to the Agenda, if the month view also uses it
		Set<String> colorizedDaysViews = Settings.Ui.getColorizedDaysViews(mActivity);
		// A null view set counts as including the agenda, so only the month view setting decides
		// then.
		mShowColorizedDays = (colorizedDaysViews == null || colorizedDaysViews.contains(String.valueOf(4))) && SettingsHelper.Month.getShowColorizedDays(mActivity);
	}

	/**
	 * Builds an untimed Event at local midnight of the given Julian day, with begin, end, dtstart
	 * and dtend at that same instant and an id whose prefix getView checks to route the row to
	 * bindEmptyDummyItem.
	 */
	public static BaseItem getEmptyDayDummyItem(int day) {
		//noinspection deprecation
		int[] date = SharedDateTimeUtil.julianToGregorian(day);
		// julianToGregorian yields year, month and day; Calendar months start at 0, hence date[1]
		// - 1 in the set call below.
		Calendar calendar = Calendar.getInstance();
		//noinspection MagicConstant
		calendar.set(date[0], date[1] - 1, date[2], 0, 0, 0);

		BaseItem fakeItem = new Event();
		fakeItem.setStartDay(day);
		fakeItem.setEndDay(day);
		fakeItem.setBegin(calendar.getTimeInMillis());
		fakeItem.setEnd(fakeItem.getBegin());
		fakeItem.setDtstart(fakeItem.getBegin());
		fakeItem.setDtend(fakeItem.getBegin());
		fakeItem.setId("fake_header_item" + day);
		fakeItem.setItemId(fakeItem.getId());
		fakeItem.setAllDay(false);

		return fakeItem;
	}

	/**
	 * The millis are refreshed on every call for overdue checks, but rows rebind only when the
	 * Julian day changed, which also updates the year used to decide whether dates show a year.
	 */
	public void updateToday() {
		Calendar today = Calendar.getInstance();
		mTodayInMillis = today.getTimeInMillis();
		int julianToday = SharedDateTimeUtil.getJulianDay(today);
		if (mToday != julianToday) {
			mToday = julianToday;
			mCurrentYear = today.get(Calendar.YEAR);
			this.notifyDataSetChanged();
		}
	}

	public void setEmptyMessage(CharSequence emptyMessage) {
		mEmptyMessage = emptyMessage;
	}

	public List getEvents() {
		return mEventList;
	}

	/**
	 * With header and footer, two loader rows are added; an empty list still yields three rows so
	 * the message sits between them. A null list, as before setEvents, gives no rows.
	 */
	@Override
	public int getCount() {
        if (mShowHeaderFooter) {
			if (mEventList != null) {
				if (!mEventList.isEmpty()) {
					return mEventList.size() + 2;
				} else {
					return 3;
				}
			} else {
				return 0;
			}
		} else {
			if (mEventList != null) {
				return mEventList.size();
			} else {
				return 0;
			}
		}
	}

	/**
	 * Positions 0 and count - 1 are loader rows and position 1 of an empty list is the message
	 * row, all returning null; others shift down by one. Example: three items with header and
	 * footer give count 5, and positions 1 to 3 map to indexes 0 to 2.
	 */
	@Override
	public BaseItem getItem(int position) {
        if (mShowHeaderFooter) {
			if (mEventList != null && mEventList.isEmpty() && position == 1) {
				return null;
			} else if (position == 0) {
				return null;
			} else if (position == getCount() - 1) {
				return null;
			} else {
				position = position - 1;
			}
		}
        if (mEventList != null && position < mEventList.size() && position >= 0) {
			return (BaseItem) mEventList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * -2 and -3 mark the top and bottom loader rows and -4 the empty message; item rows use the
	 * hash of their string id, which stays the same across list reloads as hasStableIds promises,
	 * and a null item gives -1.
	 */
	@Override
	public long getItemId(int position) {
        if (mShowHeaderFooter) {
            if (mEventList != null && mEventList.isEmpty() && position == 1) {
                return -4;
            } else if (position == 0) {
                return -2;
            } else if (position == getCount() - 1) {
                return -3;
            }
        }
        BaseItem baseItem = getItem(position);
		return baseItem != null ? baseItem.getId().hashCode() : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

	/**
	 * Only type 3 rows are disabled; loader and message rows stay enabled and so receive item
	 * clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 3;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Maps ids onto the four layouts: 0 for both loader rows, 2 for the empty message, 3 for id -5
	 * and 1 for any other id, including real items. getView uses the same numbers for inflating
	 * and binding.
	 */
	@Override
	public int getItemViewType(int position) {
		long itemId = getItemId(position);
		if(itemId == -2 || itemId == -3) {
			return 0;
		}else if(itemId == -4){
			return 2;
		}else if(itemId == -5){
			return 3;
		}else {
			return 1;
		}
	}

	/**
	 * Layout values checked in this class: 0 and 1 move emoticons before the title, 2 allows
	 * birthday badges, and any non-zero value keeps the moon column in headers.
	 */
	protected int mColorBoxLayout;
	protected int mColorBoxSize;
	private final Set<String> mMoonPhases;

	private boolean mAdjustEventTextColor;
	private boolean mEventTextColorAlwaysBlack;

	private int mFadePastEventsTextColorLightTheme;
	protected boolean mFadePastEvents;
	protected int mColorDisabled;
	protected int mColorDefault;
	protected float mTextSizeNameText;
	protected float mTextSizeInfoText;

	/**
	 * Fixed at construction; getCount, getItem and getItemId all shift positions by it.
	 */
	private final boolean mShowHeaderFooter;

	protected Weather mCurrentWeather;
	protected Weather[] mWeather;

	private final boolean mIs24h;
	protected SimpleDateFormat mDateFormatHoursAmPm;
	protected boolean mRightToLeftLayout;
	protected int mDescriptionMaxLines;
	private final int mReminderTextColor;
    private final boolean mShowLunarDates;

	/**
	 * Minimum height shared by header text, create icon and weather icon so the header row lines
	 * up.
	 */
	protected int mHeaderMinSize;
	private final boolean mUse24dpWeatherIcons;
	private final boolean mUse24DpCreateIcon;
	private final boolean mShowBirthdayBadge;
	private final boolean mShowBirthdayBadgeWithPhoto;
	protected int mBadgeSizeInPixels;
	protected int mHeaderPadding;
	private final boolean mShowDaylightSavingTimeChanges;
	private final int mDaylightSavingTimeChangeTintColor;

	private final Typeface mIconTypeface;

	/**
	 * Passed through to DateTimeUtil.getListItemTimes to choose how all-day items show in the time
	 * slots.
	 */
	private final int mAllDayIndicator;
	/**
	 * Read by setEvents to add filler days and by getView to route them; changing it via
	 * setShowEmptyDays affects only later calls.
	 */
	protected boolean mShowEmptyDays;
	private final boolean mContactPermissionGranted;

	private boolean mThemeColorizeDays;
	/**
	 * Result of computeShowColorizedDays; getColorForDay consults mColorizedDays only when this is
	 * true.
	 */
	private boolean mShowColorizedDays;

	protected boolean mDrawEmoticonsInAgenda;
	protected boolean mDrawEmoticonsInAgendaBeforeTitle;
	protected boolean mDrawEmoticonsInTasks;
	protected boolean mDrawEmoticonsInTasksBeforeTitle;
	/**
	 * Pixel size for before-title emoticons, left at 0 when emoticons are disabled.
	 */
	protected float mEmoticonBeforeTitleSize;
	private int mEmoticonBeforeTitlePadding = 0;

	/**
	 * Recycled views come back for the same view type, so a view is only built when convertView is
	 * null: item rows get a ViewHolder and listeners once, other types a plain layout. Binding
	 * runs on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);

		if (convertView == null) {
			if(itemViewType == 1) {
				final ViewHolder holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_agenda_item, parent, false);
				convertView.setTag(holder);

				holder.space = convertView.findViewById(R.id.agenda_item_subtask);
				holder.box = (ColoredBox) convertView.findViewById(R.id.agenda_item_timebox);
				holder.textLayout = (LinearLayout) convertView.findViewById(R.id.agenda_item_layout);
				holder.nameText = (TextView) convertView.findViewById(R.id.agenda_item_name);
				holder.infoText = (TextView) convertView.findViewById(R.id.agenda_item_info);
				holder.iconViewMap = (ImageView) convertView.findViewById(R.id.agenda_item_map);
				holder.iconViewEmail = (ImageView) convertView.findViewById(R.id.agenda_item_email);
				holder.iconViewPhone = (ImageView) convertView.findViewById(R.id.agenda_item_phone);
				holder.iconViewWebsite = (ImageView) convertView.findViewById(R.id.agenda_item_website);
				holder.linkedContactBadgeLayout = (LinearLayout) convertView.findViewById(R.id.agenda_item_linked_contact_layout);
				holder.badgeLayout = (LinearLayout) convertView.findViewById(R.id.agenda_item_badge_layout);
				holder.iconViewPostpone = (ImageView) convertView.findViewById(R.id.agenda_item_postpone_task);
				holder.checkBox = (TaskCheckbox) convertView.findViewById(R.id.agenda_item_checkbox);
				holder.spaceForPrinting = convertView.findViewById(R.id.agenda_item_space_for_printing);

				// Listeners read holder.baseItem when they fire, not when they are created, so a
				// recycled row acts on whatever item was bound to it last.
				holder.box.setOnClickListener(view -> timeBoxClicked(holder.baseItem, holder.box));
				// Touches go to timeBoxTouched first; it returns false here, so the click listener
				// still runs.
				holder.box.setOnTouchListener(this::timeBoxTouched);

				// Toggling the checkbox saves the task's done state at once; rows showing non-task
				// items ignore the change.
				holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
					if (holder.baseItem instanceof Task) {
						((Task) holder.baseItem).saveStatus(mActivity, isChecked);
					}
				});

				holder.iconViewPostpone.setOnClickListener(v -> {
					if (holder.baseItem instanceof Task) {
						Util.postponeTask(mActivity, holder.baseItem, Settings.Tasks.getTasksPostponeTime(mActivity), false);
					}
				});

				// The location is parsed again on click and the first map link opened; without an
				// app to handle it the exception is logged and a hint toast is shown.
				holder.iconViewMap.setOnClickListener(v -> {
					String[] mapLinks = (String[]) PatternParseUtil.getActionsFromLocationString(holder.baseItem.getLocation(), mUserCounry).get(LocationAction.MAP);
					if (mapLinks != null) {
						Intent i = IntentUtil.getIntentMaps(mapLinks[0]);
						try{
							mActivity.startActivity(i);
						} catch(ActivityNotFoundException e){
                            LogUtil.logException(e);
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.install_map_application_hint), Toast.LENGTH_SHORT).show();
						}
					}
				});

				// One address opens a chooser; several open a picker dialog with request code
				// 5001, distinct from the phone (5002) and website (5003) pickers below.
				holder.iconViewEmail.setOnClickListener(v -> {
					String[] emailAddresses = (String[]) PatternParseUtil.getActionsFromLocationString(holder.baseItem.getLocation(), mUserCounry).get(LocationAction.EMAIL);
					if(emailAddresses != null) {
						if (emailAddresses.length == 1) {
							final Intent i = IntentUtil.getIntentEmail(emailAddresses[0]);
							mActivity.startActivity(Intent.createChooser(i, mActivity.getString(R.string.email)));
						} else {
							Bundle args = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.send_email), emailAddresses);
							DialogActivity.open(mActivity, 5001, ListPickerDialogFragment.class, args);
						}
					}
				});

				holder.iconViewPhone.setOnClickListener(v -> {
					String[] phoneNumbers = (String[]) PatternParseUtil.getActionsFromLocationString(holder.baseItem.getLocation(), mUserCounry).get(LocationAction.PHONE);
					if(phoneNumbers != null) {
						if (phoneNumbers.length == 1) {
							ConferenceUtil.dialNumber(phoneNumbers[0], mActivity);
						} else {
							Bundle args = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.dial_number), phoneNumbers);
							DialogActivity.open(mActivity, 5002, ListPickerDialogFragment.class, args);
						}
					}
				});

				// A single website starts with FLAG_ACTIVITY_NEW_TASK; several go through the
				// picker dialog.
				holder.iconViewWebsite.setOnClickListener(v -> {
					String[] websites = (String[]) PatternParseUtil.getActionsFromLocationString(holder.baseItem.getLocation(), mUserCounry).get(LocationAction.WEBSITE);
					if(websites != null) {
						if (websites.length == 1) {
							Intent i = IntentUtil.getIntentWebsite(websites[0]);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(i);

						} else {
							Bundle args = ListPickerDialogFragment.createBundle(mActivity.getString(R.string.open_website), websites);
							DialogActivity.open(mActivity, 5003, ListPickerDialogFragment.class, args);
						}
					}
				});

				// Badges are built in code: a wrap-content one with end margin for birthday photos
				// and a match-parent one for linked contacts. bindView touches them only while
				// mUseContactBadges is true, so they may stay null otherwise.
				if (mUseContactBadges) {
					holder.badge = new ExtendedQuickContactBadge(mActivity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					params.setMarginEnd(Math.round(mActivity.getResources().getDimension(R.dimen.spacing_major)));
					holder.badge.setLayoutParams(params);
					holder.badgeLayout.addView(holder.badge);

					holder.linkedContactBadge = new ExtendedQuickContactBadge(mActivity);
					LinearLayout.LayoutParams paramsLinkedContact = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

					holder.linkedContactBadge.setLayoutParams(paramsLinkedContact);
					holder.linkedContactBadgeLayout.addView(holder.linkedContactBadge);
				}
				
				// Right-to-left layouts get the mirrored postpone icon.
				if(mRightToLeftLayout){
					holder.iconViewPostpone.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_postpone_rtl_24dp));
				}

				// Text sizes scale the layout's default sizes by the font percentages, e.g. a 42
				// px default at 120 percent becomes 50.4 px; the fields are recomputed for each
				// new row.
				mTextSizeNameText = holder.nameText.getTextSize() * Settings.UiFontsize.getFontAgendaTitle(mActivity) / 100f;
				mTextSizeInfoText = holder.infoText.getTextSize() * Settings.UiFontsize.getFontAgendaExtra(mActivity) / 100f;

				holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNameText);

				// Titles wrap only when the full-title setting is on.
				holder.nameText.setSingleLine(!Settings.Agenda.getAgendaShowFullTitle(mActivity));

				holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeInfoText);

				if(mRightToLeftLayout){
					holder.nameText.setTextDirection(View.TEXT_DIRECTION_RTL);
					holder.infoText.setTextDirection(View.TEXT_DIRECTION_RTL);
				}

				// A secondary mouse button press on the row acts like a click on the colored box
				// and toggles selection; other generic motion goes to the view's default handling.
				convertView.setOnGenericMotionListener((v, event) -> {
					if ((event.getButtonState() == MotionEvent.BUTTON_SECONDARY) && (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS)) {
						timeBoxClicked(holder.baseItem, holder.box);
						return true;
					}
					return v.onGenericMotionEvent(event);
				});
			} else {
				if(itemViewType == 0) {
					convertView = mInflater.inflate(R.layout.fragment_agenda_loading, parent, false);
				} else if(itemViewType == 2){
					convertView = mInflater.inflate(R.layout.fragment_agenda_listempty, parent, false);
                } else if (itemViewType == 3) {
					// Type 3 rows are an empty view one pixel wide with the height of the fab
					// dummy dimension, adding space without content.
					convertView = new View(mActivity);
					convertView.setLayoutParams(new AbsListView.LayoutParams(1, Math.round(mActivity.getResources().getDimension(R.dimen.fab_dummy_task_item_task_view))));
				} else {
					throw new IllegalArgumentException("invalid view type");
				}
			}
		}

		if(itemViewType == 1) {
			// Filler days are recognised by the id prefix from getEmptyDayDummyItem, and only
			// while empty days are shown.
			if (mShowEmptyDays && getItem(position).getId().startsWith("fake_header_item")) {
				bindEmptyDummyItem(convertView, position);
			} else {
				bindView(convertView, position);
			}
		} else if(itemViewType == 0) {
			// The top loader (-2) formats mMinDay into the load-before text, the bottom one
			// mMaxDay into the load-after text; with lunar dates on, the lunar month and day
			// follow a bar.
			long headerIdAtPosition = getItemId(position);
			IconTextView loadingText = (IconTextView) convertView.findViewById(R.id.agenda_loading_text);
            Time time = new Time();
            if (headerIdAtPosition == -2) {
                time.setJulianDay(mMinDay);

                String date = SharedDateTimeUtil.formatMonthDay(mActivity, time.toMillis(false), TimeZone.getDefault(), mCurrentYear, false);
                if (mShowLunarDates) {
                	ULocale uLocale = LunarDateTimeUtil.getULocale(mActivity);
                    android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance(uLocale);
                    calendar.setTimeInMillis(time.toMillis(true));
                    date = date.concat(" | ")
							.concat(LunarDateTimeUtil.formatMonthDay(mActivity, calendar, calendar.get(android.icu.util.Calendar.YEAR), false, -1));
                }
                loadingText.setText(String.format(mActivity.getString(R.string.agenda_load_before),
                    date));

				loadingText.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity, R.drawable.ic_expand_less_24dp), null, null, null);
			} else {
                time.setJulianDay(mMaxDay);
                String date = SharedDateTimeUtil.formatMonthDay(mActivity, time.toMillis(false), TimeZone.getDefault(), mCurrentYear, false);
                if (mShowLunarDates) {
					ULocale uLocale = LunarDateTimeUtil.getULocale(mActivity);
					android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance(uLocale);
                    calendar.setTimeInMillis(time.toMillis(true));
                    date = date.concat(" | ")
							.concat(LunarDateTimeUtil.formatMonthDay(mActivity, calendar, calendar.get(android.icu.util.Calendar.YEAR), false, -1));
                }
                loadingText.setText(String.format(mActivity.getString(R.string.agenda_load_after),
                    date));
				loadingText.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity, R.drawable.ic_expand_more_24dp), null, null, null);
			}
		} else if (itemViewType == 2) {
            // The message layout's first child is the TextView that shows mEmptyMessage.
            ViewGroup viewGroup = (ViewGroup) convertView;
			TextView textView = (TextView) viewGroup.getChildAt(0);
			textView.setText(mEmptyMessage);
		} else {
			throw new IllegalArgumentException("invalid view type");
		}
		return convertView;
	}

	/**
	 * Reuses the item layout for a filler day: every action view is hidden, the subtask spacer is
	 * sized as a fixed indent, and only the background and text color vary with the day.
	 */
	public void bindEmptyDummyItem(View view, int position) {
		BaseItem baseItem = getItem(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.baseItem = baseItem;

		Calendar calendar = Calendar.getInstance();
		if (baseItem.isAllDay()) {
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		calendar.setTimeInMillis(baseItem.getBegin());

		// Background follows getColorForDay; the today highlight is skipped in screenshot mode.
		view.setBackgroundColor(getColorForDay(calendar.get(Calendar.DAY_OF_WEEK), (mToday == baseItem.getStartDay()) && mHighlightToday && !mActivity.mScreenshotMode, SharedDateTimeUtil.getJulianDay(calendar)));

		view.setAlpha(1f);

		holder.box.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
		holder.badgeLayout.setVisibility(View.GONE);
		holder.iconViewPostpone.setVisibility(View.GONE);
		holder.iconViewMap.setVisibility(View.GONE);
		holder.iconViewEmail.setVisibility(View.GONE);
		holder.iconViewPhone.setVisibility(View.GONE);
		holder.iconViewWebsite.setVisibility(View.GONE);
		holder.linkedContactBadgeLayout.setVisibility(View.GONE);
		holder.checkBox.setVisibility(View.GONE);
		holder.space.setVisibility(View.VISIBLE);

		// Spacer width is mHeaderPadding minus the row's left padding, e.g. 72 px and 16 px give a
		// 56 px spacer, so the text starts mHeaderPadding from the row edge.
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams((mHeaderPadding - view.getPaddingLeft()), Math.round(mActivity.getResources().getDimension(R.dimen.agenda_empty_day_height)));
		holder.space.setLayoutParams(spaceParams);

		holder.nameText.setCompoundDrawables(null, null, null, null);

		holder.nameText.setText(mActivity.getString(R.string.widget_no_events));
		holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

		// Of the days EventUtil reports as past, only those whose local Julian day differs from
		// today's are greyed out; today's filler keeps the secondary color.
		if (mFadePastEvents && EventUtil.eventIsInPast(baseItem, mActivity)) {
			Calendar c = Calendar.getInstance();
			if (SharedDateTimeUtil.getJulianDay(baseItem.getBegin(), c.getTimeZone().getOffset(baseItem.getBegin())) != SharedDateTimeUtil.getJulianDay(c.getTimeInMillis(), c.getTimeZone().getOffset(c.getTimeInMillis()))) {
				holder.nameText.setTextColor(mColorDisabled);
			} else {
				TypedValue typedValue = new TypedValue();
				mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_secondary, typedValue, true);
				holder.nameText.setTextColor(ContextCompat.getColor(mActivity, typedValue.resourceId));
			}
		} else {
			TypedValue typedValue = new TypedValue();
			mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_secondary, typedValue, true);
			holder.nameText.setTextColor(ContextCompat.getColor(mActivity, typedValue.resourceId));
		}
	}

	/**
	 * Binds one real item in stages: background and selection, time strings, postpone icon,
	 * location icon, badge or colored box, title, an info text built in a SpannableStringBuilder,
	 * and finally colors. Later stages overwrite earlier ones, so the fade and cancel colors at
	 * the end win over the colors set before them.
	 */
	public void bindView(View view, int position) {
		final BaseItem baseItem = getItem(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.baseItem = baseItem;

		Calendar calendar = Calendar.getInstance();
		// All-day begins are read in UTC, as everywhere in this adapter, so the weekday and Julian
		// day come from the stored date rather than the device offset.
		if (baseItem.isAllDay()) {
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		calendar.setTimeInMillis(baseItem.getBegin());
		view.setBackgroundColor(getColorForDay(calendar.get(Calendar.DAY_OF_WEEK), (mToday == baseItem.getStartDay()) && mHighlightToday && !mActivity.mScreenshotMode, SharedDateTimeUtil.getJulianDay(calendar)));

		boolean isCanModify = baseItem.isCanModify();
		// During action mode, items that can't be modified are dimmed to 30 percent, except in the
		// notification popup, where selectItem lets them be selected anyway.
		if (isActionModeActive() && !isCanModify && !mUsedForNotificationPopup) {
			view.setAlpha(0.3f);
		} else {
			view.setAlpha(1f);
		}

		final boolean isBirthday = baseItem instanceof Birthday;

		// Birthdays drawn as photo badges hide the colored box, so its checked state is not synced
		// for them.
		if(!isBirthday || !mShowBirthdayBadge || !mShowBirthdayBadgeWithPhoto) {
			// Only highlight the selected events
			boolean selected = mSelectedIds.contains(baseItem.getId());
			view.setActivated(selected);
			// If the box still shows this item only a differing state is toggled; a box recycled
			// from another item takes the new id and has its state set directly.
			if (baseItem.getId().equals(holder.box.getItemId())) {
				if (selected != holder.box.isChecked()) {
					holder.box.toggleChecked();
				}
			} else {
				holder.box.setItemId(baseItem.getId());
				holder.box.setChecked(selected);
			}
		}

		// Fills mTimes for this item; the right-to-left step below may still rewrite slots 0 and
		// 2.
		DateTimeUtil.getListItemTimes(mTimes, baseItem, 
				mActivity, mIs24h, true, mCurrentYear, 
				mToday, false, mAllDayIndicator);

		// In right-to-left 12-hour layouts the AM/PM slot is emptied, and afternoon start times
		// are re-rendered from the start minute through mDateFormatHoursAmPm.
		if(mRightToLeftLayout && !mIs24h){
			if(mTimes[2].equals(mActivity.getString(R.string.pm))){
				mTimes[0] = SharedDateTimeUtil.getTimeAsText(baseItem.getStartMinute(),
						mCalendar, mDateFormatHoursAmPm, false);
			}
			mTimes[2] = "";
		}

		boolean isTask = baseItem instanceof Task;
		if (isTask) {
			Task task = (Task) baseItem;
			// Postpone candidates are open tasks whose due end is before now, whose end day is
			// today or earlier, or that were moved to today.
			if (!task.isStatus() && ((baseItem.getDtend() > 0 && baseItem.getDtend() < mTodayInMillis) ||
					baseItem.getEndDay() <= mToday ||
					task.isMovedToToday())) {
				// Counts as moved only when the move actually changed the begin time.
				boolean movedToToday = task.isMovedToToday() && task.getBeginBeforeMoveToToday() != baseItem.getBegin();

                // The icon appears only for modifiable tasks, and a task due today that was not
                // moved shows it only with a nonzero postpone time setting.
                if ((Settings.Tasks.getTasksPostponeTime(mActivity) != 0 || baseItem.getEndDay() != mToday || movedToToday) && baseItem.isCanModify()) {
					TypedValue typedValue = new TypedValue();
					mActivity.getTheme().resolveAttribute(R.attr.iconColor, typedValue, true);
					holder.iconViewPostpone.setVisibility(View.VISIBLE);
					// Theme icon color for tasks due today or later, not moved and not past their
					// end (all-day tasks count as not past); red otherwise. Example: with a
					// nonzero postpone time, a task due today at 18:00 seen at 10:00 gets the
					// theme color, one due yesterday gets red.
					if (baseItem.getEndDay() >= mToday && !movedToToday && (baseItem.getDtend() >= mTodayInMillis || baseItem.isAllDay())) {
						holder.iconViewPostpone.setImageDrawable(Util.colorizeDrawable(holder.iconViewPostpone.getDrawable(), ContextCompat.getColor(mActivity, typedValue.resourceId)));
					} else {
						holder.iconViewPostpone.setImageDrawable(Util.colorizeDrawable(holder.iconViewPostpone.getDrawable(), ContextCompat.getColor(mActivity, R.color.brand_red)));
					}
				} else {
					holder.iconViewPostpone.setVisibility(View.GONE);
				}
			} else {
				holder.iconViewPostpone.setVisibility(View.GONE);
			}
		} else {
			holder.iconViewPostpone.setVisibility(View.GONE);
		}

		// The map icon setting gates all four action icons; for a MAP, EMAIL, PHONE or WEBSITE
		// main action the matching icon is shown and the other three hidden.
		boolean isMapLink = !TextUtils.isEmpty(baseItem.getLocation()) && Settings.Agenda.getAgendaShowMapIcon(mActivity);
		if(isMapLink){
			HashMap<LocationAction, String[]> actions = PatternParseUtil.getActionsFromLocationString(
					baseItem.getLocation(), mUserCounry);

			LocationAction mainAction = PatternParseUtil.getMatchingLocationAction(actions);

			switch (mainAction){
				case MAP:
					holder.iconViewMap.setVisibility(View.VISIBLE);
					holder.iconViewEmail.setVisibility(View.GONE);
					holder.iconViewPhone.setVisibility(View.GONE);
					holder.iconViewWebsite.setVisibility(View.GONE);
					break;
				case EMAIL:
					holder.iconViewMap.setVisibility(View.GONE);
					holder.iconViewEmail.setVisibility(View.VISIBLE);
					holder.iconViewPhone.setVisibility(View.GONE);
					holder.iconViewWebsite.setVisibility(View.GONE);
					break;
				case PHONE:
					holder.iconViewMap.setVisibility(View.GONE);
					holder.iconViewEmail.setVisibility(View.GONE);
					holder.iconViewPhone.setVisibility(View.VISIBLE);
					holder.iconViewWebsite.setVisibility(View.GONE);
					break;
				case WEBSITE:
					holder.iconViewMap.setVisibility(View.GONE);
					holder.iconViewEmail.setVisibility(View.GONE);
					holder.iconViewPhone.setVisibility(View.GONE);
					holder.iconViewWebsite.setVisibility(View.VISIBLE);
					break;
                default:
                    break;
			}
		} else {
			holder.iconViewMap.setVisibility(View.GONE);
			holder.iconViewEmail.setVisibility(View.GONE);
			holder.iconViewPhone.setVisibility(View.GONE);
			holder.iconViewWebsite.setVisibility(View.GONE);
		}

		// Linked contacts show only for non-birthday items with badges enabled and the setting on,
		// at the small checkbox size.
		if(baseItem.getLinkedContact() != null && mUseContactBadges && !isBirthday && Settings.Agenda.getAgendaShowLinkedContact(mActivity)) {
			holder.linkedContactBadgeLayout.setVisibility(View.VISIBLE);
			Util.fillContactBadge(mActivity, holder.linkedContactBadge, baseItem,
					mActivity.getResources().getDimensionPixelSize(R.dimen.task_checkbox_small),
					mContactPermissionGranted);
		}else{
			holder.linkedContactBadgeLayout.setVisibility(View.GONE);
		}

		// With birthday badges and photos, the colored box gives way to a contact badge sized like
		// the box; without photos the box is drawn in birthday mode with times but no emoticon.
		if(isBirthday && mShowBirthdayBadge && mUseContactBadges) {
			if(mShowBirthdayBadgeWithPhoto) {
				holder.badgeLayout.setVisibility(View.VISIBLE);
				holder.box.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.badge.getLayoutParams();
				if (params != null) {
					params.width = params.height = mBadgeSizeInPixels;
					holder.badge.requestLayout();
				}

				// Icon color starts black. Faded past birthdays on a light theme become the fade
				// color when text is forced black, or adjusted with the item preferring dark text,
				// and white otherwise; on a dark theme they stay black. Current birthdays turn
				// white when the item prefers white text or adjustment is off, unless text is
				// forced black.
				int iconColor = Color.BLACK;
				if (mFadePastEvents && EventUtil.eventIsInPast(baseItem, mActivity)) {
					if (!ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mActivity))) {
						iconColor = mEventTextColorAlwaysBlack || (mAdjustEventTextColor && !baseItem.getTextColorOnColoredBgIsWhite()) ? mFadePastEventsTextColorLightTheme : Color.WHITE;
					}
				} else {
					if (baseItem.getTextColorOnColoredBgIsWhite() || !mAdjustEventTextColor) {
						iconColor = !mEventTextColorAlwaysBlack ? Color.WHITE : iconColor;
					}
				}

				BirthdayUtil.fillContactBadge(mActivity, holder.badge, (Birthday) baseItem, 
						mContactPermissionGranted, iconColor, false);

				// Past birthday badges drop to half alpha by comparing the end with the wall
				// clock, separately from the text fading.
				if(mFadePastEvents && baseItem.getEnd() < System.currentTimeMillis()){
					holder.badgeLayout.setAlpha(0.5f);
				} else {
					holder.badgeLayout.setAlpha(1f);
				}
			} else {
				holder.badgeLayout.setVisibility(View.GONE);
				holder.box.setVisibility(View.VISIBLE);
				holder.box.setBirthday(true);
				holder.box.setColorBoxLayoutAndSize(mColorBoxLayout, mColorBoxSize);

				holder.box.setTime(mTimes[0], mTimes[1], mTimes[2], baseItem.getColor(),
						baseItem
								.getTextColorOnColoredBgIsWhite(),
						null, EventUtil.eventIsInPast(baseItem, mActivity), false);
			}
		} else {
			holder.box.setBirthday(isBirthday);
			holder.badgeLayout.setVisibility(View.GONE);
			holder.box.setVisibility(View.VISIBLE);
			holder.box.setColorBoxLayoutAndSize(mColorBoxLayout, mColorBoxSize);
			// Emoticons go inside the box only for events and tasks while drawing in the box is
			// enabled.
			String emoticon = mDrawEmoticonsInAgenda && baseItem instanceof Event ? ((Event) baseItem).getEmoticon() : (mDrawEmoticonsInAgenda && baseItem instanceof Task ? ((Task) baseItem).getEmoticon() : null);

			holder.box.setTime(mTimes[0], mTimes[1], mTimes[2], baseItem.getColor(),
					baseItem.getTextColorOnColoredBgIsWhite(),
					emoticon, EventUtil.eventIsInPast(baseItem, mActivity),
					baseItem instanceof Event && ((Event) baseItem).getEventCancelled());
		}

		// Before-title emoticons become a start compound drawable scaled to
		// mEmoticonBeforeTitleSize; if the drawable can't be loaded, null is passed and any
		// drawable left from a recycled row is cleared.
		String emoticon = mDrawEmoticonsInAgendaBeforeTitle && isTask ? ((Task) baseItem).getEmoticon() : (mDrawEmoticonsInAgendaBeforeTitle && baseItem instanceof Event ? ((Event) baseItem).getEmoticon() : null);
		if (emoticon != null) {
			Drawable emoticonDrawable = EmoticonsUtil.getEmoticon(mActivity, emoticon);
			if (emoticonDrawable != null) {
				emoticonDrawable.setBounds(0, 0, (int) mEmoticonBeforeTitleSize, (int) mEmoticonBeforeTitleSize);
			}
			holder.nameText.setCompoundDrawablesRelative(emoticonDrawable, null, null, null);
			holder.nameText.setCompoundDrawablePadding(mEmoticonBeforeTitlePadding);
		} else {
			holder.nameText.setCompoundDrawables(null, null, null, null);
		}

		// The strike flag is cleared explicitly because a recycled row may still carry it.
		if (baseItem instanceof Event && ((Event) baseItem).getEventCancelled()) {
			holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		holder.nameText.setText(baseItem.getEventTitleOrNoTitle(mActivity));
		SpannableStringBuilder builder;

		// In sorts 2, 3, 5 and 6 the headers show priority, letter or collection, so a task's due
		// date goes into the info line; extra subtasks also get it when their end day differs from
		// the header id. Items with end day Integer.MAX_VALUE are excluded in both cases.
		if((isTask && (mSort == 2 ||
				mSort == 5 ||
				mSort == 6 ||
				mSort == 3) && baseItem.getEndDay() != Integer.MAX_VALUE)
				|| (isTask && ((Task) baseItem).isExtraSubtask()
				&& baseItem.getEndDay() != getHeaderId(position)
				&& baseItem.getEndDay() != Integer.MAX_VALUE )){
			if (mShowLunarDates) {
				ULocale uLocale = LunarDateTimeUtil.getULocale(mActivity);
				mBaseItemLunarStartCalendar = android.icu.util.Calendar.getInstance(uLocale);
				mBaseItemLunarStartCalendar.setTimeInMillis(baseItem.getBegin());
			}
			// Overdue tasks show the overdue-since text with their date; slot 3 is appended unless
			// it already holds the overdue text.
			if(baseItem.getDtend() < mTodayInMillis){
				String date = mActivity.getString(R.string.overdue_since,
                        SharedDateTimeUtil.formatMonthDay(mActivity, false, calendar.getTimeInMillis(), calendar.getTimeZone(), calendar.get(Calendar.YEAR), false, -1));
				builder = new SpannableStringBuilder(date);
				if (mShowLunarDates) {
					builder.append(" | ").append(LunarDateTimeUtil.formatMonthDay(mActivity, mBaseItemLunarStartCalendar, mBaseItemLunarStartCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
				}
				if(!mTimes[3].equalsIgnoreCase(mActivity.getString(R.string.overdue))) {
					builder.append(", ").append(mTimes[3]);
				}
			}else{
				// Upcoming due dates show the date, then the time for timed tasks, then the lunar
				// date.
				String date = SharedDateTimeUtil.formatMonthDay(mActivity, false, calendar.getTimeInMillis(), calendar.getTimeZone(), calendar.get(Calendar.YEAR), false, -1);
				builder = new SpannableStringBuilder(date);
				if(!baseItem.isAllDay()){
					builder.append(", ").append(mTimes[3]);
				}
				if (mShowLunarDates) {
					builder.append(" | ").append(LunarDateTimeUtil.formatMonthDay(mActivity, mBaseItemLunarStartCalendar, mBaseItemLunarStartCalendar.get(android.icu.util.Calendar.YEAR), false, -1));
				}
			}

		} else if (isBirthday){
			// Birthdays show their collection name instead of a time.
			String collectionName = baseItem.getCollectionName();
			builder = new SpannableStringBuilder(collectionName);
		} else if (baseItem.getEndDay() == Integer.MAX_VALUE) {
			// End day Integer.MAX_VALUE gives no time text, and an empty or all-day slot 3 also
			// leaves the builder empty so later parts add no leading separator.
			builder = new SpannableStringBuilder("");
		} else if(TextUtils.isEmpty(mTimes[3]) || mTimes[3].equals(mActivity.getString(R.string.all_day))){
			builder = new SpannableStringBuilder();
		}else{
			builder = new SpannableStringBuilder(mTimes[3]);
			// For multi-day spans or their later days, a lunar range runs from the original begin
			// to one millisecond before the end, so an end at midnight stays on the last day.
			if (mShowLunarDates && (baseItem.getMultiDayOriginalBegin() != baseItem.getBegin() || baseItem.getStartDay() != baseItem.getEndDay())) {
				android.icu.util.TimeZone timeZone;
				if (baseItem.isAllDay()) {
					timeZone = android.icu.util.TimeZone.getTimeZone("UTC");
				} else {
					timeZone = android.icu.util.TimeZone.getDefault();
				}

				ULocale uLocale = LunarDateTimeUtil.getULocale(mActivity);
				mBaseItemLunarStartCalendar = android.icu.util.Calendar.getInstance(timeZone, uLocale);
				android.icu.util.Calendar endCalendar = android.icu.util.Calendar.getInstance(timeZone, uLocale);
				mBaseItemLunarStartCalendar.setTimeInMillis(baseItem.getMultiDayOriginalBegin());
				endCalendar.setTimeInMillis(baseItem.getEnd() - 1);

				builder.append(" | ").append(LunarDateTimeUtil.formatDateRange(mActivity, mBaseItemLunarStartCalendar, endCalendar, "MMMMd"));
			}
		}

		// A repeat glyph marks items with a recurrence rule; two spaces separate it from earlier
		// text, and the icon font span covers only the glyph just appended.
		if (baseItem.getRrule() != null && !baseItem.getRrule().isEmpty()) {
			if (builder.length() > 0) {
				builder.append("  ");
			}
			builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.REPEAT_ARROWS));
			builder.setSpan(new CalligraphyTypefaceSpan(mIconTypeface), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Reminders are read through the content resolver on each bind of such a row.
		if(baseItem.isHasReminders() && mShowReminderTime) {
			ArrayList<BaseReminder> reminders = baseItem.getReminders(mActivity.getContentResolver());
			// -11111 marks that no upcoming reminder was found; the loop keeps the largest minute
			// offset still ahead, which is the reminder due to fire first.
			int amountEarliestRemind =-11111;
			long begin = baseItem.getMultiDayOriginalBegin();
			for(BaseReminder reminder: reminders) {
				long timeRemind = begin - (reminder.getMinutes() * 60000L);
				boolean upcomingReminder = timeRemind > System.currentTimeMillis();
				// Example: begin 12:00, reminders of 30 and 120 minutes, now 10:30: 10:00 has
				// passed and 11:30 has not, so 30 is kept.
				if (upcomingReminder && reminder.getMinutes() > amountEarliestRemind) {
					amountEarliestRemind = reminder.getMinutes();
				}
			}
			if(amountEarliestRemind != -11111) {
				if (builder.length() > 0) {
					builder.append("  ");
				}
				builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.NOTIFICATION_BELL));
				int start = builder.length() - 1;
				// The color span starts at the bell glyph and, being reapplied after the time text
				// is appended, stretches over both.
				builder.setSpan(new CalligraphyTypefaceSpan(mIconTypeface), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				String time;
				// Birthdays and items with all-day reminders format the offset with the birthday
				// and all-day formatter instead of plain minutes.
				if(isBirthday || EventUtil.useAllDayReminders(baseItem)){
					time = DateTimeUtil.formatBirthdayAndAllDayReminderTime(mActivity, amountEarliestRemind, true);
				}else{
					time = DateTimeUtil.formatMinutes(mActivity, amountEarliestRemind, true);
				}
				builder.append(time);

				builder.setSpan(new ForegroundColorSpan(mReminderTextColor), start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		// One line for the time text; subtask and location lines add one each and a description
		// adds the description setting, e.g. all three with a 2-line setting give 1 + 1 + 1 + 2 =
		// 5.
		int maxInfoLines = 1;

		if (isTask) {
			List<Task> subTasks = ((Task) baseItem).getSubTasks(mActivity);
			if (!subTasks.isEmpty()) {
				if (builder.length() > 0) {
					builder.append("\n");
				}
				builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.DESCRIPTION));
				builder.setSpan(new CalligraphyTypefaceSpan(mIconTypeface), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(" ").append(mActivity.getResources().getQuantityString(R.plurals.subtasks, subTasks.size(), subTasks.size())).append(" ");

				// Counts finished subtasks: 3 of 3 shows the all-done text, 1 of 3 the done count
				// with 1.
				int statusCounter = 0;
				for (Task subTask : subTasks) {
					if (subTask.isStatus()) {
						statusCounter++;
					}
				}
				if (statusCounter == subTasks.size()) {
					builder.append("(").append(mActivity.getString(R.string.all_done)).append(")");
				} else {
					builder.append(mActivity.getString(R.string.done_count, statusCounter));
				}
				maxInfoLines++;
			}
		}

		// The location line starts with an email, phone or globe glyph for those main actions and
		// a marker for any other.
		if(!TextUtils.isEmpty(baseItem.getLocation()) && Settings.Agenda.getAgendaShowLocation(mActivity)){
			if(builder.length() > 0){
				builder.append("\n");
			}
			LocationAction mainAction = PatternParseUtil.getMatchingLocationAction(
					baseItem.getLocation(), mUserCounry);
			switch (mainAction){
				case EMAIL:
					builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.EMAIL));
					break;
				case PHONE:
					builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.PHONE));
					break;
				case WEBSITE:
					builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.GLOBE));
					break;
                default:
					builder.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.LOCATION_MARKER));
                    break;
			}
			builder.setSpan(new CalligraphyTypefaceSpan(mIconTypeface), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Newlines in the location are replaced by spaces so it stays on its own line.
			builder.append(" ").append(baseItem.getLocation().replaceAll("\n", " "));
			maxInfoLines++;
		}

		// Descriptions are converted from HTML with the info text's paint and only when the
		// description setting allows at least one line.
		if (baseItem.getDescription() != null && !baseItem.getDescription().isEmpty() && mDescriptionMaxLines > 0) {
			if (builder.length() > 0) {
				builder.append("\n");
			}

			builder.append(Util.fromHtmlDescription(
					baseItem.getDescription(), false,
					holder.infoText.getPaint(), mActivity));
			maxInfoLines = maxInfoLines + mDescriptionMaxLines;
		}
		// An empty builder hides the info text, so the row shrinks to the title.
		if (builder.length() > 0) {
			holder.infoText.setVisibility(View.VISIBLE);
			holder.infoText.setMaxLines(maxInfoLines);

			if(mRightToLeftLayout){
				holder.infoText.setTextDirection(View.TEXT_DIRECTION_RTL);
			}

			holder.infoText.setText(builder);
		} else {
			holder.infoText.setVisibility(View.GONE);
		}

		// The postpone icon's hit rect grows by additionTouch to both sides and below and reaches
		// up to the row top; the row's TouchDelegate then routes touches there to the icon.
		int additionTouch = (int) mActivity.getResources().getDimension(R.dimen
				.task_postpone_touch_addition);

		Rect postponeHitRect = new Rect();
		holder.iconViewPostpone.getHitRect(postponeHitRect);
		postponeHitRect.set(postponeHitRect.left - additionTouch, 0,
				postponeHitRect.right + additionTouch, postponeHitRect.bottom + additionTouch);

		view.setTouchDelegate(new TouchDelegate(postponeHitRect, holder.iconViewPostpone));

		TypedValue typedValue = new TypedValue();
		// Both task branches hide the subtask spacer; only top-level tasks force the box visible
		// again.
		if (isTask) {
			Task task = (Task) baseItem;
			if (task.getParentTaskId() != null) {
				holder.space.setVisibility(View.GONE);
			} else {
				holder.space.setVisibility(View.GONE);
				holder.box.setVisibility(View.VISIBLE);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(task.isStatus());

			// Finished tasks are struck through with both texts in the disabled color; open ones
			// clear the strike and use the theme color or, with colorized titles, the item's
			// blank-background color.
			if (holder.checkBox.isChecked()) {
				mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
				int disabledTaskColor = ContextCompat.getColor(mActivity, typedValue.resourceId);
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.nameText.setTextColor(disabledTaskColor);
				holder.infoText.setTextColor(disabledTaskColor);
			} else {
				mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_primary, typedValue, true);
				int nameTextColor;
				if (Settings.Agenda.getAgendaColorizeEventTitle(mActivity)) {
					nameTextColor = baseItem.getTextColorOnBlankBg();
				} else {
					nameTextColor = ContextCompat.getColor(mActivity, typedValue.resourceId);
				}
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.nameText.setTextColor(nameTextColor);
				mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_secondary, typedValue, true);
				holder.infoText.setTextColor(ContextCompat.getColor(mActivity, typedValue.resourceId));
			}

			// The checkbox reflects the task priority.
			holder.checkBox.setPriority(task.getPriority());
		} else {
			// Non-task rows hide the checkbox and spacer and repeat the cancelled-event strike
			// rule for this branch.
			holder.space.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			if (baseItem instanceof Event && ((Event) baseItem).getEventCancelled()) {
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_primary, typedValue, true);
			holder.nameText.setTextColor(Settings.Agenda.getAgendaColorizeEventTitle(mActivity) ? baseItem.getTextColorOnBlankBg() : ContextCompat.getColor(mActivity, typedValue.resourceId));
			mActivity.getTheme().resolveAttribute(R.attr.agenda_item_text_secondary, typedValue, true);
			holder.infoText.setTextColor(ContextCompat.getColor(mActivity, typedValue.resourceId));
		}

        // Applied last so faded past items and cancelled events override every color set above.
        if ((mFadePastEvents && EventUtil.eventIsInPast(baseItem, mActivity)) || (baseItem instanceof Event && ((Event) baseItem).getEventCancelled())) {
            holder.nameText.setTextColor(mColorDisabled);
            holder.infoText.setTextColor(mColorDisabled);
        }
	}

	/**
	 * Caches a row's child views and the item bound to it; the listeners created in getView read
	 * baseItem from here at click time.
	 */
	static class ViewHolder {
		BaseItem baseItem;
		ColoredBox box;
		LinearLayout badgeLayout;
		ExtendedQuickContactBadge badge;
		LinearLayout linkedContactBadgeLayout;
		ExtendedQuickContactBadge linkedContactBadge;

		TextView nameText;
		TextView infoText;
		ImageView iconViewMap;
		ImageView iconViewEmail;
		ImageView iconViewPhone;
		ImageView iconViewWebsite;
		ImageView iconViewPostpone;
		View space;
		View spaceForPrinting;
		TaskCheckbox checkBox;
		LinearLayout textLayout;
	}

	/**
	 * Returns the grouping key of a position's item for the current sort, -1 for rows without an
	 * item.
	 */
	@Override
	public long getHeaderId(int position) {
		BaseItem baseItem = getItem(position);
		int id;
		if (baseItem != null) {
            // Sorts -1, 0 and 1 group by start Julian day; sorts 2 and 5 group tasks by priority,
            // and any other item in those sorts reaches the last branch and throws.
            if (mSort == -1) {
                id = baseItem.getStartDay();
			} else if (mSort == 0 || mSort == 1) {
                id = baseItem.getStartDay();
			} else if ((baseItem instanceof Task) && (mSort == 2 || mSort == 5)) {
                id = ((Task) baseItem).getPriority();
			} else if (mSort == 3 || mSort == 4) {
                // An empty title groups under 1000; otherwise the upper-cased first character goes
                // through Character.getNumericValue, which gives 10 to 35 for A to Z and the digit
                // value for digits, so a title starting with M lands under 22.
                if (TextUtils.isEmpty(baseItem.getTitle())) {
                    return 1000;
                }
                String title = baseItem.getTitle().toUpperCase(Locale.US);
                char first = title.charAt(0);
                id = Character.getNumericValue(first);
            } else if (mSort == 6) {
				// Sort 6 groups by the hash of the collection id, 0 when the item has none.
				if (baseItem.getCollectionId() != null) {
					return baseItem.getCollectionId().hashCode();
				}
				return 0;
			} else {
				throw new IllegalStateException("Invalid sort order");
			}
		} else {
			return -1;
		}
		return id;
	}

	/**
	 * Builds the sticky header for a position's group: background matching the day color, moon and
	 * daylight-saving icons, a create button, a weather icon for the coming week, and a title that
	 * depends on the sort. An empty adapter or a null item hides the header content.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_agenda_header, parent, false);
		}
		ViewGroup viewGroup = (ViewGroup) convertView;
		if(getCount() == 0){
			viewGroup.getChildAt(0).setVisibility(View.GONE);
			return convertView;
		}
		BaseItem baseItem = getItem(position);
		if (baseItem == null) {
			viewGroup.getChildAt(0).setVisibility(View.GONE);
			return convertView;
		}
		viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
		long begin = baseItem.getBegin();
		Calendar calendar = Calendar.getInstance();
		if (baseItem.isAllDay()) {
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		calendar.setTimeInMillis(begin);
		// Same color rule as the item rows, so a header matches the rows of its day.
		final int headerColor = getColorForDay(calendar.get(Calendar.DAY_OF_WEEK), (mToday == baseItem.getStartDay()) && mHighlightToday && !mActivity.mScreenshotMode, SharedDateTimeUtil.getJulianDay(calendar));
		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.body_bg, typedValue, true);
		convertView.setBackgroundColor(headerColor);
		final DateDayText text = (DateDayText) convertView.findViewById(R.id.agenda_header_text);
		text.setMinimumHeight(mHeaderMinSize);

		if (mFadePastEvents) {
			text.setGrayOutPastDays(true, mColorDisabled);
		}

		// With layout 0 the header text is indented by mHeaderPadding and the moon column removed;
		// other layouts keep a moon image column of that width.
		boolean leftBox = mColorBoxLayout != 0;
		convertView.findViewById(R.id.agenda_header_layout_padding).setPaddingRelative(leftBox ? 0 : mHeaderPadding, 0, 0, 0);

		Drawable moonDrawable = null;
		Drawable sunDrawable = null;
		ImageView moonImage = (ImageView) convertView.findViewById(R.id.agenda_header_moon);

		ViewGroup.LayoutParams params = moonImage.getLayoutParams();
		if (params.width != mHeaderPadding) {
			params.width = mHeaderPadding;
			moonImage.setLayoutParams(params);
		}
		// A dtstart of Long.MAX_VALUE marks the no-due-date group, which gets no moon or
		// daylight-saving icon.
		if (mMoonPhases != null && baseItem.getDtstart() != Long.MAX_VALUE) {
			int julianDay = baseItem.getStartDay();
            MoonPhase phase = MoonPhaseUtil.getPrincipalPhaseForJulianDay(julianDay);
            if (MoonPhaseUtil.isPhaseEnabled(mMoonPhases, phase)) {
                moonDrawable = AppCompatResources.getDrawable(mActivity, MoonPhaseUtil.getDrawableRes(phase));
                if (moonDrawable != null) {
                    // The drawable is mutated before tinting so the tint does not change the
                    // shared state of other uses of the same resource.
                    moonDrawable = moonDrawable.mutate();
					moonDrawable.setTint(MoonPhaseUtil.getTintColor(mActivity));
                }
            }
        }

        if (mShowDaylightSavingTimeChanges && baseItem.getDtstart() != Long.MAX_VALUE) {
			DaylightSavingTimeChange change = DaylightSavingTimeChangeUtil.getChangeForJulianDay(baseItem.getStartDay());
			if (change != null) {
				sunDrawable = DaylightSavingTimeChangeUtil.getTintedDrawable(mActivity,
						change, mDaylightSavingTimeChangeTintColor);
			}
		}

		if(leftBox) {
			// moon phase or dst change symbol
			Drawable resultDrawable = moonDrawable != null ? moonDrawable : sunDrawable;

			// The sun icon moves to the text only when the moon already fills the column; when
			// only one icon exists it goes in the column.
			text.setTrailingIcon(moonDrawable != null ? sunDrawable : null);

			moonImage.setImageDrawable(resultDrawable);
			moonImage.setVisibility(resultDrawable != null ? View.VISIBLE : View.INVISIBLE);
		} else {
			text.setTrailingIcons(moonDrawable, sunDrawable);

			moonImage.setImageDrawable(null);
			moonImage.setVisibility(View.GONE);
		}

		final IconImageView create = (IconImageView) convertView.findViewById(R.id.agenda_header_create);
		if (mUse24DpCreateIcon) {
			create.setImageResource(R.drawable.ic_add_24dp);
		} else {
			create.setImageResource(R.drawable.ic_add_18dp);
		}
		create.setMinimumHeight(mHeaderMinSize);
		// The create button passes the item's fake begin; all-day items turn their UTC-midnight
		// begin into local midnight by subtracting the zone offset, e.g. at UTC+2 the begin moves
		// back 7,200,000 ms, and the no-due-date group passes -1.
		create.setOnClickListener(view -> {
			if(mMainActivity != null) {
				long beginMillis = baseItem.getFakeBegin();

				if(baseItem.isAllDay()){
					beginMillis = begin - TimeZone.getDefault().getOffset(begin);
				}

				if(baseItem.getDtstart() == Long.MAX_VALUE){
					beginMillis = -1;
				}

				mMainActivity.createEvent(beginMillis,
						mMainActivity.getSelectedPosition() == 6, null);
			}
		});

		ImageView weatherImage = (ImageView) convertView.findViewById(R.id.agenda_header_weather_icon);

		// Weather shows outside the popup only for today through seven days ahead and only when
		// both current and daily weather are present.
		if(!mUsedForNotificationPopup && baseItem.getStartDay() >= mToday && baseItem.getStartDay() <= mToday + 7 && mCurrentWeather != null && mWeather != null && weatherImage != null){
			int resource = 0;
			boolean isToday = baseItem.getStartDay() == mToday;

			if(isToday){
				if(mCurrentWeather != null && mCurrentWeather.getCondition() != null && mCurrentWeather.getTemp() != null){
					weatherImage.setVisibility(View.VISIBLE);
					// Screenshot mode draws a fixed clear-day icon in place of real conditions.
					if(mActivity.mScreenshotMode){
						resource = R.drawable.ic_weather_clear_day_18dp;
					} else if(mUse24dpWeatherIcons){
						resource = WeatherUtil.getWeatherVectorResource24dp(mCurrentWeather.getCondition(), false);
					}else{
						resource = WeatherUtil.getWeatherVectorResource18dp(mCurrentWeather.getCondition(), false);
					}
				} else {
					weatherImage.setVisibility(View.GONE);
				}
			} else {
				// Later days index mWeather by days from today, so entries 1 to 7 are read.
				Weather tmpWeather = mWeather[baseItem.getStartDay() - mToday];

				if(tmpWeather != null && tmpWeather.getCondition() != null && tmpWeather.getMinTemp() != null && tmpWeather.getMaxTemp() != null) {
					weatherImage.setVisibility(View.VISIBLE);
					if (mActivity.mScreenshotMode) {
						resource = R.drawable.ic_weather_clear_day_18dp;
					} else if (mUse24dpWeatherIcons) {
						resource = WeatherUtil.getWeatherVectorResource24dp(tmpWeather.getCondition(), true);
					} else {
						resource = WeatherUtil.getWeatherVectorResource18dp(tmpWeather.getCondition(), true);
					}
				} else {
					weatherImage.setVisibility(View.GONE);
				}
			}

			weatherImage.setMinimumHeight(mHeaderMinSize);
			// resource stays 0 when weather data is incomplete; the view is hidden then and keeps
			// its old image.
			if(resource != 0) {
				weatherImage.setImageResource(resource);
			}
		} else {
			if (weatherImage != null) {
				weatherImage.setVisibility(View.GONE);
			}
		}

		String headerTitle;
        String headerSubtitle = "";

        // Date sorts (-1, 0, 1) show a date title with weekday subtitle, an optional week number
        // and a clickable header; the other sorts show priority, initial or collection name and
        // clear listeners left on recycled headers.
        switch (mSort) {
            case -1:
            case 0:
            case 1:
                if(baseItem.getDtstart() == Long.MAX_VALUE){
					headerTitle = mActivity.getString(R.string.no_due_date);
				} else {
					if (mShowLunarDates) {
						ULocale uLocale = LunarDateTimeUtil.getULocale(mActivity);
						android.icu.util.Calendar tmpCalendar = android.icu.util.Calendar.getInstance(uLocale);
						tmpCalendar.setTimeInMillis(begin);
						headerTitle = SharedDateTimeUtil.formatMonthDay(mActivity, begin,
								baseItem.isAllDay() ? TimeZone.getTimeZone("UTC") :
										(baseItem.getFakeTimes() ? TimeZone.getTimeZone(baseItem.getTimeZone()) : TimeZone.getDefault()),
                            mCurrentYear, false);

						// The lunar year is added only when it differs from the current lunar
						// year.
						if (tmpCalendar.get(android.icu.util.Calendar.YEAR) != LunarDateTimeUtil.getCurrentLunarYear(mActivity)) {
							headerTitle += " | " + LunarDateTimeUtil.formatMonthDayYear(mActivity, tmpCalendar);
						} else {
							headerTitle += " | " + LunarDateTimeUtil.formatMonthDay(mActivity, tmpCalendar, tmpCalendar.get(android.icu.util.Calendar.YEAR), false, -1);
						}
					} else {
						headerTitle = SharedDateTimeUtil.formatMonthDay(mActivity, begin,
								baseItem.isAllDay() ? TimeZone.getTimeZone("UTC") :
										(baseItem.getFakeTimes() ? TimeZone.getTimeZone(baseItem.getTimeZone()) : TimeZone.getDefault()),
								mCurrentYear, false);
					}
					headerSubtitle = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
				}

				// Week numbers appear only without lunar dates, with the setting on, and for dated
				// groups.
				if (mShowLunarDates || !Settings.Agenda.getAgendaShowWeekNumber(mActivity)
						|| baseItem.getDtstart() == Long.MAX_VALUE) {
					if (headerSubtitle != null) {
						text.setText(headerTitle, headerSubtitle, mToday == baseItem.getStartDay(),
								(mToday > baseItem.getStartDay()));
					}
				} else {
					mCalendarWeek.setTimeInMillis(begin);
					String weekNumber = mActivity.getString(R.string.agenda_weeknumber_short_format, mCalendarWeek.get(Calendar.WEEK_OF_YEAR));

					text.setText(headerTitle, headerSubtitle, weekNumber, (mToday == baseItem.getStartDay()), (mToday > baseItem.getStartDay()));
				}

                // Outside action mode a tap shows the header's day through changeNavigation(3,
                // true), first restoring the favorite bar height from its temporary value when it
                // is 1; inside action mode it marks all items of that day.
                viewGroup.getChildAt(0).setOnClickListener(view -> {
                    if (mActionMode == null) {
                        if (mMainActivity != null){
							if(begin != Long.MAX_VALUE){
                                if (Settings.Ui.getFavoriteBarHeight(mActivity) == 1) {
                                    Settings.Ui.setFavoriteBarHeight(mActivity, SettingsHelper.UI.getTmpFavoriteBarHeight(mActivity));
                                }

                                long beginMillis = begin;
                                if (baseItem.isAllDay()) {
                                    beginMillis = begin - TimeZone.getDefault().getOffset(begin);
                                }

								mMainActivity.setShownTime(beginMillis, false);
								mMainActivity.changeNavigation(3, true);
                            }
                        }
                    } else {
                        if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)){
                            if(begin != Long.MAX_VALUE) {
                                long beginMillis = begin;
                                if (baseItem.isAllDay()) {
                                    beginMillis = begin - TimeZone.getDefault().getOffset(begin);
                                }
                                // Selects from local midnight to one millisecond before the next
                                // midnight; adding DAY_OF_YEAR keeps wall-clock midnight, so 23-
                                // and 25-hour days keep their real length.
                                Calendar start = Calendar.getInstance();
                                start.setTimeInMillis(beginMillis);
                                SharedDateTimeUtil.setToMidnight(start);
                                long startMs = start.getTimeInMillis();
                                start.add(Calendar.DAY_OF_YEAR, 1);
                                long endMs = start.getTimeInMillis() - 1;

                                markDateRange(startMs, endMs, true);
                            }else{
                                // The no-due-date group has a single begin value, so the range
                                // collapses to it.
                                markDateRange(begin, begin, true);
                            }
                        }else if(!StoreUtil.hideNotActivatedProFeatures()) {
                            DialogActivity.open(mActivity, -1, GoProDialogFragment.class, GoProDialogFragment.createBundle(4, ProFeatureSet.FEATURE_SET_MULTI_SELECT));
                        }
                    }
                });

                create.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 5:
                headerTitle = mActivity.getString(EventUtil.getPriorityString(((Task) baseItem).getPriority()));

                text.setText(headerTitle, headerSubtitle, false);
                text.setOnClickListener(null);
                viewGroup.getChildAt(0).setOnClickListener(null);
                create.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                // Header text is the first character of the title upper-cased in the default
                // locale, empty for untitled items.
                headerTitle = TextUtils.isEmpty(baseItem.getTitle()) ? "" : baseItem.getTitle().toUpperCase(Locale.getDefault()).substring(0,1);

                text.setText(headerTitle, headerSubtitle, false);
                text.setOnClickListener(null);
                viewGroup.getChildAt(0).setOnClickListener(null);
                create.setVisibility(View.GONE);
                break;
			case 6:
				headerTitle = baseItem.getCollectionName();

				text.setText(headerTitle, headerSubtitle, false);
				text.setOnClickListener(null);
				viewGroup.getChildAt(0).setOnClickListener(null);
				create.setVisibility(View.GONE);
				break;
            default:
                throw new IllegalStateException("Invalid sort order");
        }
		return convertView;
	}

	/**
	 * The given list becomes the selection itself, not a copy, so later changes, including the
	 * clear in onDestroyActionMode, show in the caller's list.
	 */
	public void startActionMode(ArrayList selectedEventIds) {
		mSelectedIds = selectedEventIds;
		mActivity.startSupportActionMode(this);
		updateViews();
	}

	public ArrayList getSelectedIds() { return mSelectedIds; }

	public boolean isActionModeActive() {
		return mActionMode != null;
	}

    /**
     * True when more than one id was selected at the moment a top-level item was added; subtasks
     * added afterwards by modifySubTasks don't count, so a single parent with its subtasks still
     * allows edit and multi-copy.
     */
    private boolean mSelectedIdsContainsMoreThanOneParentItem;

	/**
	 * Toggles one id. A subtask is not deselected while its parent is selected. Deselecting a
	 * parent also drops its subtasks, and the scan stops at the first task after that run, which
	 * relies on subtasks directly following their parent. A non-task entry with the given id
	 * removes the id directly.
	 */
	public void itemSelected(final String id) {
		if (mSelectedIds.contains(id)) {
			boolean taskParentItemRemoved = false;
			for (BaseItem item : (List<BaseItem>) mEventList) {
				if (item instanceof Task) {
					if (((Task) item).getId().equals(id)) {
                        String parentId = ((Task) item).getParentTaskId();
						// A subtask stays selected while its parent is; for a top-level task
						// getParentTaskId is null, contains(null) is false, and the id is removed.
						if (!mSelectedIds.contains(parentId)) {
							mSelectedIds.remove(id);
						}
                    } else {
						if (((Task) item).getParentTaskId() != null && ((Task) item).getParentTaskId().equals(id)) {
							mSelectedIds.remove(item.getId());
							taskParentItemRemoved = true;
						} else {
							if (taskParentItemRemoved) {
								break;
							}
						}
					}
                } else {
					if (item.getId().equals(id)) {
						mSelectedIds.remove(id);
					}
                }
			}
		} else {
			// Adding goes through the feature check in tryToAddItem; with feature 4 active the
			// task's unselected subtasks are added too.
			tryToAddItem(id);
			mSelectedIdsContainsMoreThanOneParentItem = mSelectedIds.size() > 1;

			if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                modifySubTasks(id, true);
            }
		}

		// The first selection starts action mode, and onCreateActionMode stores the mode;
		// invalidate then reruns onPrepareActionMode to refresh the menu.
		if (mActionMode == null) {
			mActivity.startSupportActionMode(this);
		}
		updateViews();

		if(mActionMode != null){
			mActionMode.invalidate();
		}
	}

    /**
     * Walks the whole list for direct children of the given parent; only one level of subtasks is
     * handled.
     */
    private void modifySubTasks(String id, boolean add) {
        // add or remove the sub tasks of the given parent task
        for (BaseItem item : (List<BaseItem>) mEventList) {
            if (item instanceof Task) {
                boolean hasTaskId = mSelectedIds.contains(item.getId());

                // (!hasTaskId) == add picks unselected children when adding and selected ones when
                // removing, so no id is added twice.
                if ((!hasTaskId) == add && ((Task) item).getParentTaskId() != null && ((Task) item).getParentTaskId().equals(id)) {
					if (add) {
						tryToAddItem(item.getId());
					} else {
						mSelectedIds.remove(item.getId());
					}
                }
            }
        }
    }

	/**
	 * Replaces both weather sources and rebinds; getHeaderView reads entries 1 to 7 of the array
	 * for the days after today.
	 */
	public void updateWeather(Weather currentWeather, Weather[] tenDayWeather) {
		mCurrentWeather = currentWeather;
		mWeather = tenDayWeather;
		this.notifyDataSetChanged();
	}

	/**
	 * Without feature 4 only the first id may be added; any further one opens the upgrade dialog
	 * unless such features are hidden, and is dropped either way.
	 */
	public void tryToAddItem(String id) {
		if(!ProUtil.isFeatureEnabled(mActivity, mActivity, 4) && !mSelectedIds.isEmpty()) {
			if (!StoreUtil.hideNotActivatedProFeatures()) {
				DialogActivity.open(mActivity, -1, GoProDialogFragment.class, GoProDialogFragment.createBundle(4, ProFeatureSet.FEATURE_SET_MULTI_SELECT));
			}
		}else{
			mSelectedIds.add(id);
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		// The tag lets other code recognise this adapter's action mode.
		mode.setTag("action_mode_agenda");
        mActivity.getMenuInflater().inflate(R.menu.fragment_agenda_am, menu);
		mode.setSubtitle("");
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Rebinds every row so alpha and checked states follow the selection.
		notifyDataSetChanged();
		final int selectedSize = mSelectedIds.size();
		// An empty selection finishes the mode, but the menu is still configured below.
		if(selectedSize == 0){
			mode.finish();
		}else {
			// Edit and multi-copy are offered for one item or for a single top-level item with its
			// subtasks.
			menu.findItem(R.id.agenda_edit).setVisible(selectedSize == 1 || !mSelectedIdsContainsMoreThanOneParentItem);
			menu.findItem(R.id.agenda_copy_multi).setVisible(selectedSize == 1 || !mSelectedIdsContainsMoreThanOneParentItem);
		}
		boolean multiSelectProEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);
		if (multiSelectProEnabled) {
			menu.findItem(R.id.agenda_copy_multi).setTitle(R.string.copy_multi_event);
		} else if (StoreUtil.hideNotActivatedProFeatures()){
			menu.findItem(R.id.agenda_copy_multi).setVisible(false);
		} else {
			menu.findItem(R.id.agenda_copy_multi).setTitle(R.string.copy_multi_event_pro);
		}

		menu.findItem(R.id.agenda_mark_date_range).setVisible(ProUtil.isFeatureEnabled(mActivity, mActivity, 4));
		boolean onlyEvents = true;
		boolean onlyTasks = true;
		// stays true only if every selected item is a subtask of a Microsoft synced task
		boolean onlyMsSyncSubTasks = true;

		boolean addCategoriesAvailableForAll = true;

		// Classifies the selection from the adapter's items: transfer needs only events, or only
		// tasks that are not all isMsSyncTask subtasks; add-categories needs every selected item
		// to be a sync item.
		for (int pos = 0; pos < getCount(); pos++) {
			BaseItem baseItem = getItem(pos);
			if (baseItem != null && baseItem.getId() != null
					&& mSelectedIds.contains(baseItem.getId())) {
				if (!baseItem.isMsSyncItem()) {
					addCategoriesAvailableForAll = false;
				}
				if (baseItem instanceof Event) {
					onlyTasks = false;
					onlyMsSyncSubTasks = false;
				} else if (baseItem instanceof Task) {
					if (!baseItem.isMsSyncTask() || ((Task) baseItem).getParentTaskId() == null) {
						onlyMsSyncSubTasks = false;
					}
					onlyEvents = false;
				} else {
					onlyEvents = false;
					onlyTasks = false;
					onlyMsSyncSubTasks = false;
				}
			}
		}

		menu.findItem(R.id.agenda_transfer_to_calendar).setVisible(onlyEvents || (onlyTasks && !onlyMsSyncSubTasks))
				.setTitle(onlyEvents ? R.string.transfer_to_calendar : R.string.transfer_to_tasks_list);

		menu.findItem(R.id.agenda_add_categories)
				.setVisible(mSelectedIds != null && !mSelectedIds.isEmpty() && addCategoriesAvailableForAll);
		// Print is visible unless inactive features are hidden; its title depends on feature 7.
		MenuItem printItem = menu.findItem(R.id.agenda_print);
		boolean isPrintEnabled = ProUtil.isFeatureEnabled(mActivity, mActivity, 7);
		printItem.setTitle(isPrintEnabled ? R.string.print : R.string.print_pro);
		printItem.setVisible(!StoreUtil.hideNotActivatedProFeatures());

		// Cancel appears only for exactly one selected event; the loop titles it from the first
		// selected event found, uncancel when it is already cancelled.
		MenuItem cancelEventItem = menu.findItem(R.id.agenda_cancel_event).setVisible(onlyEvents && selectedSize == 1 && !StoreUtil.hideNotActivatedProFeatures());
		int counter = 0;
		while (counter < getCount()) {
			BaseItem baseItem = getItem(counter);
			if (baseItem instanceof Event && mSelectedIds.contains(baseItem.getId())) {
				if(((Event) baseItem).getEventCancelled()){
					cancelEventItem.setTitle(R.string.uncancel_event);
				} else {
					if (multiSelectProEnabled) {
						cancelEventItem.setTitle(R.string.cancel_event);
					} else {
						cancelEventItem.setTitle(R.string.cancel_event_pro);
					}
				}
				break;
			}
			counter++;
		}

		// The mode title shows the selection size as a plural count.
		mode.setTitle(mActivity.getResources().getQuantityString(R.plurals.event_number, selectedSize, selectedSize));
		return true;
	}

	/**
	 * Prints for the date currently shown in MainActivity and calls onPrintFinish when done.
	 */
	private void actionItemPrint(ArrayList events) {
		long time = mMainActivity.getShownTimeSelected().getTimeInMillis();
		PrintAgendaDialogFragment.showDialog(mActivity, time, events, this::onPrintFinish);
	}

	private void actionItemCopy(ArrayList selected) {
		// multipleCopy is decided before subtasks are added, so one task with subtasks still
		// counts as a single copy.
		boolean multipleCopy = selected.size() > 1;
		EventUtil.addSubTasksCorrectlyToList(selected, mActivity);
		mMainActivity.copyEvents((BaseItem[]) selected.toArray(new BaseItem[selected.size()]), multipleCopy, false);
	}

	private void actionItemMultiCopy(ArrayList selected) {
		EventUtil.addSubTasksCorrectlyToList(selected, mActivity);
		mMainActivity.copyEventToMultipleDays((BaseItem[]) selected.toArray(new BaseItem[selected.size()]));
	}

	/**
	 * Collects selected items in adapter order, counting instances that are not multi-day
	 * duplicates and recurring events among them; selectedExceptionsContainSyncedEvents ends true
	 * only if each counted recurring event has a sync id, and stays true when there is none.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		ArrayList<BaseItem> selected = new ArrayList<>();
		int selectedRealInstances = 0;
		int selectedRecurringEvents = 0;
		boolean selectedExceptionsContainSyncedEvents = true;

		for (int pos = 0; pos < getCount(); pos++) {
			BaseItem baseItem = getItem(pos);
			if (baseItem != null && mSelectedIds.contains(baseItem.getId())) {
				selected.add(baseItem);
				if (!baseItem.isMultiDayDuplicate()) {
					selectedRealInstances++;
					if (baseItem instanceof Event && baseItem.getRrule() != null) {
						selectedRecurringEvents++;
						if (selectedExceptionsContainSyncedEvents && ((Event) baseItem).getSyncId() != null) {
							selectedExceptionsContainSyncedEvents = true;
						} else {
							selectedExceptionsContainSyncedEvents = false;
						}
					}
				}
			}
		}

		// Returns without acting when none of the selected ids is in the current list.
		if (selected.isEmpty()) {
            return true;
        }

        final int id = item.getItemId();

        // Edit acts on the first selected item in list order.
        if (id == R.id.agenda_edit) {
            mMainActivity.editEvent(selected.get(0));
            return true;
        } else if (id == R.id.agenda_share) {
			mMainActivity.shareEvents(selected.toArray(new BaseItem[selected.size()]), selectedRealInstances);
			return true;
        } else if (id == R.id.agenda_delete) {
            mMainActivity.deleteEvents(selected.toArray(new BaseItem[selected.size()]), selectedRecurringEvents, selectedExceptionsContainSyncedEvents);
            return true;
        } else if (id == R.id.agenda_move_to) {
            mMainActivity.moveEventsTo(selected.toArray(new BaseItem[selected.size()]), false, true);
            return true;
        } else if (id == R.id.agenda_move_by) {
            mMainActivity.moveEventsBy(selected.toArray(new BaseItem[selected.size()]), selectedRealInstances, true);
            return true;
        } else if (id == R.id.agenda_copy) {
			actionItemCopy(selected);
            return true;
        } else if (id == R.id.agenda_copy_multi) {
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                actionItemMultiCopy(selected);
            } else {
                mActivity.startActivityForResult(GoProActivity.getIntent(mActivity, ProFeaturesBusinessFeaturesKt.getProFeature_Multiselect()), 0);
            }
            return true;
        } else if (id == R.id.agenda_mark_date_range) {
            // The range runs from the first to the last selected item in list order.
            mMainActivity.selectDateRange(selected.get(0), selected.get(selected.size() - 1));
            return true;
        } else if (id == R.id.agenda_transfer_to_calendar) {
            if (!selected.isEmpty()) {
				EventUtil.addSubTasksCorrectlyToList(selected, mActivity);
				mMainActivity.transferToAnotherCollection(selected.toArray(new BaseItem[0]), false);
            }
            return true;
        } else if (id == R.id.agenda_print) {
			actionItemPrint(selected);
            return true;
        } else if (id == R.id.agenda_cancel_event) {
            if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                mMainActivity.cancelOrUncancelEvent(selected.get(0));
            }else{
                mActivity.startActivityForResult(GoProActivity.getIntent(mActivity,
						ProFeaturesBusinessFeaturesKt.getProFeature_CancelAndReschedule()), 0);
            }
			return true;
        } else if (id == R.id.agenda_change_color) {
			mMainActivity.changeColorOfEvents(selected.toArray(new BaseItem[0]));
			return true;
		} else if (id == R.id.agenda_add_categories) {
			mMainActivity.addCategoriesToItems(selected.toArray(new BaseItem[0]));
		}
		return true;
    }

    /**
     * Clears the selection and rebinds so dimmed and checked rows return to normal.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mSelectedIds.clear();
        mActionMode = null;
        updateViews();
        notifyDataSetChanged();
    }

    /**
     * Refreshes visible rows in place, mapping each child to its adapter position by adding the
     * first visible position; rows whose item is null, such as loader rows, are skipped.
     */
    protected void updateViews() {
		int topPosition = mListView.getFirstVisiblePosition();
		int listChildCount = mListView.getListChildCount();
		for (int row = 0; row < listChildCount; row++) {
			View listItemView = mListView.getListChildAt(row);
			View eventItem = listItemView.findViewById(R.id.agenda_item);
			BaseItem baseItem = getItem(row + topPosition);

			if (eventItem != null && baseItem != null) {
				String id = baseItem.getId();
				boolean isCanModify = baseItem.isCanModify();
				if (isActionModeActive() && !isCanModify && !mUsedForNotificationPopup) {
					eventItem.setAlpha(0.3f);
				} else {
					eventItem.setAlpha(1f);
				}

				boolean selected = mSelectedIds.contains(id);
				eventItem.setActivated(selected);

				final ColoredBox box = (ColoredBox) eventItem.findViewById(R.id.agenda_item_timebox);

				if (id.equals(box.getItemId())) {
					if (selected != box.isChecked()) {
						box.toggleChecked();
					}
				} else {
					box.setItemId(id);
					box.setChecked(selected);
				}

			}
		}
	}

	/**
	 * Toggles every item whose begin lies in [start, end]: if all are already selected they are
	 * deselected along with their subtasks, otherwise the missing modifiable ones are added. Both
	 * loops stop at the first begin after end, relying on the list being sorted by begin.
	 */
	public void markDateRange(long start, long end, boolean multiSelect){
		if(mActionMode != null){
            boolean disableItems = false;
            if (multiSelect) {
                for (BaseItem item : (List<BaseItem>) mEventList) {
                    // In the no-due-date group, where start is Long.MAX_VALUE, subtasks are left
                    // out, so only their parents are toggled.
                    if (item.getBegin() >= start && item.getBegin() <= end &&
						    !(start == Long.MAX_VALUE && item instanceof Task && ((Task) item).getParentTaskId() != null)) {
                        if (!mSelectedIds.contains(item.getId())) {
                            disableItems = false;
                            break;
                        }
                        // Example: items A and B in range with only A selected: the scan meets B
                        // unselected and stops with false, so B is added; a second call finds both
                        // selected and removes both.
                        disableItems = true;
                    }

                    if (item.getBegin() > end) {
                        break;
                    }
                }
            }

            for (BaseItem item : (List<BaseItem>) mEventList) {
                if (item.getBegin() >= start && item.getBegin() <= end &&
					    !(start == Long.MAX_VALUE && item instanceof Task && ((Task) item).getParentTaskId() != null)) {
                    if(disableItems){
                        mSelectedIds.remove(item.getId());
						modifySubTasks(item.getId(), false);
                    }else if(!mSelectedIds.contains(item.getId()) && item.isCanModify()) {
						tryToAddItem(item.getId());
                        mSelectedIdsContainsMoreThanOneParentItem = mSelectedIds.size() > 1;
                    }
                }

                if (item.getBegin() > end) {
                    break;
                }
            }
            updateViews();
            mActionMode.invalidate();
        }
    }

	public void setShowEmptyDays(boolean showEmptyDays) {
		mShowEmptyDays = showEmptyDays;
	}

	/**
	 * Acts only with Ctrl held during action mode; each enabled shortcut returns true even when
	 * its action is skipped, such as E with several items or V and R without feature 4, so the key
	 * is consumed.
	 */
	public boolean handleShortcuts(final int direction, KeyEvent event) {
		if(event.isCtrlPressed() && isActionModeActive()) {

			final ArrayList<BaseItem> selected = new ArrayList<>();
			int selectedRecurringEvents = 0;
			boolean selectedExceptionsContainSyncedEvents = true;

			for (int pos = 0; pos < getCount(); pos++) {
				BaseItem baseItem = getItem(pos);
				if (baseItem != null && mSelectedIds.contains(baseItem.getId())) {
					selected.add(baseItem);
					if (!baseItem.isMultiDayDuplicate() && baseItem instanceof Event) {
						if (baseItem.getRrule() != null) {
							selectedRecurringEvents++;
							if (selectedExceptionsContainSyncedEvents && ((Event) baseItem).getSyncId() != null) {
								selectedExceptionsContainSyncedEvents = true;
							} else {
								selectedExceptionsContainSyncedEvents = false;
							}
						}
					}
				}
			}

			if (direction == KeyEvent.KEYCODE_E && Settings.KeyboardShortcuts.getKeyboardShortcutEdit(mActivity)) {
				if(selected.size() == 1){
					mMainActivity.editEvent(selected.get(0));
				}
				return true;
			}

			if (direction == KeyEvent.KEYCODE_P && Settings.KeyboardShortcuts.getKeyboardShortcutPrint(mActivity)) {
				actionItemPrint(selected);
				return true;
			}

			if (direction == KeyEvent.KEYCODE_M && Settings.KeyboardShortcuts.getKeyboardShortcutMoveTo(mActivity)) {
				mMainActivity.moveEventsTo(selected.toArray(new BaseItem[selected.size()]), false, true);
				return true;
			}

			if (direction == KeyEvent.KEYCODE_C && Settings.KeyboardShortcuts.getKeyboardShortcutCopy(mActivity)) {
				actionItemCopy(selected);
				return true;
			}

			if (direction == KeyEvent.KEYCODE_V && Settings.KeyboardShortcuts.getKeyboardShortcutMultiCopy(mActivity)) {
				if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)){
					actionItemMultiCopy(selected);
				}
				return true;
			}

			if (direction == KeyEvent.KEYCODE_D && Settings.KeyboardShortcuts.getKeyboardShortcutDelete(mActivity)) {
				mMainActivity.deleteEvents(selected.toArray(new BaseItem[selected.size()]), selectedRecurringEvents, selectedExceptionsContainSyncedEvents);
				return true;
			}

			if (direction == KeyEvent.KEYCODE_R && Settings.KeyboardShortcuts.getKeyboardShortcutMarkDateRange(mActivity)) {
				if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)){
					mMainActivity.selectDateRange(selected.get(0), selected.get(selected.size() - 1));
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Priority: a colorized-day entry for the Julian day, then today's highlight, then per-weekday
	 * colors when day colorizing is on, else the theme body background. The map is looked up with
	 * a boxed Integer day, so its keys must be Integer.
	 */
	private int getColorForDay(int dayOfWeek, boolean today, int day) {
		int color;
		TypedValue typedValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(R.attr.body_bg, typedValue, true);

		if (mShowColorizedDays && mColorizedDays != null && mColorizedDays.containsKey(day)) {
			return (int) mColorizedDays.get(day);
		} else if(today) {
			return SettingsHelper.Themecolor.getTodayColor(mActivity);
		} else if (mThemeColorizeDays) {
			switch (dayOfWeek) {
				case Calendar.SUNDAY:
					color =  SettingsHelper.Themecolor.getSundayColor(mActivity);
					break;
				case  Calendar.MONDAY:
					color =  SettingsHelper.Themecolor.getMondayColor(mActivity);
					break;
				case Calendar.TUESDAY:
					color =  SettingsHelper.Themecolor.getTuesdayColor(mActivity);
					break;
				case  Calendar.WEDNESDAY:
					color =  SettingsHelper.Themecolor.getWednesdayColor(mActivity);
					break;
				case  Calendar.THURSDAY:
					color =  SettingsHelper.Themecolor.getThursdayColor(mActivity);
					break;
				case  Calendar.FRIDAY:
					color =  SettingsHelper.Themecolor.getFridayColor(mActivity);
					break;
				case Calendar.SATURDAY:
					color =  SettingsHelper.Themecolor.getSaturdayColor(mActivity);
					break;
				default:
					color = ContextCompat.getColor(mActivity, typedValue.resourceId);
					break;
			}
		} else {
			color = ContextCompat.getColor(mActivity, typedValue.resourceId);
		}
		return color;
	}

	/**
	 * Ignores the result and resumes the content fragment so it reloads after printing.
	 */
	public void onPrintFinish(Bundle args, boolean success) {
		if (mMainActivity != null && mMainActivity.mContentFragment != null) {
			mMainActivity.mContentFragment.onResume();
		}
	}

	protected void timeBoxClicked(BaseItem baseItem, ColoredBox box){
		selectItem(baseItem, box);
	}

	/**
	 * A box already in error state swallows clicks; an item that can't be modified puts the box
	 * into that state and shows a snackbar, except in the notification popup, where any item may
	 * be selected.
	 */
	protected void selectItem(BaseItem baseItem, ColoredBox box) {
		if (box.hasError()) {
			return;
		}

		if (baseItem.isCanModify() || mUsedForNotificationPopup) {
			itemSelected(baseItem.getId());
		} else {
			box.setError();
			if (mActivity != null) {
				SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.event_cant_be_edited), 0);
			}
		}
	}

	/**
	 * Returning false leaves the touch to the box's click handling; subclasses can override this
	 * to intercept touches.
	 */
	protected boolean timeBoxTouched(View view, MotionEvent motionEvent) {
		return false;
	}

}
