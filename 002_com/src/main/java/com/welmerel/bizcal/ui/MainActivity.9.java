package com.welmerel.bizcal.ui;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorker;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.inappbilling.BaseInAppBilling;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.InvitesFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity;
import com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DatePickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TransferToCollectionDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LunarDateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.parsing.ConferenceUtil;
import com.welmerel.bizcal.view.component.AttendeeCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Hosts the content fragments (kept in mFragmentStack, last entry shown) and the favourite bar,
 * and dispatches the results of the activities it starts by request code.
 */
public class MainActivity extends FabActivity implements DrawerLayout.DrawerListener, OnAccountsUpdateListener,
        OnUserAddedListener, PermissionGroupHandlerCallback, AuthUserServiceDialogSkippedListener,
        View.OnClickListener, ActionMode.Callback {

    private LinkedList mFragmentStack;
    public BaseContentFragment mContentFragment;
    private FavoriteBarFragment mFavoriteBarFragment;
    private BaseInAppBilling mBilling;

    private android.icu.util.Calendar mLunarShownTimeSelected;

    private boolean mShowAdOnResume = false;
    private boolean mShowAdAfterEditActivity = false;

    private EventLoader2 mEventLoader;

    private TransferToCollectionDialogFragment mTransferToCollectionDialogFragment;

    private AddAttendeesDialogFragment mAddAttendeesDialogFragment;

    public void selectDateRange(BaseItem startItem, BaseItem endItem) {
        Calendar time = Calendar.getInstance();
        TimeZone timeZone = time.getTimeZone();

        long startDate = startItem.getBegin();
        if (startItem.isAllDay()) {
            startDate += timeZone.getOffset(startDate);
        }
        time.setTimeInMillis(startDate);
        long startDateFinal = SharedDateTimeUtil.setToMidnight(time).getTimeInMillis();

        long endDate = endItem.getBegin();
        if (endItem.isAllDay()) {
            endDate += timeZone.getOffset(endDate);
        }
        time.setTimeInMillis(endDate);
        long endDateFinal = SharedDateTimeUtil.setToMidnight(time).getTimeInMillis();

        DatePickerDialogFragment.showDialog(this, null, "TAG:date.picker.dialog.fragment.main.mark.date.range", (bundle, confirmed) -> markDateRangeWithNewStartEnd(bundle), startDateFinal, endDateFinal, ContextCompat.getColor(this, R.color.active_selection), true, false, timeZone.getID(), getString(R.string.mark_date_range_hint));
    }

    /**
     * A null bundle does nothing, and only agenda and invites fragments react to the range; any
     * other shown fragment ignores it.
     */
    public void markDateRangeWithNewStartEnd(Bundle bundle) {
        if (bundle != null) {
            long startTime = bundle.getLong("content_objects_time_start");
            long endTime = bundle.getLong("content_objects_time_end");

            // the range end is exclusive, so move it to the following day
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endTime);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            endTime = calendar.getTimeInMillis();

            if (mContentFragment instanceof AgendaFragment) {
                AgendaFragment agendaFragment = ((AgendaFragment) mContentFragment);
                agendaFragment.markDateRange(startTime, endTime);
            } else if (mContentFragment instanceof InvitesFragment) {
                InvitesFragment invitesFragment = ((InvitesFragment) mContentFragment);
                invitesFragment.markDateRange(startTime, endTime);
            }
        }
    }

    public void activateCollectionIfNecessary(Intent intent) {
        if (intent.hasExtra("extra_saved_to_collection")) {
            activateCollectionIfNecessary((BaseCollection) intent.getParcelableExtra("extra_saved_to_collection"));
        }
    }

    private void activateCollectionIfNecessary(BaseCollection collection) {
        if (collection != null) {
            if (!collection.isVisible()) {
                // If the favourite bar cannot activate the collection, only a calendar is made
                // visible and saved directly; other collection types stay hidden.
                if (!getFavoriteBarFragment().getFavoriteBarAdapter().activateCollection(collection.getId()) && collection instanceof CalendarModel) {
                    collection.setVisible(true);
                    collection.save(this);
                }
            }
        }
    }

    /**
     * Runs only when the jump-to-event setting is on. Extras are read in the order event, task,
     * birthday.
     */
    public void updateShownTimeIfNecessary(Intent intent) {
        if (Settings.CreateEdit.getJumpToEventTime(this)) {
            BaseItem item;
            if (intent.hasExtra("extra_event")) {
                item = intent.getParcelableExtra("extra_event");
            } else if (intent.hasExtra("extra_task")) {
                item = intent.getParcelableExtra("extra_task");
            } else {
                item = intent.getParcelableExtra("extra_birthday");
            }

            if (item != null) {
                long startTime = item.getDtstart();
                boolean hasTime = true;

                if (item instanceof Birthday) {
                    // Only month and day come from the birthday; year and time of day stay those
                    // of now.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, ((Birthday) item).month);
                    calendar.set(Calendar.DATE, ((Birthday) item).dayOfMonth);

                    startTime = calendar.getTimeInMillis();
                } else if ((item instanceof Task && startTime == Long.MAX_VALUE)
                        || (!(item instanceof Task) && startTime == 0)) {
                    hasTime = false;
                }

                if (hasTime) {
                    // All-day starts are moved back by the local offset to reach local midnight,
                    // e.g. begin 00:00 UTC in UTC+2 gives 22:00 UTC on the previous day, which is
                    // 00:00 local.
                    setShownTime(item.isAllDay() ? startTime - Calendar.getInstance().getTimeZone().getOffset(startTime) : startTime, true);
                }
            }
        }
    }

    public void startSettingsActivity(Intent intent) {
        startActivityForResult(intent, 66);
    }

    public void setShownTime(long time, boolean animate) {
        setShownTime(time, animate, false, false, -1, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseItem item;
        if (requestCode == 30) {
            if (resultCode == RESULT_OK) {
                activateCollectionIfNecessary(data);

                updateShownTimeIfNecessary(data);

                mShowAdOnResume = true;
                mShowAdAfterEditActivity = true;

                // The quick-add view model is told only about a returned task with a non-null id.
                if (mContentFragment instanceof TasksFragment && data.hasExtra("extra_task")) {
                    BaseItem task;
                    task = data.getParcelableExtra("extra_task");
                    if (task != null && task.getId() != null) {
                        ((TasksFragment) mContentFragment).mQuickAddViewModel.onTaskCreated(task.getId());
                    }
                }
            }
        } else if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                if (mContentFragment instanceof DetailFragment) {
                    if (data.hasExtra("extra_event")) {
                        item = data.getParcelableExtra("extra_event");
                    } else if (data.hasExtra("extra_task")) {
                        item = data.getParcelableExtra("extra_task");
                    } else {
                        item = data.getParcelableExtra("extra_birthday");
                    }

                    // Reopens the detail view with the returned item, preferring event over task
                    // over birthday.
                    showEvent(item, -1, false, true, data.getIntExtra("extra_edit_mode", -1), false);
                }

                activateCollectionIfNecessary(data);

                mShowAdOnResume = true;
                mShowAdAfterEditActivity = true;
            }
        } else if (requestCode == 41 || requestCode == 52) {
            if (resultCode == RESULT_OK) {
                String itemValue = data.getStringExtra("untouched_value_1");
                boolean onlyUpdateFollowingEvents = false;
                if (data.hasExtra("untouched_value_2")) {
                    // The flag arrives as a string; a missing extra or any value other than "true"
                    // means false.
                    onlyUpdateFollowingEvents = Boolean.parseBoolean(data.getStringExtra("untouched_value_2"));
                }
                int selectedButton = data.getIntExtra("selected_position", 0);

                // Request 52 reports positions one lower than request 41, so it is shifted up to
                // share numbering, e.g. position 0 becomes 1.
                if (requestCode == 52) {
                    selectedButton++;
                }

                editEventImpl(Util.getGson().fromJson(itemValue, Event.class), selectedButton, onlyUpdateFollowingEvents);
            }
        } else if (requestCode == 551 || requestCode == 552) {
            if (resultCode == RESULT_OK) {
                String itemValue = data.getStringExtra("untouched_value_1");
                int selectedButton = data.getIntExtra("selected_position", 0);

                // Same shift as for 52: position 0 from request 552 is treated as 1.
                if (requestCode == 552) {
                    selectedButton++;
                }

                cancelOrUncancelEventImpl(Util.getGson().fromJson(itemValue, Event.class), selectedButton);
            }
        } else if (requestCode == 47) {
            if (resultCode == RESULT_OK) {
                // Only these three fragments have their action mode finished.
                if (mContentFragment instanceof AgendaFragment || mContentFragment instanceof TasksFragment || mContentFragment instanceof InvitesFragment) {
                    finishActionMode();
                }

                activateCollectionIfNecessary(data);
            }
        } else if (requestCode == 66
                || (requestCode == 67 && resultCode == RESULT_OK)) {
            if (LunarDateTimeUtil.showLunarCalendar(this)) {
                // The lunar calendar is reinitialised only when nothing was selected yet or the
                // lunar setting changed.
                if (mLunarShownTimeSelected == null || LunarDateTimeUtil.lunarCalendarChanged(this, mLunarShownTimeSelected)) {
                    LunarDateTimeUtil.resetULocale();
                    initLunarCalendar();
                }
            }

            // rebuild all content fragments so that changed settings take effect
            LinkedList oldFragmentStack = mFragmentStack;
            mFragmentStack = new LinkedList();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            DetailFragment detailFragment = null;

            // Recreated fragments keep their stack order and are added detached, so only the last
            // one becomes visible. Detail fragments are not recreated; the last one found is shown
            // again afterwards.
            for (Object fragment1 : oldFragmentStack) {
                BaseContentFragment fragment = (BaseContentFragment) fragment1;
                ft.remove(fragment);
                if (!(fragment instanceof DetailFragment)) {
                    int position = fragment.getFragmentPosition();
                    boolean primary = isPositionPrimary(position);
                    BaseContentFragment tempFragment = getFragmentForPosition(position);
                    mFragmentStack.add(tempFragment);
                    ft.add(R.id.main_content, tempFragment, primary ? "primary_fragment_tag" : "secondary_fragment_tag");
                    ft.detach(tempFragment);
                } else {
                    detailFragment = (DetailFragment) fragment;
                }
            }

            mFavoriteBarFragment.getFavoriteBarAdapter().updateFavoriteBar();
            FavoriteBarFragment.loadFavorites(this, mFavoriteBarFragment.getFavoriteBarAdapter());

            mEventLoader.reloadEvents();

            // Precondition: the old stack held at least one non-detail fragment, otherwise getLast
            // throws NoSuchElementException.
            BaseContentFragment fragment = (BaseContentFragment) mFragmentStack.getLast();

            ft.attach(fragment);

            showHideFavoriteBar(fragment, ft);

            // This runs from onActivityResult, which can come before the state is restored, where
            // a plain commit would throw IllegalStateException.
            ft.commitAllowingStateLoss();

            mContentFragment = fragment;

            // Refresh the action bar only when no detail view has to be reopened on top of the
            // rebuilt stack.
            if (detailFragment == null) {
                refreshActionBar(false);
            } else {
                showEvent(detailFragment.getShownEvent(), -1);
            }
        } else if (requestCode == 899) {
            // The purchase result is forwarded whatever the result code.
            mBilling.handlePurchaseResult(requestCode, resultCode, data);
        } else if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                String replaceWithText = data.getStringExtra("text");
                String replaceText = data.getStringExtra("text_to_replace");
                boolean completeReplaceText = data.getBooleanExtra("replace_complete_text", false);
                String untouchedValue = data.getStringExtra("untouched_value_1");
                // 1 = prepend, 2 = append, 3 = replace
                int selectedPosition = data.getIntExtra("selected_button", 1);
                // A partial replace with no search text has nothing to match, so it falls back to
                // prepending.
                if (selectedPosition == 3
                        && !completeReplaceText
                        && (replaceText == null || replaceText.isEmpty())) {
                    selectedPosition = 1;
                }

                BaseItem[] baseItems;
                BaseItem baseItem;
                baseItems = Util.getGson().fromJson(untouchedValue, BaseItem[].class);
                ArrayList operations = new ArrayList<>();
                if (replaceWithText != null) {
                    for (BaseItem baseItem1 : baseItems) {
                        baseItem = baseItem1;
                        // Multi-day duplicates are skipped so each underlying item is saved once.
                        if (baseItem.isMultiDayDuplicate()) {
                            continue;
                        }
                        String originalTitle = baseItem.getTitle();
                        // Empty replacement text leaves the title untouched for prepend and
                        // append, and a blank complete replace is ignored as well.
                        if (selectedPosition == 1 && !replaceWithText.isEmpty()) {
                            baseItem.setTitle(replaceWithText.trim() + " " + baseItem.getTitle());
                        } else if (selectedPosition == 2 && !replaceWithText.isEmpty()) {
                            baseItem.setTitle(baseItem.getTitle() + " " + replaceWithText.trim());
                        } else if (selectedPosition == 3) {
                            if (completeReplaceText) {
                                if (!replaceWithText.trim().isEmpty()) {
                                    baseItem.setTitle(replaceWithText);
                                }
                            } else {
                                // Replaces every occurrence and trims, e.g. "Team Sync" with
                                // "Sync" replaced by "" gives "Team".
                                baseItem.setTitle((baseItem.getTitle().replace(replaceText, replaceWithText).trim()));
                            }
                        }

                        // For recurring items, start and end are taken from this instance's begin
                        // and end before saving.
                        if (baseItem.getRrule() != null && !baseItem.getRrule().isEmpty()) {
                            baseItem.setDtstart(baseItem.getBegin());
                            baseItem.setDtend(baseItem.getEnd());
                        }

                        // Only titles that actually changed produce a save operation.
                        if (!baseItem.getTitle().equals(originalTitle)) {
                            operations.add(baseItem.getSaveContentProviderOperations(0, this, null));
                        }
                    }

                    if (!operations.isEmpty()) {
                        MassiveCalendarOperations massiveCalendarOperations = new MassiveCalendarOperations(this);
                        massiveCalendarOperations.startOperation((CalendarOperation[]) operations.toArray(new CalendarOperation[0]));

                        // Blank text is not recorded; otherwise the untrimmed text is stored under
                        // history type 11 with its use count raised by one.
                        if (!replaceWithText.trim().isEmpty()) {
                            HistoryManager historyManager = new HistoryManager(this);
                            HistoryItem historyItem = historyManager.getItem(11, replaceWithText);
                            if (historyItem == null) {
                                historyItem = new HistoryItem(11, replaceWithText);
                            }
                            historyItem.setCount(historyItem.getCount() + 1);
                            historyItem.setTimestamp(System.currentTimeMillis());
                            historyManager.addOrEditItem(historyItem);
                        }
                    }
                }
            }
        } else if (requestCode == 71) {
            if (resultCode == RESULT_OK) {
                String additionalText = data.getStringExtra("text");
                String untouchedValue = data.getStringExtra("untouched_value_1");
                int selectedPosition = data.getIntExtra("selected_button", 1);

                boolean createInNewLine;
                // Button 1 puts the trimmed text first, followed by a newline; any other button
                // appends the untrimmed text after a newline.
                createInNewLine = selectedPosition == 1;

                BaseItem[] baseItems;
                BaseItem baseItem;
                baseItems = Util.getGson().fromJson(untouchedValue, BaseItem[].class);
                ArrayList operations = new ArrayList<>();
                if (additionalText != null && !additionalText.isEmpty()) {
                    for (BaseItem baseItem1 : baseItems) {
                        baseItem = baseItem1;
                        if (baseItem.isMultiDayDuplicate()) {
                            continue;
                        }

                        if (createInNewLine) {
                            baseItem.setDescription(additionalText.trim() + "\n" + baseItem.getDescription());
                        } else {
                            baseItem.setDescription(baseItem.getDescription() + "\n" + additionalText);
                        }

                        if (baseItem.getRrule() != null && !baseItem.getRrule().isEmpty()) {
                            baseItem.setDtstart(baseItem.getBegin());
                            baseItem.setDtend(baseItem.getEnd());
                        }

                        // Every non-duplicate item is saved, since the description always changes
                        // here.
                        operations.add(baseItem.getSaveContentProviderOperations(0, this, null));
                    }

                    if (!operations.isEmpty()) {
                        MassiveCalendarOperations massiveCalendarOperations = new MassiveCalendarOperations(this);
                        massiveCalendarOperations.startOperation((CalendarOperation[]) operations.toArray(new CalendarOperation[0]));

                        // Stored under history type 12, with the same counting as for titles.
                        if (!additionalText.trim().isEmpty()) {
                            HistoryManager historyManager = new HistoryManager(this);
                            HistoryItem historyItem = historyManager.getItem(12, additionalText);
                            if (historyItem == null) {
                                historyItem = new HistoryItem(12, additionalText);
                            }
                            historyItem.setCount(historyItem.getCount() + 1);
                            historyItem.setTimestamp(System.currentTimeMillis());
                            historyManager.addOrEditItem(historyItem);
                        }
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                // A Drive user schedules the worker with both flags set; otherwise it runs only
                // when attachment sync is on. A denial shows a snackbar instead.
                if (AttachmentUserUtil.usersHaveGoogleDriveUser(mUserServiceViewModel.getAttachmentUsers())) {
                    GoogleAttachmentWorker.scheduleWork(this, true, true, "MainActivity.CalendarApiAccessGranted");
                } else if (AttachmentUserUtil.doSyncAttachments(this)) {
                    GoogleAttachmentWorker.scheduleWork(this, true, false, "MainActivity.CalendarApiAccessGranted");
                }
            } else {
                SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.attachment_error_calendar_api_access_denied_again_snackbar), 0);
            }
        } else if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                startActivity(TryProForFreeTourActivity.getIntent(this, 0));
            }
        } else if (requestCode == 5001) {
            if (resultCode == RESULT_OK) {
                String untouchedValue = data.getStringExtra("title");
                if (untouchedValue != null) {
                    // Only the first "mailto:" is stripped before opening the chooser.
                    startActivity(Intent.createChooser(IntentUtil.getIntentEmail(untouchedValue.replaceFirst("mailto:", "")), getString(R.string.email)));
                }
            }
        } else if (requestCode == 5002) {
            if (resultCode == RESULT_OK) {
                String untouchedValue = data.getStringExtra("title");
                if (untouchedValue != null) {
                    // Only the first "tel:" is stripped before dialling.
                    ConferenceUtil.dialNumber(untouchedValue.replaceFirst("tel:", ""), this);
                }
            }
        } else if (requestCode == 5003) {
            if (resultCode == RESULT_OK) {
                String untouchedValue = data.getStringExtra("title");
                if (untouchedValue != null) {
                    startActivity(IntentUtil.getIntentWebsite(untouchedValue));
                }
            }
        } else if (requestCode == 431723) {
            if (resultCode == RESULT_OK) {
                // The attendee card, when present, takes the result and nothing else sees it;
                // otherwise it goes to the transfer dialog.
                if (mAddAttendeesDialogFragment != null) {
                    final AttendeeCard attendeeCard = mAddAttendeesDialogFragment.mAttendeeCard;
                    if (attendeeCard != null) {
                        attendeeCard.onActivityResult_2(requestCode, resultCode, data);
                        return;
                    }
                }

                if (mTransferToCollectionDialogFragment != null) {
                    mTransferToCollectionDialogFragment.handleOnActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            // Request codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
