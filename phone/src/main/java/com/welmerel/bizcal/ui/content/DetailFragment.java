/*
 * Shows one calendar item (event, task or birthday) in full detail: header colours, title,
 * subtasks, times and recurrence, description, location and the reminder, priority, attendee and
 * contact cards. The item arrives as JSON in the fragment arguments or saved state, and fillView
 * renders it. While resumed, the fragment listens to the activity's loader and asks for a window
 * of days around the item. onLoadComplete finds the fresh copy of the item, through setItem, and
 * renders it again. updateLinks turns web, mail and phone text into spans and returns them as
 * action strings. updateIcons and initButton turn those strings into dial, mail, web and map
 * buttons, using a bit mask built in updateIcons.
 */
package com.welmerel.bizcal.ui.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.android.calendar.EventRecurrenceFormatter;
import com.android.calendarcommon2.EventRecurrence;
import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.GoProDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.ProFeatureSet;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.TaskCheckbox;
import com.welmerel.bizcal.view.component.AttendeeCard;
import com.welmerel.bizcal.view.component.LinkedContactCard;
import com.welmerel.bizcal.view.component.PriorityCard;
import com.welmerel.bizcal.view.component.ReminderCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use the {@link DetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DetailFragment extends BaseContentFragment implements EventLoader2.LoadCompleteListener {
	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so arguments and saved
	 * state are read the same way.
	 */
	private static final String ARG_EVENT_ID = "arg_event_id";
	private static final String ARG_POSITION = "arg_position";
	private static final String ARG_EXPAND_DESCRIPTION = "arg_expanded_description";
	private static final String ARG_ORIGIN_IS_BIRTHDAY_FRAGMENT = "arg_origin_is_birthday_fragment";

	private MainActivity mActivity;

	@BindView(R.id.sv_detail_root) ScrollView mScrollView;

	private LinearLayout mHeader;
	private TextView mCalendarText;

	@BindView(R.id.tv_detail_title) TextView mTitleText;
	@BindView(R.id.ll_detail_subtasks) LinearLayout mSubtaskContainer;
	@BindView(R.id.fl_detail_subtask_new) FrameLayout mSubtaskNewContainer;
	@BindView(R.id.edt_detail_subtask_new) EditText mSubtaskNewEdit;
	@BindView(R.id.ib_detail_subtask_new_add) ImageButton mSubtaskNewButton;
	@BindView(R.id.cb_detail_state) TaskCheckbox mStateCheckbox;
	@BindView(R.id.tv_detail_time) TextView mTimeText;
	@BindView(R.id.tv_detail_time_original) TextView mTimeOriginalText;
	@BindView(R.id.tv_detail_time_addition) TextView mTimeAdditionText;
	@BindView(R.id.tv_detail_description) TextView mDescriptionText;
	@BindView(R.id.ib_detail_expand_description) ImageButton mExpandButton;

	@BindView(R.id.ll_detail_card_address) View mLocationCard;
	@BindView(R.id.tv_detail_address) TextView mLocationText;
	@BindView(R.id.iib_detail_address_dial) IconImageButton mLocationDialButton;
	@BindView(R.id.iib_detail_address_email) IconImageButton mLocationEmailButton;
	@BindView(R.id.iib_detail_address_map) IconImageButton mLocationMapButton;
	@BindView(R.id.iib_detail_address_web) IconImageButton mLocationWebButton;

	@BindView(R.id.cv_detail_media) CardView mDescriptionActionsCard;
	@BindView(R.id.v_description_actions_divider1) View mDescriptionActionsDivider1;
	@BindView(R.id.v_description_actions_divider2) View mDescriptionActionsDivider2;
	@BindView(R.id.itv_detail_actions_description_dial) IconTextView mDescriptionDialButton;
	@BindView(R.id.itv_detail_actions_description_email) IconTextView mDescriptionEmailButton;
	@BindView(R.id.itv_detail_actions_description_web) IconTextView mDescriptionWebButton;

	@BindView(R.id.lcc_detail) LinkedContactCard mLinkedContactCard;
	@BindView(R.id.rc_detail) ReminderCard mReminderCard;
	@BindView(R.id.pc_detail) PriorityCard mPriorityCard;
	@BindView(R.id.ac_detail) AttendeeCard mAttendeeCard;

	/**
	 * mPosition is the item's index in the last list given to onLoadComplete, or -1 when unknown;
	 * it lets a reload check one entry before scanning the whole list.
	 */
	private BaseItem mItem;
	private int mPosition;

	private int mEmoticonSize;
	private int mEmoticonPadding;

	private Drawable mExpandIcon, mCollapseIcon;
	private boolean mExpanded;
	/**
	 * mShowCurrentAge comes from the origin flag set in newInstance and changes the last argument
	 * fillTimes passes for birthdays.
	 */
	private boolean mShowEmoticon;
	private boolean mShowCurrentAge;
	private boolean mEnableCollapse;
	private boolean mAdjustTextColor, mAlwaysBlackTextColor;
	private boolean mRightToLeftLayout;

	/**
	 * Phone parsing patterns used by updateLinks and updateIcons. The end-of-number pattern finds
	 * the first character that is not a digit, ',', ';' or '#'. The conference pattern matches
	 * separators and digits such as ",,1234#". The simple-number pattern matches 10 to 25
	 * characters that start with a digit or '(', with an optional '+' in front, such as "0123
	 * 456789". The no-address pattern matches text made only of newlines, dots, commas, '!',
	 * spaces and hyphens.
	 */
	private final Pattern patternEndOfNumber = Pattern.compile("[^;,#0123456789]");
	private final Pattern patternConferenceInfo = Pattern.compile("[,;]+\\d+#?,*\\d*#?");
	private final Pattern patternSimpleNumber = Pattern.compile("\\+?[0-9(]{1}[0-9. ()-]{8,23}[0-9){1}]");
	private final Pattern patternNoAddress = Pattern.compile("[\n.,! \\-]++");

	/**
	 * Action strings (tel:, mailto:, http...) found in the description during the current
	 * fillView; each fillView replaces it, and it feeds the description action card.
	 */
	private ArrayList<String> actionsForCard;


	/**
	 * The item is stored as a Gson JSON string rather than as an object, and onCreate reads it
	 * back the same way.
	 */
	public static DetailFragment newInstance(BaseItem event, int position, boolean comingFromBirthdayFragment) {
		Bundle args = new Bundle();
		args.putString(ARG_EVENT_ID, Util.getGson().toJson(event));
		args.putInt(ARG_POSITION, position);
		args.putBoolean(ARG_ORIGIN_IS_BIRTHDAY_FRAGMENT, comingFromBirthdayFragment);

		DetailFragment fragment = new DetailFragment();
		fragment.setArguments(args);
		return fragment;
	}


	public DetailFragment() {
		// Required empty public constructor
	}

	/**
	 * Renders the new item at once and then asks for a fresh load around its start day. For start
	 * day 1000 this requests days 986 to 1014 and 993 to 1007. The reload only happens once
	 * mActivity is set in onCreate.
	 */
	public void setShownEvent(BaseItem item, int position) {
		mItem = item;
		fillView(mItem);
		mPosition = position;
		int start = item.getStartDay();
		if(mActivity != null) {
			mActivity.loadEvents(start - 14, start + 14, start - 7, start + 7, null, false);
		}
	}

	public BaseItem getShownEvent() {
		return mItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is cast to MainActivity, so this fragment only works inside it; every later
		// step uses mActivity for settings, the toolbar and loading.
		mActivity = ( MainActivity ) getActivity();
		mRightToLeftLayout = Build.VERSION.SDK_INT >= 17 && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		mEnableCollapse = Settings.Detail.getCollapseDescription(mActivity);
		mExpandIcon = Util.getThemeDrawable(mActivity, ContextCompat.getDrawable(mActivity, R.drawable.pic_event_detail_description_expand));
		mCollapseIcon = Util.getThemeDrawable(mActivity, ContextCompat.getDrawable(mActivity, R.drawable.pic_event_detail_description_collapse));
		mShowEmoticon = Settings.UiEmoticons.getEmoticonsEnabled(mActivity);
		if(mShowEmoticon) {
			// Emoticon size and padding are only read when emoticons are enabled; otherwise they
			// stay 0.
			mEmoticonSize = (int) getResources().getDimension(R.dimen.emoticon_size_small);
			mEmoticonPadding = (int) getResources().getDimension(R.dimen.emoticon_padding);
		}

		// On a fresh start the description starts collapsed. After recreation the item, position,
		// expand state and origin flag all come from the state written in onSaveInstanceState.
		if(savedInstanceState == null) {
			Bundle args = getArguments();
			mItem = Util.getGson().fromJson(args.getString(ARG_EVENT_ID), BaseItem.class);
			mPosition = args.getInt(ARG_POSITION);
			mShowCurrentAge = args.getBoolean(ARG_ORIGIN_IS_BIRTHDAY_FRAGMENT);
			mExpanded = false;
		}
		else {
			mItem = Util.getGson().fromJson(savedInstanceState.getString(ARG_EVENT_ID), BaseItem.class);
			mPosition = savedInstanceState.getInt(ARG_POSITION);
			mExpanded = savedInstanceState.getBoolean(ARG_EXPAND_DESCRIPTION);
			mShowCurrentAge = savedInstanceState.getBoolean(ARG_ORIGIN_IS_BIRTHDAY_FRAGMENT);
		}
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View result = inflater.inflate(R.layout.fragment_detail, container, false);
		ButterKnife.bind(this, result);
		// Text colour setting 1 means adjust to the item's colour and 2 means always black. The
		// test mAlwaysBlackTextColor || (mAdjustTextColor && !text-is-white) is repeated in
		// onCreateView, onPrepareOptionsMenu and fillView to choose black over white.
		mAdjustTextColor = Settings.Ui.getTextColor(mActivity) == 1;
		mAlwaysBlackTextColor = Settings.Ui.getTextColor(mActivity) == 2;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The header and calendar label are looked up by hand and only in portrait, so they
			// stay null in landscape; fillView checks for null before using them.
			mHeader = (LinearLayout) result.findViewById(R.id.ll_detail_header);
			mCalendarText = (TextView) result.findViewById(R.id.tv_detail_calendar);

			if (mRightToLeftLayout) {
				mHeader.setTextDirection(View.TEXT_DIRECTION_RTL);
				mCalendarText.setTextDirection(View.TEXT_DIRECTION_RTL);
				mTitleText.setTextDirection(View.TEXT_DIRECTION_RTL);
				mDescriptionText.setTextDirection(View.TEXT_DIRECTION_RTL);
				mLocationText.setTextDirection(View.TEXT_DIRECTION_RTL);
			}

			// in portrait the header is colored, so text colors must be adjusted
			if(mAlwaysBlackTextColor || (mAdjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
				mCalendarText.setTextColor(0xFF000000);
				mTitleText.setTextColor(0xFF000000);
				mTitleText.setLinkTextColor(0xFF000000);

				if(mItem != null && mStateCheckbox != null && mItem instanceof Task) {
					mStateCheckbox.setPlainColor(0xFF000000);
				}
			}
			else {
				mCalendarText.setTextColor(0xFFFFFFFF);
				mTitleText.setTextColor(0xFFFFFFFF);
				mTitleText.setLinkTextColor(0xFFFFFFFF);

				if(mItem != null && mStateCheckbox != null && mItem instanceof Task) {
					mStateCheckbox.setPlainColor(0xFFFFFFFF);
				}
			}

			// Font settings are percentages applied to the inflated size in pixels; a 16 px label
			// at setting 125 becomes 16 * 125 / 100 = 20 px. Because the current size is
			// multiplied, this must run only once per freshly inflated view.
			mCalendarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCalendarText.getTextSize() * Settings.UiFontsize.getFontEventCalendar(mActivity) / 100f);
		}
		else {
			if (mRightToLeftLayout) {
				mTitleText.setTextDirection(View.TEXT_DIRECTION_RTL);
				mDescriptionText.setTextDirection(View.TEXT_DIRECTION_RTL);
				mLocationText.setTextDirection(View.TEXT_DIRECTION_RTL);
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// In landscape there is no coloured header, so the toolbar carries the item's
				// colour and title, and gets elevation and a matching title colour here.
				mActivity.getToolbar().setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
			}
			if(mAlwaysBlackTextColor || (mAdjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
				mActivity.getToolbar().setTitleTextColor(0xFF000000);
			}
			else {
				mActivity.getToolbar().setTitleTextColor(0xFFFFFFFF);
			}
		}

		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleText.getTextSize() * Settings.UiFontsize.getFontEventTitle(mActivity) / 100f);
		mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeText.getTextSize() * Settings.UiFontsize.getFontEventDate(mActivity) / 100f);
		mTimeOriginalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeOriginalText.getTextSize() * Settings.UiFontsize.getFontEventZoneRepeat(mActivity) / 100f);
		mTimeAdditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTimeAdditionText.getTextSize() * Settings.UiFontsize.getFontEventZoneRepeat(mActivity) / 100f);
		mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescriptionText.getTextSize() * Settings.UiFontsize.getFontEventDescription(mActivity) / 100f);
		mLocationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLocationText.getTextSize() * Settings.UiFontsize.getFontEventLocation(mActivity) / 100f);

		mDescriptionText.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "RobotoSlab-Regular.ttf"));

		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first render waits until the activity is created, because fillView uses mActivity's
		// toolbar and theme.
		fillView(mItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered before the load request, so the result reaches
		// onLoadComplete; onPause removes it again.
		mActivity.addLoaderListener(this);
		int start = mItem.getStartDay();
		mActivity.loadEvents(start - 14, start + 14, start - 7, start + 7, null, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A task shown as moved to today is put back before leaving; setItem undoes the same state
		// when a fresh copy arrives.
		if(mItem instanceof Task && ((Task) mItem).isMovedToToday()) {
			((Task) mItem).moveBackToToday();
		}
		mActivity.removeLoaderListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ARG_EVENT_ID, Util.getGson().toJson(mItem));
		outState.putInt(ARG_POSITION, mPosition);
		outState.putBoolean(ARG_EXPAND_DESCRIPTION, mExpanded);
		outState.putBoolean(ARG_ORIGIN_IS_BIRTHDAY_FRAGMENT, mShowCurrentAge);
	}

	@Override
	public int getFragmentPosition() {
		// Returns -1, like showFavoriteBar below.
		return -1;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_detail, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Edit and delete show for writable items and for all birthdays. Move needs a writable
		// item that is either a task or an event with a sync id. Copy is offered for everything
		// except birthdays.
		boolean isWritable = mItem != null && mItem.isCanModify();
		boolean isLinked = ((mItem instanceof Event && ((Event) mItem).getSyncId() != null) || mItem instanceof Task);
		menu.findItem(R.id.action_menu_detail_edit).setVisible(isWritable || mItem instanceof Birthday);
		menu.findItem(R.id.action_menu_detail_share).setVisible(mItem != null);
		menu.findItem(R.id.action_menu_detail_delete).setVisible(isWritable || mItem instanceof Birthday);
		menu.findItem(R.id.action_menu_detail_move_to).setVisible(isWritable && isLinked);
		menu.findItem(R.id.action_menu_detail_move_by).setVisible(isWritable && isLinked);
		menu.findItem(R.id.action_menu_detail_copy).setVisible(mItem != null && !(mItem instanceof Birthday));
		menu.findItem(R.id.action_menu_detail_copy_multiple).setVisible(mItem != null && !(mItem instanceof Birthday));

		// The multi-copy entry stays visible with the pro title when the feature is enabled.
		// Otherwise it is hidden if the store hides inactive pro features, or labelled as a pro
		// feature.
		if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
			menu.findItem(R.id.action_menu_detail_copy_multiple).setTitle(R.string.pro_word);
		}
		else if(StoreUtil.hideNotActivatedProFeatures()) {
			menu.findItem(R.id.action_menu_detail_copy_multiple).setVisible(false);
		}
		else {
			menu.findItem(R.id.action_menu_detail_copy_multiple).setTitle(R.string.pro_feature);
		}

		if(mAlwaysBlackTextColor || (mAdjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
			// Icons are tinted black under the same condition as the header text, so they stay
			// readable on a light item colour.
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_edit).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_share).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_delete).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_move_to).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_move_by).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_copy).getIcon(), 0xFF000000);
			Util.colorizeDrawable(menu.findItem(R.id.action_menu_detail_copy_multiple).getIcon(), 0xFF000000);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		String category = this.getClass().getSimpleName();

		switch (item.getItemId()) {
			case R.id.action_menu_detail_edit:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "edit event", null, 1L);
				mActivity.editEvent(mItem);
				break;
			case R.id.action_menu_detail_delete:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "delete event", null, 1L);
				// The second argument is 1 only for events that have a recurrence rule; the third
				// is true only for events that have a sync id.
				mActivity.deleteEvents(new BaseItem[]{mItem}, mItem instanceof Event && mItem.getRrule() != null ? 1 : 0, mItem instanceof Event && ((Event) mItem).getSyncId() != null);
				break;
			case R.id.action_menu_detail_move_to:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "move event to", null, 1L);
				mActivity.moveEventsTo(new BaseItem[]{mItem});
				break;
			case R.id.action_menu_detail_move_by:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "move event by", null, 1L);
				mActivity.moveEventsBy(new BaseItem[]{mItem}, 1);
				break;
			case R.id.action_menu_detail_copy:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "copy event", null, 1L);
				mActivity.copyEvents(new BaseItem[]{mItem}, false);
				break;
			case R.id.action_menu_detail_copy_multiple:
				if(ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
					((BizCalApplication)mActivity.getApplication()).sendEvent(category, "multi copy event", null, 1L);

					// A multi-day event is split into one item per day. A task with subtasks is
					// sent with the parent first; two subtasks give an array of length 3. In every
					// other case the item is sent alone.
					if(mItem instanceof Event && mItem.getEndDay() != mItem.getStartDay()) {
						mActivity.copyEventToMultipleDays(EventUtil.getSeparateEventsFromOneMultiDayEvent(mActivity, (Event) mItem));
					}
					else if(mItem instanceof Task && ((Task) mItem).isHasSubTasks()) {
						ArrayList<Task> subTasks = ((Task) mItem).getSubTasks(mActivity);
						if(subTasks.size() > 0) {
							BaseItem[] newItems = new BaseItem[subTasks.size() + 1];
							newItems[0] = mItem;
							for(int i = 1; i< newItems.length; i++) {
								newItems[i] = subTasks.get(i -1);
							}
							mActivity.copyEventToMultipleDays(newItems);
						}
						else {
							mActivity.copyEventToMultipleDays(new BaseItem[]{mItem});
						}
					}
					else {
						mActivity.copyEventToMultipleDays(new BaseItem[]{mItem});
					}
				}
				else {
					// Without the feature, a pro dialog opens instead of copying.
					Bundle b = GoProDialogFragment.createBundle(4,
							ProFeatureSet.FEATURE_SET_MULTI_SELECT,
							mActivity.getClass().getName());
					DialogActivity.open(mActivity, 0, GoProDialogFragment.class, b, "");
				}
				break;
			case R.id.action_menu_detail_share:
				((BizCalApplication)mActivity.getApplication()).sendEvent(category, "share event", null, 1L);
				mActivity.shareEvents(new BaseItem[]{mItem}, 1);
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}

		return returnValue;
	}

	@Override
	public boolean showMainMenu() {
		return false;
	}

	@Override
	public boolean showUpIndicator() {
		return true;
	}

	@Override
	public int showFavoriteBar() {
		return -1;
	}

	@Override
	public void updateShownTime(boolean moveTo) {

	}

	@Override
	public void onLoadComplete(List<BaseItem> items, boolean successful, String syncId) {
		// The item is matched in three steps, each stopping at the first hit. First the cached
		// position is checked, then all entries are scanned, then events are searched for one
		// whose original id equals the shown id. A recurring item also needs the same start day,
		// so that the same occurrence is picked. A null list or no match leaves the view
		// unchanged.
		if(items != null) {
			String id = mItem.getItemId();
			int day = mItem.getStartDay();

			if(mPosition != -1 && mPosition < items.size()) {
				BaseItem item = items.get(mPosition);
				if(item.getItemId().equals(id) && (item.getRrule() == null || item.getStartDay() == day)) {
					setItem(item);
					return;
				}
			}

			// The cached position was stale, so it is reset and set again only by a match in the
			// scan.
			mPosition = -1;
			for (int i = 0; i < items.size(); i++) {
				BaseItem item = items.get(i);
				if(item.getItemId().equals(id) && (item.getRrule() == null || item.getStartDay() == day)) {
					mPosition = i;
					setItem(item);
					return;
				}
			}

			// otherwise try to find an event whose originalId equals the id of the shown item
			if(id != null) {
				// The day must still match here, so only the occurrence on the shown day replaces
				// the item.
				for (int i = 0; i < items.size(); i++) {
					BaseItem item = items.get(i);
					if(item instanceof Event && TextUtils.equals(((Event) item).getOriginalId(), id) && item.getStartDay() == day) {
						mPosition = i;
						setItem(item);
						return;
					}
				}
			}
		}
	}

	private void setItem(BaseItem item) {
		if (item != null) {
			mItem = item;

			// Fresh data may carry the moved-to-today state, so the values from before the move
			// are restored before rendering.
			if (mItem instanceof Task && ((Task) mItem).isMovedToToday()) {
				((Task)mItem).restoreValuesBeforeMoveToToday();
			}

			fillView(mItem);
		}
		// The menu is refreshed even for a null item, because edit, move and delete visibility
		// depend on the current item.
		mActivity.invalidateOptionsMenu();
	}

	@SuppressLint("NewApi")
	private void fillView(BaseItem item) {
		// The toolbar gets the item's colour and a text colour chosen by the shared black-or-white
		// rule.
		if(mAlwaysBlackTextColor || (mAdjustTextColor && !mItem.getTextColorOnColoredBgIsWhite())) {
			mActivity.setToolbarColor(item.getColor(), 0xFF000000);
		}
		else {
			mActivity.setToolbarColor(item.getColor(), 0xFFFFFFFF);
		}

		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			TypedValue typed_value = new TypedValue();
			mActivity.getTheme().resolveAttribute(R.attr.bc_low_contrast_text_color, typed_value, true);
			mScrollView.setBackgroundColor(getResources().getColor(typed_value.resourceId));
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(mCalendarText != null) {
				mCalendarText.setText(item.getCollectionName());
			}
			if(mHeader != null) {
				mHeader.setBackgroundColor(item.getColor());
			}
		}
		else {
			mActivity.getToolbar().setTitle(item.getCollectionName());
		}

		// Reset before the fill steps, because fillDescription appends the description's actions
		// to this list.
		actionsForCard = new ArrayList<>();

		mTitleText.setText(item.getTitle());
		if(!(item instanceof Birthday)) {
			// Linkify title
			Linkify.addLinks(mTitleText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			updateLinks(mTitleText);
		}

		if(item instanceof Task) {
			mStateCheckbox.setVisibility(View.VISIBLE);
			mStateCheckbox.setChecked(((Task) item).isStatus());
            mStateCheckbox.setPriority(((Task) item).getPriority());
        } else {
            mStateCheckbox.setVisibility(View.GONE);
        }

		fillSubtasks(item);
		fillTimes(item);
		fillDescription(item);
		fillLocationCard(item);

		// The description action card is only updated when the setting allows it and actions were
		// found; otherwise it keeps its previous state.
		if(Settings.Detail.getShowActionButtons(mActivity) && actionsForCard.size() > 0) {
			updateIcons(actionsForCard, true);
		}

        // A task with dtstart Long.MAX_VALUE has no date, as subtasks created in onSubtaskAddClick
        // do, so it gets no reminder card.
        if(item instanceof Task && item.getDtstart() == Long.MAX_VALUE) {
            mReminderCard.setVisibility(View.GONE);
        }
        else {
            mReminderCard.setItem(this, item, false);
            mReminderCard.setVisibility(View.VISIBLE);
        }

		if(item instanceof Event) {
			mPriorityCard.setVisibility(View.GONE);
			mAttendeeCard.setEvent(this, (Event) item, false);
		}
		else if(item instanceof Task) {
			mPriorityCard.setItem((Task) item, false);
			mAttendeeCard.setVisibility(View.GONE);
		}
		else {
			mPriorityCard.setVisibility(View.GONE);
			mAttendeeCard.setVisibility(View.GONE);
		}

        // When this pro feature is off, subtasks, the new-subtask row and priority are hidden,
        // after the type-based choices above.
        if(!ProUtil.isFeatureEnabled(mActivity, mActivity, 2)) {
            mSubtaskContainer.setVisibility(View.GONE);
            mSubtaskNewContainer.setVisibility(View.GONE);
            mPriorityCard.setVisibility(View.GONE);
        }

		mLinkedContactCard.setItem(item);

		int emoticonId = 0;
		// Event emoticons depend on the emoticon setting; task emoticons are read whatever the
		// setting. An id of 0 clears any drawable from an earlier render.
		if(mShowEmoticon && item instanceof Event) {
			emoticonId = ((Event) item).getEmoticon();
		}
		else if(item instanceof Task) {
			emoticonId = ((Task) item).getEmoticon();
		}
		if(emoticonId != 0) {
			Drawable emoticon = ContextCompat.getDrawable(mActivity, emoticonId);
			emoticon.setBounds(0, 0, mEmoticonSize, mEmoticonSize);
			mTitleText.setCompoundDrawablesRelative(emoticon, null, null, null);
			mTitleText.setCompoundDrawablePadding(mEmoticonPadding);
		}
		else {
			mTitleText.setCompoundDrawables(null, null, null, null);
		}
	}

	@OnCheckedChanged(R.id.cb_detail_state)
	public void onTaskStateChange(CompoundButton buttonView, boolean isChecked) {
		(( Task )mItem).saveStatus(mActivity, isChecked);
	}

	private void fillSubtasks(BaseItem item) {
		// Only top-level tasks (no parent id) list subtasks and offer the new-subtask row;
		// subtasks themselves and other items clear the list.
		if(item instanceof Task && ((Task) item).getParentTaskId() == null) {
			ArrayList<Task> subTasks = ((Task) item).getSubTasks(mActivity);

			mSubtaskContainer.setVisibility(View.VISIBLE);

			// Existing rows are reused. Surplus rows are removed from the front, then the
			// remaining rows are refilled in order, then rows are inflated for the rest. With 5
			// rows and 3 subtasks, 2 are removed and 3 refilled. With 2 rows and 4 subtasks, 2 are
			// refilled and 2 inflated.
			mSubtaskContainer.removeViews(0, Math.max(mSubtaskContainer.getChildCount() - subTasks.size(), 0));

			// first update all existing views
			for(int i = 0; i< Math.min(mSubtaskContainer.getChildCount(), subTasks.size()); i++) {
				final View v = mSubtaskContainer.getChildAt(i);

				fillSubtask(subTasks.get(i), v);
			}
			// then add new views if necessary and update them afterwards
			for(int i = Math.min(mSubtaskContainer.getChildCount(), subTasks.size()); i< subTasks.size(); i++) {
				View v;
				// New rows get extra start padding only in right-to-left layouts.
				v = mActivity.getLayoutInflater().inflate(R.layout.list_item_detail_subtask, mSubtaskContainer, false);

                // indent subtask list
                if(mRightToLeftLayout) {
                    float indent = getResources().getDimension(R.dimen.subtask_indent);
				    v.setPaddingRelative(((int) indent), 0, 0, 0);
                }

				fillSubtask(subTasks.get(i), v);
				mSubtaskContainer.addView(v);
			}

			mSubtaskNewContainer.setVisibility(View.VISIBLE);

			// The Enter key acts like the add button. The listener is set again on each refill,
			// replacing the previous one.
			mSubtaskNewEdit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean returnValue = false;
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						onSubtaskAddClick(mSubtaskNewButton);
						returnValue = true;
					}
					return returnValue;
				}
			});
		}
		else {
			mSubtaskContainer.setVisibility(View.GONE);
			mSubtaskContainer.removeAllViews();
			mSubtaskNewContainer.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.ib_detail_subtask_new_add)
	public void onSubtaskAddClick(View v) {
		// An empty input does nothing. The new subtask inherits the parent's id and collection and
		// has no date (Long.MAX_VALUE), all-day in UTC.
		if(mSubtaskNewEdit.getText().length() != 0) {
			Task subTask = new Task();
			subTask.setParentTaskId(mItem.getItemId());
			subTask.setCollectionId(mItem.getCollectionId());
			subTask.setTitle(mSubtaskNewEdit.getText().toString());
			subTask.setDtstart(Long.MAX_VALUE);
			subTask.setAllDay(true);
			subTask.setTimeZone("UTC");
			subTask.setLocation("");
			subTask.setDescription("");
			((Task) mItem).getSubTasks().add(subTask);
			// The subtask is added to the parent's in-memory list and the list is redrawn before
			// saving, so the row shows at once.
			mSubtaskNewEdit.setText("");
			fillSubtasks(mItem);
			subTask.save(mActivity, 0, null);
		}
	}

	@SuppressLint("NewApi")
	private void fillSubtask(final Task subtask, View v) {
		final TaskCheckbox cbState = (TaskCheckbox) v.findViewById(R.id.cb_list_item_detail_subtask_state);
		cbState.setChecked(subtask.isStatus());
		// The click toggles from the subtask's stored status rather than the checkbox state, saves
		// it, then updates the box to match.
		cbState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = !subtask.isStatus();
				subtask.saveStatus(mActivity, isChecked);
				cbState.setChecked(isChecked);
			}
		});
        cbState.setPriority(subtask.getPriority());
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_list_item_detail_subtask_title);
		tvTitle.setText(subtask.getTitle());
		if(mRightToLeftLayout) {
			tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
		}

		// Tapping the row opens the subtask in its own detail view through the activity.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showEvent(subtask, 0, true);
			}
		});
	}

	private void fillTimes(BaseItem item) {
		// When the home time zone setting is on and differs from the device zone at the item's
		// begin, a timed item already in the home zone is shown only in that zone, with no second
		// line.
		if(item.getTimeZone() != null && Settings.Time.getUseHomeTimeZone(mActivity) &&
				TimeZone.getTimeZone(Settings.Time.getHomeTimeZone(mActivity)).getOffset(item.getBegin()) != TimeZone.getDefault().getOffset(item.getBegin()) &&
				TimeZone.getTimeZone(item.getTimeZone()).getOffset(item.getBegin()) == TimeZone.getTimeZone(Settings.Time.getHomeTimeZone(mActivity)).getOffset(item.getBegin()) && !item.isAllDay()) {
			mTimeText.setText(DateTimeUtil.getTimeText(mActivity, item, false, true, -1, true));
			mTimeOriginalText.setVisibility(View.GONE);
		}
		else {
			// Birthdays with a known year pass that year, and -1 otherwise. The last argument is
			// false only for birthdays opened from the birthday list.
			int year = -1;
			if(item instanceof Birthday && ((Birthday) item).isWithYear()) {
				year = ((Birthday) item).year;
			}

			mTimeText.setText(DateTimeUtil.getTimeText(mActivity, item, true, true, year, !(item instanceof Birthday) || !mShowCurrentAge));

			if(item.getTimeZone() != null) {
				// A second line with the time in the item's own zone appears for timed items whose
				// zone offset at the begin differs from the device zone.
				if(TimeZone.getTimeZone(item.getTimeZone()).getOffset(item.getBegin()) != TimeZone.getDefault().getOffset(item.getBegin()) && !item.isAllDay()) {
					mTimeOriginalText.setVisibility(View.VISIBLE);
					mTimeOriginalText.setText(DateTimeUtil.getTimeText(mActivity, item, false, false, -1, true));
				}
				else {
					mTimeOriginalText.setVisibility(View.GONE);
				}
			}
			else {
				mTimeOriginalText.setVisibility(View.GONE);
			}
		}


		// The rule string is parsed into an EventRecurrence for the formatter. When it has no
		// start date, dtstart is used in the item's zone or, without one, the default zone.
		if(!TextUtils.isEmpty(item.getRrule())) {
			EventRecurrence mRecurrence = new EventRecurrence();
			mRecurrence.parse(item.getRrule());

			if(mRecurrence.startDate == null) {
				final Time time;
				if(item.getTimeZone() != null) {
					time = new Time(item.getTimeZone());
				}
				else {
					time = new Time();
				}
				time.set(item.getDtstart());
				mRecurrence.setStartDate(time);
			}

			String aText = EventRecurrenceFormatter.getRepeatString(mActivity, getResources(), mRecurrence, true, item.getTimeZone());
			// Tasks that repeat from the completion date get a short suffix after the repeat text.
			if(item instanceof Task && ((Task) item).isUseCompletionDate()) {
				aText = aText.concat(" ".concat(getString(R.string.use_completion_date_short)));
			}
			mTimeAdditionText.setText(aText);
			mTimeAdditionText.setVisibility(View.VISIBLE);
		}
		else {
			mTimeAdditionText.setVisibility(View.GONE);
		}
	}

	private void fillDescription(BaseItem item) {
		String description = item.getDescription();
		if(description != null && !description.isEmpty()) {
			mExpandButton.setImageDrawable(mExpanded ? mCollapseIcon : mExpandIcon);
			mDescriptionText.setVisibility(View.VISIBLE);
			// Collapsing limits the text to 5 lines; otherwise the limit is 999.
			mDescriptionText.setMaxLines(mEnableCollapse && !mExpanded ? 5 : 999);

			mDescriptionText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The expand button is decided after layout because it needs the line count.
					// It shows when collapse is enabled and the text is expanded, has more than 5
					// lines, or is ellipsized on its last or second-to-last line; otherwise it is
					// hidden. This listener is added on every call.
					Layout layout = mDescriptionText.getLayout();
					if (!mEnableCollapse) {
						mExpandButton.setVisibility(View.GONE);
					} else if (mExpanded || layout.getLineCount() > 5) {
						mExpandButton.setVisibility(View.VISIBLE);
					} else {
						if ((layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) ||
								(layout.getLineCount() > 1 && layout.getEllipsisCount(layout.getLineCount() - 2) > 0)) {
							mExpandButton.setVisibility(View.VISIBLE);
						} else {
							mExpandButton.setVisibility(View.GONE);
						}
					}
				}
			});

			// The description is rendered from HTML, made clickable, and then passed to
			// updateLinks. Its actions are appended to actionsForCard for the card built in
			// fillView.
			mDescriptionText.setText(Util.fromHtmlDescription(description, true, mDescriptionText.getPaint(), mActivity));
			mDescriptionText.setClickable(true);
			mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());

			actionsForCard.addAll(updateLinks(mDescriptionText));
		}
		else {
            mExpandButton.setVisibility(View.GONE);
			mDescriptionText.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.ib_detail_expand_description)
	public void onDescriptionExpandClick(View view) {
		// The toggle only works while the button is visible, then the description is rendered
		// again with the new state.
		if(mExpandButton.getVisibility() == View.VISIBLE) {
			mExpanded = !mExpanded;
			fillDescription(mItem);
		}
	}

	private void fillLocationCard(BaseItem item) {
		if(item.getLocation() != null && !item.getLocation().isEmpty()) {
			mLocationCard.setVisibility(View.VISIBLE);

			mLocationText.setText(item.getLocation());
			// The location is linkified and its actions go straight to the location card buttons
			// (forCard false).
			Linkify.addLinks(mLocationText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

			ArrayList<String> actions = updateLinks(mLocationText);
			updateIcons(actions, false);
		}
		else {
			mLocationCard.setVisibility(View.GONE);
		}
	}

	@OnClick({R.id.iib_detail_address_map, R.id.tv_detail_address})
	public void showLocation(View view) {
		// Falls back to a toast when no app can handle the maps intent, so startActivity is not
		// called without a handler.
		Intent intent = IntentUtil.getIntentMaps(mItem.getLocation());
		if (intent.resolveActivity(mActivity.getPackageManager()) != null)
			startActivity(intent);
		else
			Toast.makeText(mActivity, getString(R.string.no_map_app), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 42 is the one initButton passes when it opens the list picker. The chosen
		// entry is read from "title" and the button type from an integer string extra, then they
		// go to executeAction.
		if(requestCode == 42) {
			if(resultCode == Activity.RESULT_OK) {
				int buttonType = Integer.valueOf(data.getStringExtra("untouched_value_1"));
				String action = data.getStringExtra("title");
				executeAction(action, buttonType);
			}
		}
        else if(mReminderCard.onActivityResult_2(requestCode, resultCode, data)) {

        }
        else if(mAttendeeCard.onActivityResult_2(requestCode, resultCode, data)) {

        }
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ArrayList<String> updateLinks(TextView tv) {
		// Returns the spans' action strings in text order. It may add tel: spans and replace phone
		// spans with conference spans that dial the number plus its trailing info.
		boolean callable = Util.canMakePhoneCalls(mActivity);
		ArrayList<String> actions = new ArrayList<>();

		final Spannable text = ((Spannable) tv.getText());

		// Spans that existed before this method, such as from Linkify or HTML; they decide which
		// found numbers are new and whether a movement method is needed.
		URLSpan[] oldUrlSpans = text.getSpans(0, text.length(), URLSpan.class);

		if(callable) {
			// add own URLSpans for phone numbers which were not linked before
			// (numbers overlapping an existing span are skipped)
			Matcher m = patternSimpleNumber.matcher(text.toString());
			// A number found by the simple pattern is skipped when any earlier span overlaps or
			// touches it, since both bounds are compared inclusively. Otherwise its normalized
			// text becomes a new tel: span.
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				boolean relevantSpanExists = false;
				for (URLSpan span : oldUrlSpans) {
					int spanStart = text.getSpanStart(span);
					int spanEnd = text.getSpanEnd(span);
					// A number is skipped when an existing span overlaps or contains it.
					if(spanStart <= end && spanEnd >= start) {
						relevantSpanExists = true;
						break;
					}
				}
				if(!relevantSpanExists) {
					String foundNumber = Util.normalizeNumber(text.toString().substring(m.start(), m.end()));
					URLSpan number = new URLSpan("tel:" + foundNumber);
					text.setSpan(number, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);

		// A movement method is only added when the text had no links before and has some now;
		// otherwise one is assumed to be already there.
		if(oldUrlSpans.length == 0 && urlSpans.length > 0) {
			Util.addLinkMovementMethod(tv);
		}

		// Spans are sorted by start so that endOfLastSpan can drop spans inside a conference span
		// that was just widened.
		Arrays.sort(urlSpans, new Comparator<URLSpan>() {
			@Override
			public int compare(URLSpan urlSpan, URLSpan t1) {
				return text.getSpanStart(urlSpan) > text.getSpanStart(t1) ? 1 : -1;
			}
		});

		List<URLSpan> spans = new ArrayList<>(Arrays.asList(urlSpans));
		// End offset of the last conference span built; 0 until one exists.
		int endOfLastSpan = 0;
		for (Iterator<URLSpan> i = spans.iterator(); i.hasNext();) {
			URLSpan urlSpan = i.next();
			int start = text.getSpanStart(urlSpan);
			int end = text.getSpanEnd(urlSpan);

			if(start < endOfLastSpan) {
				// remove span overlapping the preceding conference-call span
				text.removeSpan(urlSpan);
				i.remove();
				continue;
			}

			// Phone spans are checked for conference info only when the device can make calls;
			// other spans add their URL unchanged.
			final String spanUrl = urlSpan.getURL();
			if(spanUrl.contains("tel:") && callable) {
				// check whether conference-call info follows the number
				String stringAfterSpan = text.toString().substring(end);
				// Takes the text after the number up to the first character that is not a digit,
				// ',', ';' or '#', or to the end of the text.
				Matcher matcherPhone = patternEndOfNumber.matcher(stringAfterSpan);
				int posEndOfNumber = matcherPhone.find() ? matcherPhone.start() : -1;
				final String stringUntilEndOfNumber;

				if(posEndOfNumber != -1) {
					stringUntilEndOfNumber = stringAfterSpan.substring(0, posEndOfNumber);
				}
				else {
					stringUntilEndOfNumber = stringAfterSpan;
				}

				// Only a full match counts. After a number, ",,1234# rest" gives ",,1234#", which
				// matches, so the clickable range grows by 7 characters and the action becomes the
				// tel: URL plus ",,1234#".
				Matcher matcherConferenceInfo = patternConferenceInfo.matcher(stringUntilEndOfNumber);

				if (matcherConferenceInfo.matches()) {
					text.removeSpan(urlSpan);
					if(posEndOfNumber != -1) {
						endOfLastSpan = end + posEndOfNumber;
					}
					else {
						endOfLastSpan = text.length();
					}

					final String conferenceInfo = stringUntilEndOfNumber;
					// A ClickableSpan replaces the URLSpan so that a tap dials the number together
					// with its conference digits.
					ClickableSpan newSpan = new ClickableSpan() {
						@Override
						public void onClick(View v) {
							dialNumber(spanUrl.concat(conferenceInfo));
						}
					};
					text.setSpan(newSpan, start, endOfLastSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					actions.add(spanUrl.concat(stringUntilEndOfNumber));
				} else {
					actions.add(spanUrl);
				}
			}
			else {
				actions.add(spanUrl);
			}
		}

		return actions;
	}

	private void dialNumber(String number) {
		boolean conferenceInfoInNumber = false;
		// The scheme is removed, so both action strings and picker entries without "tel:" are
		// accepted. Any ',' or ';' marks conference digits.
		number = number.replace("tel:", "");

		if (number.contains(",") || number.contains(";")) {
			conferenceInfoInNumber = true;
		}

		// For manufacturers whose name contains "samsung", a VIEW intent with a special scheme is
		// tried first, and the number is copied without a toast. If starting it throws, a normal
		// dial intent is used and the copy is announced.
		if (Build.MANUFACTURER.contains("samsung")) {
			Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel-action-no-chooser:" + number));
			try {
				startActivity(callIntent);
				if (conferenceInfoInNumber) {
					copyNumberToClipboard(number, false);
				}
			} catch (Exception e) {
				Intent callIntent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
				startActivity(callIntent2);
				if (conferenceInfoInNumber) {
					copyNumberToClipboard(number, true);
				}
			}
		} else {
			// The number is URI-encoded, so ',', ';' and '#' survive in the dial URI. It is also
			// copied to the clipboard with a toast unless the device is on the conference-capable
			// list.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
			startActivity(callIntent);
			if (conferenceInfoInNumber && !conferenceNumbersAreWorking()) {
				copyNumberToClipboard(number, true);
			}
		}
	}

	/**
	 * Devices assumed to dial conference digits themselves: any HTC or Sony device, or a Nexus
	 * model on API 23 or higher.
	 */
	private boolean conferenceNumbersAreWorking() {
		return Build.MANUFACTURER.contains("HTC") || Build.MANUFACTURER.contains("Sony")
				|| (Build.MODEL.contains("Nexus") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}

	private void copyNumberToClipboard(String number, boolean withToast) {
		// The number is stored as plain text with a conference label, so the user can paste the
		// digits that the dialer may drop.
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(getString(R.string.conference_number), number);
		clipboard.setPrimaryClip(clip);

		if(withToast) {
			Toast.makeText(mActivity, getString(R.string.copy_number_)
					, Toast.LENGTH_SHORT).show();
		}
	}

	private void updateIcons(ArrayList<String> actions, boolean forCard) {
		// The mask uses bit 1 for map, 2 for dial, 4 for mail and 8 for web. Dial counts only when
		// the device can call; otherwise tel: actions are ignored.
		ArrayList<String> numbersList = new ArrayList<>(2);
		ArrayList<String> addressesList = new ArrayList<>(1);
		ArrayList<String> adressesEmailList = new ArrayList<>(1);

		int footPrint = 0;
		boolean callable = Util.canMakePhoneCalls(mActivity);

		for (String action : actions) {
			if (action.startsWith("tel:") && callable) {
				numbersList.add(action);

				// Numbers count for the dial bit only if the action is longer than 9 characters,
				// meaning more than 5 after "tel:". "tel:112" is kept in the list but does not set
				// the bit.
				if(action.length() > 9) {
					footPrint = footPrint | 2;
				}
			}
			else if (action.startsWith("mailto:")) {
				adressesEmailList.add(action);
				footPrint = footPrint | 4;
			}
			else if (action.startsWith("http")) {
				addressesList.add(action);
				footPrint = footPrint | 8;
			}
		}

		// Location buttons shrink to this width when several of them share the row.
		int widthSmallButton = Math.round(getResources().getDimension(R.dimen.button_width_small));

		// The map bit is only decided for the location card, so the description card never has bit
		// 1.
		if(!forCard) {
			if(footPrint != 0) {
				// only show the address-button if the string is not empty and does not contain only whitespaces
				// apart from the web links and the phone numbers

				// remove the text of all spans
				Spannable spannableLocation = (Spannable) mLocationText.getText();
				// The text of every clickable span and each "tel:" is removed from the location.
				// If the rest is empty or only punctuation and spaces, such as ", ", there is no
				// address to map.
				ClickableSpan[] allSpans = spannableLocation.getSpans(0, mLocationText.length(), ClickableSpan.class);
				String locationString = spannableLocation.toString();
				String newLocationString = locationString;
				for (ClickableSpan span : allSpans) {
					int start = spannableLocation.getSpanStart(span);
					int end = spannableLocation.getSpanEnd(span);
					if (start == -1 || end == -1) {
						// skip spans which are no longer attached to the text
						continue;
					}

					String spanText = locationString.substring(start, end);
					newLocationString = newLocationString.replace(spanText, "");
				}
				newLocationString = newLocationString.replaceAll("tel:", "");

				Matcher matcher = patternNoAddress.matcher(newLocationString);
				if(newLocationString.length() != 0 && !matcher.matches()) {
					footPrint = footPrint | 1;
				}
				else {
					// prevent that the mapButton remains visible, if the view is refilled
					mLocationMapButton.setVisibility(View.GONE);
				}
			} else {
				// there are no web links or phone numbers, so it is probably a real address
				footPrint = footPrint | 1;
			}

			// Map shows whenever bit 1 is set, and shrinks when any other bit is set; a mask of 3
			// (map and dial) shrinks it.
			if ((footPrint & 1) != 0) {
				mLocationMapButton.setVisibility(View.VISIBLE);

				if (footPrint > 1) {
					ViewGroup.LayoutParams params = mLocationMapButton.getLayoutParams();
					params.width = widthSmallButton;
				}
			}
		}

		initButton(numbersList, 2, footPrint, widthSmallButton, forCard);
		initButton(adressesEmailList, 4, footPrint, widthSmallButton, forCard);
		// When map, dial and mail bits are all set, the web button is not initialized and keeps
		// its current state.
		if((footPrint & 7) != 7) {
			initButton(addressesList, 8, footPrint, widthSmallButton, forCard);
		}

		if(forCard) {
			// For the card, the first divider shows when dial comes with mail or web, and the
			// second when mail and web both show. The card hides when none of bits 2, 4 and 8 is
			// set.
			if ((footPrint & 6) == 6 || (footPrint & 10) == 10) {
				mDescriptionActionsDivider1.setVisibility(View.VISIBLE);
			} else {
				mDescriptionActionsDivider1.setVisibility(View.GONE);
			}

			if ((footPrint & 12) == 12) {
				mDescriptionActionsDivider2.setVisibility(View.VISIBLE);
			}
			else {
				mDescriptionActionsDivider2.setVisibility(View.GONE);
			}

			if ((footPrint & 14) == 0) {
				mDescriptionActionsCard.setVisibility(View.GONE);
			} else {
				mDescriptionActionsCard.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Type 2 dials, 4 opens a chooser for sending mail with "mailto:" removed, and 8 views the URL
	 * in a new task. Any other type does nothing.
	 */
	private void executeAction(String address, int type) {
		switch (type) {
			case 2:
				dialNumber(address);
				break;

			case 4:
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				final String[] email = {address.replaceFirst("mailto:", "")};
				intentEmail.putExtra(Intent.EXTRA_EMAIL, email);
				intentEmail.setType("plain/text");
				startActivity(Intent.createChooser(intentEmail, getString(R.string.send_email)));
				break;

			case 8:
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentWeb);
				break;
		}
	}

	/**
	 * Picks the description-card or location-card button for the type, then shows and wires it
	 * when its bit is in the mask, or hides it otherwise. Any type other than 2, 4 or 8 returns
	 * without changes.
	 */
	private void initButton(final ArrayList<String> addresses, final int type, int footPrint, int widthSmallButton, boolean forCard) {
		final View actualButton;

		if((footPrint & type) == type) {
			switch (type) {
				case 2:
					if(forCard) {
						actualButton = mDescriptionDialButton;
					}
					else {
						actualButton = mLocationDialButton;
					}

					// A different label is used on the card when this action type is the only bit
					// in the mask.
					if(forCard && footPrint == type) {
						mDescriptionDialButton.setText(R.string.dial);
					}
					else {
						mDescriptionDialButton.setText(R.string.button_dial);
					}
					break;

				case 4:
					if(forCard) {
						actualButton = mDescriptionEmailButton;
					}
					else {
						actualButton = mLocationEmailButton;
					}

					if(forCard && footPrint == type) {
						mDescriptionEmailButton.setText(R.string.send_email_short);
					}
					else {
						mDescriptionEmailButton.setText(R.string.send_email);
					}
					break;

				case 8:
					if(forCard) {
						actualButton = mDescriptionWebButton;
					}
					else {
						actualButton = mLocationWebButton;
					}

					if(forCard && footPrint == type) {
						mDescriptionWebButton.setText(R.string.open);
					}
					else {
						mDescriptionWebButton.setText(R.string.browse);
					}
					break;

				default:
					return;
			}

			actualButton.setVisibility(View.VISIBLE);

			// On the location card a button shrinks when the mask is larger than its own bit, so
			// some other bit is set; dial with mask 3 shrinks, web with mask 8 does not.
			if(!forCard && footPrint > type) {
				ViewGroup.LayoutParams params = actualButton.getLayoutParams();
				params.width = widthSmallButton;
			}

			actualButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A single address runs directly. Several open the list picker with request
					// code 42 and the type as a string, which onActivityResult uses to run the
					// chosen entry.
					if (addresses.size() == 1) {
						executeAction(addresses.get(0), type);
					} else {
						String title = null;
						ArrayList<String> adressesClean = new ArrayList<>();

						switch (type) {
							case 2:
								title = getString(R.string.dial);
								for(int i=0; i<addresses.size(); i++) {
									// Dial entries use the same more-than-9-characters rule as the
									// mask and lose "tel:". If only one is left it is dialed
									// without the picker.
									if(addresses.get(i).length() > 9) {
										adressesClean.add(addresses.get(i).replaceFirst("tel:", ""));
									}
								}
								if(adressesClean.size() == 1) {
									executeAction(adressesClean.get(0), type);
									return;
								}
								break;
							case 4:
								title = getString(R.string.send_email_short);
								for(int i=0; i<addresses.size(); i++) {
									adressesClean.add(addresses.get(i).replaceFirst("mailto:", ""));
								}
								break;
							case 8:
								title = getString(R.string.open);
								adressesClean.addAll(addresses);
								break;
						}

						Bundle b = ListPickerDialogFragment.createBundle(title, adressesClean.toArray(new String[adressesClean.size()]));
						DialogActivity.open(DetailFragment.this, 42, ListPickerDialogFragment.class, b, String.valueOf(type));
					}
				}
			});
		}
		else {
			// The button for an absent type is hidden, so a refill does not leave buttons from the
			// previous item.
			switch (type) {
				case 2:
					if(forCard) {
						actualButton = mDescriptionDialButton;
					}
					else {
						actualButton = mLocationDialButton;
					}
					break;
				case 4:
					if(forCard) {
						actualButton = mDescriptionEmailButton;
					}
					else {
						actualButton = mLocationEmailButton;
					}
					break;
				case 8:
					if(forCard) {
						actualButton = mDescriptionWebButton;
					}
					else {
						actualButton = mLocationWebButton;
					}
					break;

				default:
					return;
			}

			actualButton.setVisibility(View.GONE);
		}
	}
}
