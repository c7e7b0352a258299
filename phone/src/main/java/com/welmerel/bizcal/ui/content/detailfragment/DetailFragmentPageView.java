/*
 * Binds the views of one detail page and fills them from a BaseItem. createView binds and then
 * calls fillView, which runs fillViewInternal, and that in turn fills the times, description,
 * location, subtasks and cards. The item stays in mItem so that click handlers, postponing,
 * subtask adding and category results act on what is shown. mBinding being null makes the fill
 * methods return without touching views. Links in the description and location are sorted by
 * scheme prefix into action buttons whose kinds are bit flags OR-ed into a footprint, and that
 * footprint decides which dividers appear. The map card borrows the single map view held by the
 * enclosing DetailFragment.
 */
package com.welmerel.bizcal.ui.content.detailfragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.DetailMapView;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.TaskCheckbox;
import com.welmerel.bizcal.view.component.AttachmentCard;
import com.welmerel.bizcal.view.component.AttendeeCard;
import com.welmerel.bizcal.view.component.CategoryCard;
import com.welmerel.bizcal.view.component.LinkedContactCard;
import com.welmerel.bizcal.view.component.LinkedResourceCard;
import com.welmerel.bizcal.view.component.MapViewCard;
import com.welmerel.bizcal.view.component.PriorityCard;
import com.welmerel.bizcal.view.component.ReminderCard;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The content of one detail page (fragment_detail_page): times (and lunar times), description with its call,
 * mail, web and Skype actions, location card with map/call/mail/web buttons, subtasks of a task
 * (check, open, add), and the reminder, priority, attendee, linked contact, attachment,
 * category and linked resource cards. DetailFragmentPage (one per pager page) and
 * DetailFragment (single page mode) own one each.
 */
public class DetailFragmentPageView {

    /** Action kinds of the address buttons; they travel as text with request code 33. */
    public static final int ACTION_DIAL = 2;
    /**
     * Like ACTION_DIAL, each kind is a distinct power of two, so the fill methods can OR the
     * returned kinds into one footprint and test them with masks.
     */
    public static final int ACTION_EMAIL = 4;
    public static final int ACTION_WEB = 8;
    public static final int ACTION_SKYPE = 16;

    /**
     * Line limit of the collapsed description. fillDescription also uses it to decide whether the
     * expand button appears.
     */
    private static final int COLLAPSED_DESCRIPTION_LINES = 5;

    // Bound by DetailFragmentPageView_ViewBinding.
    ScrollView mScrollView;
    LinearLayout mLayout;
    LinearLayout mSubtaskContainer;
    FrameLayout mSubtaskNewContainer;
    EditText mSubtaskNewEdit;
    ImageButton mSubtaskNewButton;
    TextView mTimeText;
    TextView mTimeOriginalText;
    TextView mTimeAdditionText;
    IconImageButton mButtonPostponeTask;
    View mDescriptionDivider;
    TextView mDescriptionText;
    ImageButton mExpandButton;
    View mLocationCard;
    TextView mLocationText;
    ReminderCard mReminderCard;
    PriorityCard mPriorityCard;
    /**
     * Public so that DetailFragmentPage can route activity results to its handler.
     */
    public AttendeeCard mAttendeeCard;
    LinkedContactCard mLinkedContactCard;
    IconImageButton mLocationMapButton;
    IconImageButton mLocationDialButton;
    IconImageButton mLocationEmailButton;
    IconImageButton mLocationWebButton;
    CardView mDescriptionActionsCard;
    IconTextView mDescriptionDialButton;
    IconTextView mDescriptionEmailButton;
    IconTextView mDescriptionWebButton;
    IconTextView mDescriptionSkypeButton;
    View mDescriptionActionsDivider1;
    View mDescriptionActionsDivider2;
    View mDescriptionActionsDivider3;
    TextView mTitleText;
    TaskCheckbox mStateCheckbox;

    /** The attachment card (shown for events and tasks when attachments are inflated). */
    public AttachmentCard mAttachmentCard;
    /** The fragment that shows this page; results of the cards' requests come back to it. */
    public Fragment mFragment;

    private final MainActivity mActivity;
    private final DetailSettings mDetailSettings;
    private DetailFragmentPageView_ViewBinding mBinding;
    private CategoryCard mCategoryCard;
    private LinkedResourceCard mLinkedResourceCard;
    private MapViewCard mMapViewCard;
    private TextView mLunarTimeText;
    private BaseItem mItem;
    /**
     * When false, fillCards hides the attachment card whatever the item is.
     */
    private boolean mInflateAttachmentCard = true;
    /**
     * fillView does not reset this flag, so an item shown next on the same page opens expanded if
     * the previous one was.
     */
    private boolean mDescriptionExpanded;
    /**
     * Set by hideSubTasks and showSubTasks, and honoured by setSubtasks whenever it rebuilds the
     * rows.
     */
    private boolean mSubtasksShown = true;

    public DetailFragmentPageView(MainActivity activity, Fragment fragment, DetailSettings detailSettings) {
        mActivity = activity;
        mFragment = fragment;
        mDetailSettings = detailSettings;
    }

    /** Binds the page's views and shows the item. */
    public void createView(View page, BaseItem item) {
        // Binding has to come first: the key listener below uses mSubtaskNewEdit, and fillView
        // returns at once while mBinding is null.
        mBinding = new DetailFragmentPageView_ViewBinding(this, page);
        // These views are looked up directly and may be null when the layout lacks them, which is
        // why the fill code checks each one for null.
        mAttachmentCard = page.findViewById(R.id.detail_attachment_card);
        mCategoryCard = page.findViewById(R.id.detail_category_card);
        mLinkedResourceCard = page.findViewById(R.id.detail_linked_resource_card);
        mMapViewCard = page.findViewById(R.id.detail_map_view_card);
        mLunarTimeText = page.findViewById(R.id.detail_lunar_event_times);
        // Pressing Enter in the new-subtask field acts like the add button. Only ACTION_DOWN is
        // handled, so one key press adds once, and returning true keeps the key out of the text.
        mSubtaskNewEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                onSubtaskAddClick(mSubtaskNewButton);
                return true;
            }
            return false;
        });
        fillView(item);
    }

    /** Releases the bound views (the page's view is gone). */
    public void destroyView() {
        // After unbinding, mBinding is null, so later fillView, fillViewInternal and setSubtasks
        // calls return without touching views.
        if (mBinding != null) {
            mBinding.unbind();
            mBinding = null;
        }
    }

    public BaseItem getItem() {
        return mItem;
    }

    /** Whether the attachment card is filled (the edit screen has its own). */
    public void setInflateAttachmentCard(boolean inflateAttachmentCard) {
        mInflateAttachmentCard = inflateAttachmentCard;
    }

    /** Lets the page fill the whole height (single page mode). */
    public void setLayoutHeightMatchParent() {
        if (mScrollView != null) {
            ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mScrollView.setLayoutParams(params);
        }
    }

    public MapViewCard getMapViewCard() {
        return mMapViewCard;
    }

    /** The map could not be shown: its card leaves the page. */
    public void hideMapViewOnLoading() {
        if (mMapViewCard != null) {
            mMapViewCard.setVisibility(View.GONE);
        }
    }

    /** Shows another item (or the same item with new values). */
    public void fillView(BaseItem item) {
        if (item == null || mBinding == null) {
            return;
        }
        // A task in the moved-to-today state runs restoreValuesBeforeMoveToToday before it is
        // shown. Only fillView does this; callers of fillViewInternal skip it.
        if (item instanceof Task && ((Task) item).isMovedToToday()) {
            ((Task) item).restoreValuesBeforeMoveToToday();
        }
        mItem = item;
        fillViewInternal(item);
    }

    /** Fills every part of the page from the item. */
    public void fillViewInternal(BaseItem item) {
        if (item == null || mBinding == null) {
            return;
        }
        mItem = item;

        if (mTitleText != null) {
            mTitleText.setText(item.getTitle());
            // Only events and tasks carry an emoticon. Any other item gets null here and so no
            // drawable.
            String emoticon = item instanceof Event ? ((Event) item).getEmoticon()
                    : item instanceof Task ? ((Task) item).getEmoticon() : null;
            if (mDetailSettings != null && mDetailSettings.showEmoticon && !TextUtils.isEmpty(emoticon)) {
                android.graphics.drawable.Drawable drawable = EmoticonsUtil.getEmoticon(mActivity, emoticon);
                if (drawable != null) {
                    // The drawable is a square of emoticonSize per side, placed at the relative
                    // start of the title so it precedes the text in either writing direction.
                    drawable.setBounds(0, 0, mDetailSettings.emoticonSize, mDetailSettings.emoticonSize);
                }
                mTitleText.setCompoundDrawablesRelative(drawable, null, null, null);
                mTitleText.setCompoundDrawablePadding(mDetailSettings.emoticonPadding);
            } else {
                // Cleared explicitly because the same TextView is reused when another item is
                // shown.
                mTitleText.setCompoundDrawablesRelative(null, null, null, null);
            }
        }
        if (mStateCheckbox != null) {
            if (item instanceof Task) {
                mStateCheckbox.setVisibility(View.VISIBLE);
                mStateCheckbox.setChecked(((Task) item).isStatus());
                mStateCheckbox.setPriority(((Task) item).getPriority());
            } else {
                mStateCheckbox.setVisibility(View.GONE);
            }
        }

        // fillCards comes last and may start background loads through DetailManager for the
        // attendee and map cards.
        fillTimes(item);
        fillDescription(item);
        fillLocation(item);
        fillSubtasks(item);
        fillCards(item);
    }

    private void fillTimes(BaseItem item) {
        // The main time line is always set. The lunar line below appears only when the lunar
        // calendar setting is on and a text came back.
        mTimeText.setText(DateTimeUtil.getTimeText(mActivity, item, true, true, false, -1, true, false, -1));
        // the times in the calendar system of the lunar calendar setting as well
        CharSequence lunarTimes = LunarDateTimeUtil.showLunarCalendar(mActivity)
                ? LunarDateTimeUtil.getTimeText(mActivity, item, true, false, -1, true, -1, true) : null;
        mLunarTimeText.setVisibility(lunarTimes != null ? View.VISIBLE : View.GONE);
        mLunarTimeText.setText(lunarTimes);
        // The zone ID is shown only for timed items whose zone offset at begin differs from the
        // device's. For example, an item in a UTC+1 zone viewed on a UTC+2 device shows its zone
        // ID, but a different ID with the same offset shows nothing.
        boolean otherZone = item.getTimeZone() != null && !item.isAllDay()
                && TimeZone.getTimeZone(item.getTimeZone()).getOffset(item.getBegin()) != TimeZone.getDefault().getOffset(item.getBegin());
        if (otherZone) {
            mTimeOriginalText.setVisibility(View.VISIBLE);
            mTimeOriginalText.setText(item.getTimeZone());
        } else {
            mTimeOriginalText.setVisibility(View.GONE);
        }
        // Any non-empty recurrence rule marks the item as repeating; the rule itself is not parsed
        // here.
        if (!TextUtils.isEmpty(item.getRrule())) {
            mTimeAdditionText.setVisibility(View.VISIBLE);
            mTimeAdditionText.setText(R.string.detail_repeating);
        } else {
            mTimeAdditionText.setVisibility(View.GONE);
        }
        // Postponing is offered for open tasks with a due date.
        boolean postpone = item instanceof Task && ((Task) item).hasDueDate() && !((Task) item).isStatus() && item.isCanModify();
        mButtonPostponeTask.setVisibility(postpone ? View.VISIBLE : View.GONE);
        if (postpone) {
            // The listener reads mItem at click time, so it postpones whatever task is shown then.
            mButtonPostponeTask.setOnClickListener(v -> postponeTask((Task) mItem));
        }
    }

    /** Moves an open task's due date by the postpone time of the task settings (minutes). */
    private void postponeTask(Task task) {
        // The setting is in minutes: 30 gives 30 × 60000 = 1 800 000 ms. Zero or less falls back
        // to one day, 86 400 000 ms.
        long add = Settings.Tasks.getTasksPostponeTime(mActivity) * 60000L;
        if (add <= 0) {
            add = 24 * 60 * 60000L;
        }
        // Start, begin and end all move by the same amount, so the task's length is kept. After
        // saving, the page refills from the task.
        task.setDtstart(task.getDtstart() + add);
        task.setBegin(task.getBegin() + add);
        task.setEnd(task.getEnd() + add);
        task.save(mActivity, task.getCollectionAccessLevel(), null);
        fillViewInternal(task);
    }

    private void fillDescription(BaseItem item) {
        // Birthdays never show a description, even when they carry one.
        String description = item instanceof Birthday ? null : item.getDescription();
        if (TextUtils.isEmpty(description)) {
            mDescriptionText.setVisibility(View.GONE);
            mDescriptionDivider.setVisibility(View.GONE);
            mExpandButton.setVisibility(View.GONE);
            mDescriptionActionsCard.setVisibility(View.GONE);
            return;
        }
        mDescriptionText.setVisibility(View.VISIBLE);
        mDescriptionDivider.setVisibility(View.VISIBLE);
        // The converted HTML may bring its own link spans, and LinkMovementMethod makes those and
        // the Linkify links tappable.
        mDescriptionText.setText(Util.fromHtmlDescription(description, true, mDescriptionText.getPaint(), mActivity));
        mDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        mDescriptionText.setMaxLines(mDescriptionExpanded ? Integer.MAX_VALUE : COLLAPSED_DESCRIPTION_LINES);
        // The button shows while expanded, so the text can collapse again, or when the raw text
        // may overflow: more than five newline-separated lines, or over 300 characters. A
        // 400-character single line therefore shows it even if it wraps into fewer display lines.
        mExpandButton.setVisibility(mDescriptionExpanded || description.split("\n").length > COLLAPSED_DESCRIPTION_LINES
                || description.length() > 300 ? View.VISIBLE : View.GONE);
        mExpandButton.setRotation(mDescriptionExpanded ? 180f : 0f);

        // Links are collected even when action buttons are off, because collectLinks also
        // linkifies the shown text.
        List<String> actions = collectLinks(mDescriptionText);
        boolean showCard = Settings.Detail.getShowActionButtons(mActivity);
        int footprint = 0;
        // Each call returns its bit only when its button became visible, so footprint holds
        // exactly the visible buttons, and it stays 0 when showCard is false.
        footprint |= initActionButton(mDescriptionDialButton, filter(actions, "tel:"), ACTION_DIAL, showCard);
        footprint |= initActionButton(mDescriptionEmailButton, filter(actions, "mailto:"), ACTION_EMAIL, showCard);
        // The prefix "http" matches both http and https URLs.
        footprint |= initActionButton(mDescriptionWebButton, filter(actions, "http"), ACTION_WEB, showCard);
        footprint |= initActionButton(mDescriptionSkypeButton, filter(actions, "skype:"), ACTION_SKYPE, showCard);
        mDescriptionActionsCard.setVisibility(showCard && footprint != 0 ? View.VISIBLE : View.GONE);
        // Divider 1 follows dial when email, web or skype come after it. For example, footprint
        // 2|8 = 10 (dial, web) shows only divider 1, and 4|16 = 20 (email, skype) shows only
        // divider 2.
        mDescriptionActionsDivider1.setVisibility(Integer.bitCount(footprint & (ACTION_DIAL | ACTION_EMAIL)) == 2
                || ((footprint & ACTION_DIAL) != 0 && (footprint & (ACTION_WEB | ACTION_SKYPE)) != 0) ? View.VISIBLE : View.GONE);
        // Divider 2 follows email when web or skype come after it.
        mDescriptionActionsDivider2.setVisibility((footprint & ACTION_EMAIL) != 0 && (footprint & (ACTION_WEB | ACTION_SKYPE)) != 0 ? View.VISIBLE : View.GONE);
        // Divider 3 separates web and skype and shows only when both do.
        mDescriptionActionsDivider3.setVisibility((footprint & ACTION_WEB) != 0 && (footprint & ACTION_SKYPE) != 0 ? View.VISIBLE : View.GONE);
    }

    private void fillLocation(BaseItem item) {
        String location = item.getLocation();
        if (TextUtils.isEmpty(location)) {
            mLocationCard.setVisibility(View.GONE);
            return;
        }
        mLocationCard.setVisibility(View.VISIBLE);
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies
        // on.
        mLocationText.setText(location, TextView.BufferType.SPANNABLE); // Linkify leaves text without links as it is
        // Tapping the location text opens it in a map app, the same as the map button.
        mLocationText.setOnClickListener(this::showLocation);
        List<String> actions = collectLinks(mLocationText);
        int footprint = 0;
        // Location buttons ignore the action-button setting and have no skype button.
        footprint |= initActionButton(mLocationDialButton, filter(actions, "tel:"), ACTION_DIAL, true);
        footprint |= initActionButton(mLocationEmailButton, filter(actions, "mailto:"), ACTION_EMAIL, true);
        footprint |= initActionButton(mLocationWebButton, filter(actions, "http"), ACTION_WEB, true);
        // The map button is left out when the location is nothing but links.
        String rest = location;
        // Each linked part is cut out of the location. With "Office, 555 1234" and a linked
        // number, "Office, " is left; it still has letters after stripping whitespace and . , ; :
        // ! -, so the map button stays.
        Spannable spannable = (Spannable) mLocationText.getText();
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            rest = rest.replace(spannable.subSequence(spannable.getSpanStart(span), spannable.getSpanEnd(span)), "");
        }
        // The map button also shows when no action button was set up, so a location without links
        // always keeps it.
        mLocationMapButton.setVisibility(footprint == 0 || !rest.replaceAll("[\\s.,;:!\\-]", "").isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Links the phone numbers, mail and web addresses of the text and returns their URLs. */
    private List<String> collectLinks(TextView textView) {
        // Existing URL spans are recorded first because Linkify.addLinks on a TextView removes the
        // URLSpans already in the text before adding its own.
        CharSequence before = textView.getText();
        URLSpan[] existing = before instanceof Spanned
                ? ((Spanned) before).getSpans(0, before.length(), URLSpan.class) : new URLSpan[0];
        int[] starts = new int[existing.length];
        int[] ends = new int[existing.length];
        int[] flags = new int[existing.length];
        for (int i = 0; i < existing.length; i++) {
            starts[i] = ((Spanned) before).getSpanStart(existing[i]);
            ends[i] = ((Spanned) before).getSpanEnd(existing[i]);
            flags[i] = ((Spanned) before).getSpanFlags(existing[i]);
        }
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        List<String> urls = new ArrayList<>();
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            // the links the text brought along are kept beside the found ones
            for (int i = 0; i < existing.length; i++) {
                // A span is restored only if its old range still fits the text, so setSpan never
                // gets an out-of-range position.
                if (starts[i] >= 0 && ends[i] <= text.length()) {
                    ((Spannable) text).setSpan(existing[i], starts[i], ends[i], flags[i]);
                }
            }
            for (URLSpan span : ((Spannable) text).getSpans(0, text.length(), URLSpan.class)) {
                // Duplicate URLs are listed once, so a number linked twice gives one entry and a
                // direct action instead of a choice.
                if (!urls.contains(span.getURL())) {
                    urls.add(span.getURL());
                }
            }
        }
        String plain = text.toString();
        // Only the first "skype:" is taken, up to the next whitespace or the end. "call skype:abc
        // now" yields "skype:abc", which gets no link span.
        int skype = plain.indexOf("skype:");
        if (skype >= 0) {
            int end = skype;
            while (end < plain.length() && !Character.isWhitespace(plain.charAt(end))) {
                end++;
            }
            urls.add(plain.substring(skype, end));
        }
        return urls;
    }

    /**
     * Keeps the URLs that start with the prefix, in the order they were found.
     */
    private static List<String> filter(List<String> urls, String prefix) {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            if (url.startsWith(prefix)) {
                result.add(url);
            }
        }
        return result;
    }

    /** Shows the button when there are addresses of its kind; returns its bit, or 0. */
    private int initActionButton(View button, final List<String> addresses, final int action, boolean show) {
        // Dial buttons also stay hidden on devices that cannot make calls, so their bit never
        // enters the footprint.
        if (addresses.isEmpty() || !show || (action == ACTION_DIAL && !Util.canMakePhoneCalls(mActivity))) {
            button.setVisibility(View.GONE);
            return 0;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // A single address runs at once. Several open a list dialog, and the chosen entry runs
            // the same action.
            if (addresses.size() == 1) {
                executeAction(addresses.get(0), action, mActivity);
            } else {
                final String[] values = addresses.toArray(new String[0]);
                new AlertDialog.Builder(mActivity)
                        .setItems(values, (dialog, which) -> executeAction(values[which], action, mActivity))
                        .show();
            }
        });
        return action;
    }

    /**
     * Runs an address action: dial a number, write a mail, open a web page or a Skype call.
     * The address may carry its scheme ("tel:", "mailto:", "skype:") or not.
     */
    public static void executeAction(String address, int action, MainActivity activity) {
        if (address == null || activity == null) {
            return;
        }
        Intent intent;
        switch (action) {
            case ACTION_DIAL:
                // An address that already has the tel: scheme is passed on as is. "555 1234"
                // becomes tel:555 1234, which opens the dialer without placing the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(address.startsWith("tel:") ? address : "tel:" + address));
                break;
            case ACTION_EMAIL:
                // Only the first "mailto:" is removed, leaving the bare address for IntentUtil.
                intent = IntentUtil.getIntentEmail(address.replaceFirst("mailto:", ""));
                break;
            case ACTION_WEB:
                intent = IntentUtil.getIntentWebsite(address);
                break;
            case ACTION_SKYPE:
                // A bare name becomes "skype:name?call". An address already starting with "skype:"
                // is used unchanged, with no query added.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address.startsWith("skype:") ? address : "skype:" + address + "?call"));
                break;
            default:
                return;
        }
        // startActivity throws when no app can take the intent, and the user gets a toast instead
        // of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.detail_no_app_for_action, Toast.LENGTH_SHORT).show();
        }
    }

    /** The map button of the location card: shows the location in a map app. */
    public void showLocation(View view) {
        if (mItem == null || TextUtils.isEmpty(mItem.getLocation())) {
            return;
        }
        Intent intent = IntentUtil.getIntentMaps(mItem.getLocation());
        // Here the intent is resolved up front instead of catching the failure as executeAction
        // does.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, R.string.no_map_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** The description text or its expand button: shows the whole text, or five lines again. */
    public void onDescriptionExpandClick(View view) {
        // Taps on the text itself toggle only when the expand button is visible, that is when the
        // text is long or already expanded.
        if (view == mDescriptionText && mExpandButton.getVisibility() != View.VISIBLE) {
            return;
        }
        mDescriptionExpanded = !mDescriptionExpanded;
        if (mItem != null) {
            // Refilling just the description applies the new line limit and button rotation.
            fillDescription(mItem);
        }
    }

    /** The check box of a task: done or open again. */
    public void onTaskStateClick(View view) {
        if (mItem instanceof Task) {
            Task task = (Task) mItem;
            // The new state is the opposite of the stored one, saved at once, and the check box is
            // set from it.
            boolean checked = !task.isStatus();
            task.setStatus(checked);
            task.saveStatus(mActivity, checked);
            if (mStateCheckbox != null) {
                mStateCheckbox.setChecked(checked);
            }
        }
    }

    // ---- subtasks ----

    private void fillSubtasks(BaseItem item) {
        // Subtasks appear only for top-level tasks, those without a parent id, and only with the
        // tasks feature enabled. A subtask's own page gets no nested list.
        boolean withSubtasks = item instanceof Task && ((Task) item).getParentTaskId() == null
                && ProUtil.isFeatureEnabled(mActivity, mActivity, ProUtil.PACKAGE_TASKS);
        if (!withSubtasks) {
            mSubtaskContainer.removeAllViews();
            mSubtaskContainer.setVisibility(View.GONE);
            mSubtaskNewContainer.setVisibility(View.GONE);
            return;
        }
        setSubtasks((Task) item);
    }

    /** Shows the subtasks of the task (loaded when the task does not hold them yet). */
    public void setSubtasks(Task task) {
        if (mBinding == null || task == null) {
            return;
        }
        // A task that already holds a non-empty list uses it; otherwise the subtasks are loaded
        // through getSubTasks(mActivity).
        ArrayList<Task> subtasks = task.getSubTasks() != null && !task.getSubTasks().isEmpty()
                ? task.getSubTasks() : task.getSubTasks(mActivity);
        mSubtaskContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (subtasks != null) {
            for (final Task subtask : subtasks) {
                // Trashed subtasks get no row.
                if (subtask.isTrashed()) {
                    continue;
                }
                View row = inflater.inflate(R.layout.list_item_detail_subtask, mSubtaskContainer, false);
                final TaskCheckbox checkbox = row.findViewById(R.id.detail_subtask_checkbox);
                checkbox.setChecked(subtask.isStatus());
                checkbox.setPriority(subtask.getPriority());
                // Toggling a row saves that subtask's status right away without rebuilding the
                // list.
                checkbox.setOnClickListener(v -> {
                    boolean checked = !subtask.isStatus();
                    subtask.setStatus(checked);
                    subtask.saveStatus(mActivity, checked);
                    checkbox.setChecked(checked);
                });
                ((TextView) row.findViewById(R.id.detail_subtask_title)).setText(subtask.getTitle());
                // Tapping a row opens the subtask through the activity.
                row.setOnClickListener(v -> mActivity.showEvent(subtask, 0, false));
                mSubtaskContainer.addView(row);
            }
        }
        // The list stays hidden while subtasks are hidden, or when no row was added because there
        // are no subtasks or all are trashed.
        mSubtaskContainer.setVisibility(mSubtasksShown && mSubtaskContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // The add row is offered when the task can be modified or its collection access level is
        // 0.
        mSubtaskNewContainer.setVisibility(task.isCanModify() || task.getCollectionAccessLevel() == 0 ? View.VISIBLE : View.GONE);
    }

    public void hideSubTasks() {
        // Only visibility changes and the rows stay, so showSubTasks can bring them back without a
        // rebuild.
        mSubtasksShown = false;
        if (mSubtaskContainer != null) {
            mSubtaskContainer.setVisibility(View.GONE);
        }
    }

    public void showSubTasks() {
        mSubtasksShown = true;
        if (mSubtaskContainer != null && mSubtaskContainer.getChildCount() > 0) {
            mSubtaskContainer.setVisibility(View.VISIBLE);
        }
    }

    /** The add button of the subtask row: a new open subtask of the shown task. */
    public void onSubtaskAddClick(View view) {
        // Non-task items and empty or blank titles add nothing.
        if (!(mItem instanceof Task) || mSubtaskNewEdit.getText() == null) {
            return;
        }
        String title = mSubtaskNewEdit.getText().toString().trim();
        if (title.isEmpty()) {
            return;
        }
        Task parent = (Task) mItem;
        // The new subtask is all-day in UTC, has an empty location and description, and takes its
        // collection from the parent.
        Task subtask = new Task();
        subtask.setParentTaskId(parent.getItemId());
        subtask.setCollectionId(parent.getCollectionId());
        subtask.setTitle(title);
        subtask.setAllDay(true);
        subtask.setTimeZone("UTC");
        subtask.setLocation("");
        subtask.setDescription("");
        // The subtask is saved before it joins the parent's list, and setSubtasks then builds rows
        // from that non-empty list without loading.
        subtask.save(mActivity, 0, null);
        if (parent.getSubTasks() != null) {
            parent.getSubTasks().add(subtask);
        } else {
            ArrayList<Task> list = new ArrayList<>();
            list.add(subtask);
            parent.setSubTasks(list);
        }
        parent.setHasSubTasks(true);
        // Clearing the field keeps a second Enter or tap from adding the same title again.
        mSubtaskNewEdit.setText("");
        setSubtasks(parent);
    }

    // ---- cards ----

    private void fillCards(BaseItem item) {
        // Tasks without a due date hide the reminder card; every other item shows it.
        boolean noDueTask = item instanceof Task && !((Task) item).hasDueDate();
        if (noDueTask) {
            mReminderCard.setVisibility(View.GONE);
        } else {
            mReminderCard.setVisibility(View.VISIBLE);
            mReminderCard.setItem(mActivity, mFragment, item, false);
        }

        if (item instanceof Task && ProUtil.isFeatureEnabled(mActivity, mActivity, ProUtil.PACKAGE_TASKS)) {
            mPriorityCard.setVisibility(View.VISIBLE);
            mPriorityCard.setItem((Task) item, false);
        } else {
            mPriorityCard.setVisibility(View.GONE);
        }

        if (item instanceof Event) {
            mAttendeeCard.setVisibility(View.VISIBLE);
            mAttendeeCard.setEventDetail(mActivity, mFragment, (Event) item);
            // The attendee card is shown at once, and its data is loaded through DetailManager.
            DetailManager.load(mActivity, mAttendeeCard, (Event) item);
        } else {
            mAttendeeCard.setVisibility(View.GONE);
        }

        mLinkedContactCard.setItem(item);

        fillMapCard(item);

        if (mAttachmentCard != null) {
            if (mInflateAttachmentCard && (item instanceof Event || item instanceof Task)) {
                // Attachments come from the getter of the item's own type, and the card is hidden
                // when the list is null or empty.
                ArrayList attachments = item instanceof Event ? ((Event) item).getAttachments(mActivity)
                        : ((Task) item).getAttachments(mActivity);
                mAttachmentCard.setItem(mActivity, item, attachments, false, this);
                mAttachmentCard.setVisibility(attachments != null && !attachments.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                mAttachmentCard.setVisibility(View.GONE);
            }
        }
        if (mCategoryCard != null) {
            mCategoryCard.setItem(item, false);
        }
        if (mLinkedResourceCard != null) {
            mLinkedResourceCard.setItem(mActivity, item);
        }
    }

    /**
     * The map card of the page that shows the detail view's item: the detail fragment's one map
     * view goes into its container and the card loads the item's place (and then the other
     * items' markers) in the background. Without the fragment's map view the card stays hidden.
     */
    private void fillMapCard(BaseItem item) {
        if (mMapViewCard == null) {
            return;
        }
        // mFragment is either the DetailFragment itself, in single page mode, or a page whose
        // parent fragment is checked, so both cases reach the one DetailFragment.
        Fragment parent = mFragment instanceof DetailFragment ? mFragment : mFragment.getParentFragment();
        DetailFragment detail = parent instanceof DetailFragment ? (DetailFragment) parent : null;
        // Only the page whose item equals the DetailFragment's shown event gets the map, since
        // there is one map view to share.
        if (detail == null || !detail.mShowMapView || detail.mMapView == null || !item.equals(detail.getShownEvent())) {
            mMapViewCard.setVisibility(View.GONE);
            return;
        }
        FrameLayout container = mMapViewCard.findViewById(R.id.detail_map_view_container);
        DetailMapView mapView = detail.mMapView;
        // A view can have only one parent, so the map view is detached from the previous container
        // and added here at index 0, beneath the card's other children.
        if (mapView.getParent() != container) {
            if (mapView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
            container.addView(mapView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) mActivity.getResources().getDimension(R.dimen.detail_map_view_card_height_medium)));
        }
        // The pager's items go to the card so it can place the other items' markers.
        ArrayList items = detail.mPagerAdapter != null ? detail.mPagerAdapter.getItems() : null;
        // A DetailFragment host passes null as the page.
        mMapViewCard.setMapDetails(mActivity, mFragment instanceof DetailFragmentPage ? (DetailFragmentPage) mFragment : null,
                container, mapView, mMapViewCard.findViewById(R.id.detail_map_view_direction_marker_container),
                mMapViewCard.findViewById(R.id.detail_map_view_address_hint), mMapViewCard.findViewById(R.id.detail_map_view_loading_icon),
                item, items, true);
        mMapViewCard.setVisibility(View.VISIBLE);
        DetailManager.load(mActivity, mMapViewCard, item);
    }

    /** The categories picker's answer for the shown item: its categories are saved. */
    public void setCategory(Bundle result) {
        if (result == null || mItem == null) {
            return;
        }
        // A missing list clears all categories rather than keeping the old ones. The item is saved
        // at once and the card refreshed.
        ArrayList<Category> categories = result.getParcelableArrayList("key.extra.selected.categories");
        mItem.setCategories(categories != null ? categories : new ArrayList<>());
        mItem.save(mActivity, mItem.getCollectionAccessLevel(), null);
        if (mCategoryCard != null) {
            mCategoryCard.setItem(mItem, false);
        }
    }
}
