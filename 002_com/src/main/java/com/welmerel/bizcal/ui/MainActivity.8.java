package com.welmerel.bizcal.ui;

import android.accounts.OnAccountsUpdateListener;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.view.ActionMode;
import androidx.drawerlayout.widget.DrawerLayout;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.MassiveCalendarOperations;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.InvitesFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.dialogs.AddAttendeesAsyncTask;
import com.welmerel.bizcal.ui.dialogs.AddAttendeesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.AddCategoriesDialogFragment;
import com.welmerel.bizcal.ui.dialogs.AddTextToDialogFragment;
import com.welmerel.bizcal.ui.dialogs.CombineItemsDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.progressdialog.AddAttendeesProgressDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.DevicePerformance;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.android.gms.common.util.ArrayUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends FabActivity implements
        DrawerLayout.DrawerListener,
        OnAccountsUpdateListener,
        OnUserAddedListener,
        PermissionGroupHandlerCallback,
        AuthUserServiceDialogSkippedListener,
        View.OnClickListener,
        ActionMode.Callback {

    private AddAttendeesDialogFragment mAddAttendeesDialogFragment;

    public BaseContentFragment mContentFragment;

    public void setColor(Bundle bundle) {
        if (bundle != null) {
            // The bundle can hold the colour the user picked, or a flag asking to go back to each
            // item's calendar colour.
            int selectedColor = bundle.getInt("content_selected_color");
            boolean calendarColorSelected = bundle.getBoolean("content_calendar_color_selected");
            ArrayList<BaseItem> untouchedItems = bundle.getParcelableArrayList("content_untouched_value_items");
            if (untouchedItems != null) {
                BaseItem[] items = untouchedItems.toArray(new BaseItem[0]);
                ArrayList<CalendarOperation> updateCalendarOperations = new ArrayList<>();
                // Colour key maps are cached per collection id, so each calendar's map is loaded
                // only once per call, however many items share it.
                HashMap<String, LinkedHashMap<Integer, String>> eventColorKeyHashMap = new HashMap<>();
                boolean colorKeyFound = false;
                int parentTaskColor = 0;
                for (BaseItem item : items) {
                    // Multi-day duplicates are skipped, so an event that spans several days is
                    // saved only once.
                    if (!item.isMultiDayDuplicate()) {
                        if (item instanceof Event) {
                            if (!calendarColorSelected) {
                                LinkedHashMap<Integer, String> eventColorKeyMap;
                                // Events with a picked colour also store the matching colour key
                                // of their calendar. The key is null when the calendar has no
                                // entry for that colour.
                                if (eventColorKeyHashMap.containsKey(item.getCollectionId())) {
                                    eventColorKeyMap = eventColorKeyHashMap.get(item.getCollectionId());
                                } else {
                                    eventColorKeyMap = EventUtil.loadEventColorKeyMap(this,
                                            CalendarLoaderHelper.loadCalendar(this, item.getCollectionId(), false));
                                    eventColorKeyHashMap.put(item.getCollectionId(), eventColorKeyMap);
                                }
                                String colorKey = EventUtil.getColorKeyFromEventColorValue(eventColorKeyMap, selectedColor);
                                ((Event) item).setColorKey(colorKey);
                                if (colorKey != null) {
                                    colorKeyFound = true;
                                }
                            } else if (item.isMsSyncItem() && item.getCategories(this) != null
                                    && !item.getCategories().isEmpty()) {
                                // the calendar color gives way to the color of the first category
                                int categoryColor = item.getCategories().get(0).getColor();
                                LinkedHashMap<Integer, String> eventColorKeyMap;
                                if (eventColorKeyHashMap.containsKey(item.getCollectionId())) {
                                    eventColorKeyMap = eventColorKeyHashMap.get(item.getCollectionId());
                                } else {
                                    eventColorKeyMap = EventUtil.loadEventColorKeyMap(this,
                                            CalendarLoaderHelper.loadCalendar(this, item.getCollectionId(), false));
                                    eventColorKeyHashMap.put(item.getCollectionId(), eventColorKeyMap);
                                }
                                String colorKey = EventUtil.getColorKeyFromEventColorValue(eventColorKeyMap, categoryColor);
                                ((Event) item).setColorKey(colorKey);
                            } else {
                                ((Event) item).setColorKey(null);
                            }
                            // For recurring items, dtstart and dtend are taken from the shown
                            // instance's begin and end before saving.
                            if (item.getRrule() != null && !item.getRrule().isEmpty()) {
                                item.setDtstart(item.getBegin());
                                item.setDtend(item.getEnd());
                            }
                        }
                        // The parent task colour is only set when a task with sub tasks is
                        // visited. Sub tasks therefore only inherit it when their parent comes
                        // earlier in the list.
                        if (calendarColorSelected) {
                            if (item.isMsSyncItem() && item.getCategories(this) != null
                                    && !item.getCategories().isEmpty()) {
                                item.setColor(item.getCategories().get(0).getColor(),
                                        !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                                if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                                    parentTaskColor = item.getColor();
                                }
                            } else if (item.isMsSyncTask() && item instanceof Task
                                    && ((Task) item).getParentTaskId() != null && parentTaskColor != 0) {
                                // sub tasks take the color of their parent task
                                item.setColor(parentTaskColor, !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                            } else {
                                item.setColor(item.getCollectionColor(),
                                        !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                            }
                        } else {
                            item.setColor(selectedColor, !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                        }
                        updateCalendarOperations.add(item.getSaveContentProviderOperations(0, this, null));
                    }
                }
                // All updates go out as one bulk operation. Nothing is started when every item was
                // a multi-day duplicate.
                if (!updateCalendarOperations.isEmpty()) {
                    new MassiveCalendarOperations(this)
                            .startOperation(updateCalendarOperations.toArray(new CalendarOperation[0]));
                }
                // A colour is remembered as a recent custom colour only when no calendar had a key
                // for it and it is not one of the additional base colours.
                if (!calendarColorSelected && !colorKeyFound
                        && !ArrayUtils.contains(EventUtil.ADDITIONAL_BASE_ITEM_COLORS, selectedColor)) {
                    ColorUtil.updateLastUsedCustomColors(this, selectedColor, 1);
                }
                BaseContentFragment contentFragment = this.mContentFragment;
                // The action mode is closed only for list fragments that use multi-selection.
                if (contentFragment instanceof AgendaFragment || contentFragment instanceof TasksFragment
                        || contentFragment instanceof InvitesFragment) {
                    finishActionMode();
                }
            }
        }
    }

    public void addTextToTitle(BaseItem[] baseItems) {
        EventUtil.loadAdditionalInformation(baseItems, false, this);
        Bundle bundle = AddTextToDialogFragment.createBundle(getString(R.string.add_text_to_title), 0,
                getString(R.string.add_text_before_title), getString(R.string.add_text_after_title),
                getString(R.string.replace_text));
        // The whole selection is passed to the dialog as a single JSON string.
        String[] jsonItems = {Util.getGson().toJson(baseItems)};
        DialogActivity.open(this, 70, AddTextToDialogFragment.class, bundle, jsonItems);
    }

    public void addTextToDescription(BaseItem[] baseItems) {
        EventUtil.loadAdditionalInformation(baseItems, false, this);
        Bundle bundle = AddTextToDialogFragment.createBundle(getString(R.string.add_text_to_description), 1,
                getString(R.string.add_text_before_description), getString(R.string.add_text_after_description), null);
        String[] jsonItems = {Util.getGson().toJson(baseItems)};
        DialogActivity.open(this, 71, AddTextToDialogFragment.class, bundle, jsonItems);
    }

    public void addCategoriesToItems(BaseItem[] baseItems) {
        // Sub tasks are added to the list here so that later steps can give them their parent's
        // colour.
        EventUtil.loadAdditionalInformation(baseItems, false, true, this);
        ArrayList<BaseItem> baseItemList = new ArrayList<>(Arrays.asList(baseItems));
        EventUtil.addSubTasksCorrectlyToList(baseItemList, this);
        baseItems = baseItemList.toArray(new BaseItem[0]);
        AddCategoriesDialogFragment.showDialog(this, null,
                "TAG:dialog.fragment.add.categories", R.string.cancel, R.string.ok,
                this::addCategoriesToItemsImpl, new ArrayList<>(Arrays.asList(baseItems)));
    }

    public void addCategoriesToItemsImpl(Bundle b, boolean canceled) {
        if (!canceled && b != null) {
            ArrayList<BaseItem> items = b.getParcelableArrayList("key.extra.items");
            ArrayList<Category> categoriesToAdd = b.getParcelableArrayList("key.extra.categories.to.add");
            ArrayList<Category> categoriesToRemove = b.getParcelableArrayList("key.extra.categories.to.remove");
            boolean addBeforeChecked = b.getBoolean("key.extra.add.before.checked");
            ArrayList<CalendarOperation> updateCalendarOperations = new ArrayList<>();

            if (items != null) {
                CalendarOperation updatedItem;
                Category category;
                int parentTaskColor = 0;
                HashMap<String, LinkedHashMap<Integer, String>> eventColorKeyHashMap = new HashMap<>();
                ArrayList<Category> previousCategories;
                for (BaseItem item : items) {
                    // Sub tasks keep their categories unchanged and only take their parent's
                    // colour. That colour is zero until a parent with sub tasks has been handled
                    // earlier in the list. When it is zero, nothing is saved for the sub task.
                    if (item instanceof Task && ((Task) item).getParentTaskId() != null) {
                        if (parentTaskColor != 0) {
                            item.setColor(parentTaskColor, !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                            updateCalendarOperations.add(item.getSaveContentProviderOperations(2, this, null));
                        }
                    } else {
                        // The item's categories are changed below, so keep a deep copy of them as they were before.
                        previousCategories = item.getCategories(this);
                        // The copy holds the categories as they were before the changes. It is
                        // used to recognise a category-derived colour and to work out which
                        // category rows to add or remove.
                        ArrayList<Category> previousCategoriesClone = new ArrayList<>();
                        for (Category previousCategory : previousCategories) {
                            previousCategoriesClone.add(new Category().fromCategory(previousCategory));
                        }

                        // if there are categories to remove: remove them and reorder the remaining categories
                        if (categoriesToRemove != null) {
                            // Every category after a removed one moves up one position. Example:
                            // positions 0, 1, 2, and the one at 1 is removed, leaving 0, 1.
                            // Removing several categories repeats this shift once per removed
                            // entry.
                            for (Category category2 : categoriesToRemove) {
                                boolean didRemove = false;
                                Iterator<Category> it = previousCategories.iterator();
                                while (it.hasNext()) {
                                    category = it.next();
                                    if (category2.getCategoryId().equals(category.getCategoryId())) {
                                        it.remove();
                                        didRemove = true;
                                    } else if (didRemove) {
                                        category.setPosition(category.getPosition() - 1);
                                    }
                                }
                            }
                        }

                        // if there are new categories to add
                        if (categoriesToAdd != null) {
                            // This list starts as a copy of the categories to add. Any category
                            // the item already has is taken out, so nothing is added twice.
                            ArrayList<Category> newCategories = new ArrayList<>(categoriesToAdd);
                            // skip the categories the item already has
                            for (Category tempnewCat : previousCategories) {
                                for (Category tempExistingCat : categoriesToAdd) {
                                    if (tempnewCat.getCategoryId().equals(tempExistingCat.getCategoryId())) {
                                        newCategories.remove(tempExistingCat);
                                        break;
                                    }
                                }
                            }

                            // add new categories before OR after the existing ones - and correct positions
                            if (addBeforeChecked) {
                                // When the new categories go first, the existing ones are shifted
                                // back by the number added. Example: two new categories move
                                // existing positions 0, 1 to 2, 3.
                                previousCategories.addAll(0, newCategories);
                                if (previousCategories.size() > newCategories.size()) {
                                    for (int i = newCategories.size(); i < previousCategories.size(); i++) {
                                        previousCategories.get(i).setPosition(previousCategories.get(i).getPosition() + newCategories.size());
                                    }
                                }
                            } else {
                                // When the new categories go last, each appended one gets its list
                                // index as its position. Example: three existing and two new gives
                                // positions 3 and 4. If the item had no categories, the loop does
                                // not run.
                                previousCategories.addAll(newCategories);
                                if (previousCategories.size() > newCategories.size()) {
                                    for (int i = previousCategories.size() - newCategories.size(); i < previousCategories.size(); i++) {
                                        previousCategories.get(i).setPosition(i);
                                    }
                                }
                            }
                        }

                        // set the correct color to the item if needed
                        if (!previousCategories.isEmpty() && item.isMsSyncItem()) {
                            // The colour is replaced only while it still equals the calendar
                            // colour or the old first category colour. A colour the user picked by
                            // hand is left alone.
                            if (item.getColor() == item.getCollectionColor() || (!previousCategoriesClone.isEmpty() && item.getColor() == previousCategoriesClone.get(0).getColor())) {
                                item.setColor(previousCategories.get(0).getColor(), !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                                if (item instanceof Event) {
                                    LinkedHashMap<Integer, String> eventColorKeyMap;
                                    if (eventColorKeyHashMap.containsKey(item.getCollectionId())) {
                                        eventColorKeyMap = eventColorKeyHashMap.get(item.getCollectionId());
                                    } else {
                                        // This map is loaded by account rather than by calendar,
                                        // but it is still cached under the collection id.
                                        eventColorKeyMap = EventUtil.loadEventColorKeyMap(this, item.getAccountType(), item.getAccountName(), item.isCalDavItem());
                                        eventColorKeyHashMap.put(item.getCollectionId(), eventColorKeyMap);
                                    }
                                    ((Event) item).setColorKey(EventUtil.getColorKeyFromEventColorValue(eventColorKeyMap, item.getColor()));
                                }
                            }
                        } else if (!previousCategoriesClone.isEmpty() && item.getColor() == previousCategoriesClone.get(0).getColor()) {
                            item.setColor(item.getCollectionColor(), !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(this)));
                            if (item instanceof Event) {
                                ((Event) item).setColorKey(null);
                            }
                        }
                        // This colour is remembered for the sub tasks that follow this parent in
                        // the list.
                        if (item instanceof Task && ((Task) item).isHasSubTasks()) {
                            parentTaskColor = item.getColor();
                        }
                        updatedItem = item.getSaveContentProviderOperations(2, MainActivity.this, null);
                        updateCalendarOperations.add(updatedItem);

                        // update the actual categories table
                        ArrayList<Category> addedCategories = EventUtil.getNotFoundCategories(item.getCategories(this), previousCategoriesClone);
                        ArrayList<Category> removedCategories = EventUtil.getNotFoundCategories(previousCategoriesClone, item.getCategories(this));
                        updateCalendarOperations.addAll(EventUtil.getUpdateCategoriesForItemCalendarOperations(addedCategories, removedCategories, item, this));
                    }
                }

                // actually do the item updates
                if (!updateCalendarOperations.isEmpty()) {
                    MassiveCalendarOperations operations = new MassiveCalendarOperations(this);
                    operations.startOperation(updateCalendarOperations.toArray(new CalendarOperation[0]));
                }
            }
        }
    }

    public void combineItems(BaseItem[] baseItems) {
        ArrayList<BaseItem> baseItemArrayList = new ArrayList<>();
        Collections.addAll(baseItemArrayList, baseItems);

        CombineItemsDialogFragment.showDialog(this, null,
                "TAG:combine.items.dialog.fragment.title", R.string.cancel, R.string.ok,
                this::combineItems, baseItemArrayList);
    }

    public void combineItems(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // All of these values are set by the combine dialog. The resulting item is the one that
        // keeps the merged data.
        ArrayList<BaseItem> baseItems = bundle.getParcelableArrayList("bundle.extras.return.values.items");
        boolean combineTitle = bundle.getBoolean("bundle.extras.return.values.combine.title");
        boolean combineDescription = bundle.getBoolean("bundle.extras.return.values.combine.description");
        boolean combineAttendees = bundle.getBoolean("bundle.extras.return.values.combine.attendees");
        BaseItem resultingBaseItem = bundle.getParcelable("bundle.extras.return.values.resulting.item");

        if (resultingBaseItem != null) {
            StringBuilder title = new StringBuilder(resultingBaseItem.getTitle());
            StringBuilder description = new StringBuilder(resultingBaseItem.getDescription() != null ? resultingBaseItem.getDescription().trim() : "");
            ArrayList<EventAttendee> attendees = new ArrayList<>();
            // Only events have attendees, so the attendee option is ignored for other item types.
            if (!(resultingBaseItem instanceof Event)) {
                combineAttendees = false;
            }

            if (!combineTitle && !combineDescription && !combineAttendees) {
                SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.nothing_to_combine), -1);
            } else {
                if (baseItems != null) {
                    for (BaseItem baseItem : baseItems) {
                        // The resulting item's own values are already in the builders, so it is
                        // skipped here.
                        if (!baseItem.equals(resultingBaseItem)) {
                            if (combineTitle && !(baseItem.getTitle() == null || baseItem.getTitle().isEmpty())) {
                                // Titles are joined with single spaces. Example: "A" combined with
                                // "B" gives "A B".
                                title.append(" ").append(baseItem.getTitle());
                            }

                            if (combineDescription && !(baseItem.getDescription() == null || baseItem.getDescription().isEmpty())) {
                                // Descriptions are separated by a blank HTML line, but only once
                                // there is earlier text. Empty descriptions add nothing.
                                if (description.length() > 0) {
                                    description.append("<br><br>");
                                }
                                description.append(baseItem.getDescription());
                            }

                            if (combineAttendees && baseItem instanceof Event) {
                                ArrayList<EventAttendee> singleItemAttendees = ((Event) baseItem).getAttendees(getContentResolver());

                                if (!singleItemAttendees.isEmpty()) {
                                    attendees.addAll(singleItemAttendees);
                                }
                            }
                        }
                    }
                }

                resultingBaseItem.setTitle(title.toString());
                resultingBaseItem.setDescription(description.toString());

                // For recurring items, the start is set from the original begin of a multi-day
                // item, not from the shown day.
                if (resultingBaseItem.getRrule() != null && !resultingBaseItem.getRrule().isEmpty()) {
                    // set dtstart if necessary
                    resultingBaseItem.setDtstart(resultingBaseItem.getMultiDayOriginalBegin());
                    resultingBaseItem.setDtend(resultingBaseItem.getEnd());
                }
                // The item is saved before attendees are written, because the attendee rows refer
                // to its item id.
                resultingBaseItem.save(this, 0, null);

                if (combineAttendees && !attendees.isEmpty()) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                    for (EventAttendee attendee : attendees) {
                        boolean isNewAttendee = true;

                        for (EventAttendee existingAttendee : ((Event) resultingBaseItem).getAttendees(getContentResolver())) {
                            // Attendees are matched by email address. An address that already
                            // exists on the resulting event is not added again.
                            if (attendee.getEmail().equals(existingAttendee.getEmail())) {
                                isNewAttendee = false;
                                break;
                            }
                        }

                        if (isNewAttendee) {
                            EventAttendee eventAttendee = new EventAttendee();

                            eventAttendee.setEventId(resultingBaseItem.getItemId());
                            // The attendee is added as a regular attendee with invited status.
                            // Only the name, email, type and photo are copied from the source.
                            eventAttendee.setAttendeeId(-1L);
                            eventAttendee.setName(attendee.getName());
                            eventAttendee.setEmail(attendee.getEmail());
                            eventAttendee.setType(attendee.getType());
                            eventAttendee.setRelationship(Attendees.RELATIONSHIP_ATTENDEE);
                            eventAttendee.setStatus(Attendees.ATTENDEE_STATUS_INVITED);
                            eventAttendee.setPhotoThumbnailUri(attendee.getPhotoThumbnailUri());

                            operations.add(eventAttendee.getSaveContentProviderOperation().getContentProviderOperation());

                            ((Event) resultingBaseItem).addAttendeeWithoutCheck(eventAttendee);
                        }
                    }

                    if (!operations.isEmpty()) {
                        try {
                            // If the attendee batch fails, the failure is only logged. The
                            // combined title and description stay saved, and the success message
                            // is still shown.
                            getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
                        } catch (OperationApplicationException | RemoteException e) {
                            LogUtil.logException(e);
                        }
                    }
                }
                SnackbarAndToastUtil.showExtendedSnackbar(this, getString(R.string.information_combined), -1);
            }
        }
    }

    public void detachInstances(BaseItem[] baseItems) {
        EventUtil.loadAdditionalInformation(baseItems, true, this);
        List<CalendarOperation> operations = new ArrayList<>();
        String collectionId = null;
        for (BaseItem baseItem : baseItems) {
            // Only recurring events that have a sync id are detached. Everything else in the
            // selection is ignored.
            if (baseItem instanceof Event && !TextUtils.isEmpty(baseItem.getRrule())) {
                Event event = (Event) baseItem;
                if (event.getSyncId() != null) {
                    // The instance is deleted first. Its id, item id and rule are then cleared, so
                    // the save that follows creates a new single event with the instance's own
                    // times and no attendees.
                    operations.add(baseItem.getDeleteContentProviderOperation(0, this));
                    event.clearAttendees();
                    baseItem.setId(null);
                    baseItem.setItemId(null);
                    baseItem.setRrule(null);
                    baseItem.setDtstart(baseItem.getMultiDayOriginalBegin());
                    baseItem.setDtend(baseItem.getEnd());
                    operations.add(baseItem.getSaveContentProviderOperations(-1, this, null));
                    // Only the first detached item's collection is kept. The device workaround
                    // runs once, for that collection.
                    if (collectionId == null) {
                        collectionId = baseItem.getCollectionId();
                    }
                }
            }
        }
        if (!operations.isEmpty()) {
            MassiveCalendarOperations calendarOperations = new MassiveCalendarOperations(this);
            calendarOperations.startOperation(operations.toArray(new CalendarOperation[0]));
            SnackbarAndToastUtil.showExtendedSnackbar(this, this.getString(R.string.detach_instance_success), 0);
        }
        if (collectionId != null) {
            if (EventUtil.deviceHasEmuiRom()) {
                EventUtil.executeWorkaroundForEmuiRoms(this, collectionId);
            }
        }
    }

    public void addAttendees(BaseItem[] items) {
        if (items != null) {
            List<Event> events = new ArrayList<>();

            for (BaseItem item : items) {
                // Only events the user may invite people to are passed to the dialog. If none
                // qualify, no dialog is shown.
                if (item instanceof Event && item.isCanInvite()) {
                    EventUtil.loadAdditionalInformation(item, false, this);
                    events.add((Event) item);
                }
            }

            if (!events.isEmpty()) {
                mAddAttendeesDialogFragment = AddAttendeesDialogFragment.showDialog(this, null, "TAG:dialog.fragment.add.attendees",
                        R.string.cancel, R.string.ok, this::loadAttendeesIntoEvents, events);
            }
        }
    }

    public void loadAttendeesIntoEvents(Bundle bundle, boolean cancel) {
        if (!cancel && bundle != null) {
            List<Event> events = bundle.getParcelableArrayList("bundle.extras.return.values.events");
            boolean removeAttendees = bundle.getBoolean("bundle.extras.return.values.remove.attendees");
            List<EventAttendee> attendees = bundle.getParcelableArrayList("bundle.extras.return.values.new.attendees");
            // small batches run directly in the background, larger ones show a progress dialog
            boolean executeAsynchronously;
            // The size limits grow with device performance. Example: a medium device handles up to
            // 30 events and 30 attendees without a progress dialog. An unknown performance level
            // always uses the dialog.
            switch (DevicePerformance.getDevicePerformanceLevel(this)) {
                case LOW:
                    executeAsynchronously = events.size() <= 10 && attendees.size() <= 10;
                    break;
                case MEDIUM:
                    executeAsynchronously = events.size() <= 30 && attendees.size() <= 30;
                    break;
                case HIGH:
                    executeAsynchronously = events.size() <= 50 && attendees.size() <= 50;
                    break;
                default:
                    executeAsynchronously = false;
            }

            if (executeAsynchronously) {
                AddAttendeesAsyncTask task = new AddAttendeesAsyncTask(this, events, attendees, removeAttendees);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Each event counts three progress steps, plus one more step. Example: 4 events
                // give a maximum of 13.
                int maxProgress = events.size() * 3 + 1;
                AddAttendeesProgressDialogFragment.showDialog(this, null, null, R.string.cancel, R.string.ok, maxProgress, false, getString(R.string.loading_contacts), null, events, attendees, removeAttendees);
            }
        }
    }
}
