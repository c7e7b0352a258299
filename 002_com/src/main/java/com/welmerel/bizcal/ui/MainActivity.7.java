package com.welmerel.bizcal.ui;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.drawerlayout.widget.DrawerLayout;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.content.AgendaFragment;
import com.welmerel.bizcal.ui.content.InvitesFragment;
import com.welmerel.bizcal.ui.content.SearchFragment;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.dialogs.ColorPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoveByDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MoveToDialogFragment;
import com.welmerel.bizcal.ui.dialogs.TransferToCollectionDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogSkippedListener;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class MainActivity extends FabActivity implements
		DrawerLayout.DrawerListener,
		OnAccountsUpdateListener,
		OnUserAddedListener,
		PermissionGroupHandlerCallback,
		AuthUserServiceDialogSkippedListener,
		View.OnClickListener,
		ActionMode.Callback {

	// the currently active content action mode and search action mode
	private ActionMode mActionMode;
	public ActionMode mActionModeSearch;
	public EditText mActionModeSearchInput;
	public BaseContentFragment mContentFragment;
	private String mQuery;
	private int mCalendarPermissionRequestCode;
	private TransferToCollectionDialogFragment mTransferToCollectionDialogFragment;
	public boolean mRestartActionModeSearch;

	@Override
	public void onSupportActionModeStarted(@NonNull ActionMode mode) {
		super.onSupportActionModeStarted(mode);

		// Only these three tags are stored. Action modes with any other tag are not tracked here,
		// but the menu is still refreshed.
		if ("action_mode_search".equals(mode.getTag())) {
			mActionModeSearch = mode;
		} else if ("action_mode_week".equals(mode.getTag())
				|| "action_mode_agenda".equals(mode.getTag())) {
			mActionMode = mode;
		}

		if ("action_mode_agenda".equals(mode.getTag())) {
			if (mContentFragment instanceof SearchFragment) {
				setActiveSearchIndicator(R.drawable.ic_search_am_active_indicator_24dp);
			}
		}

		// refresh the options menu for the new action mode
		invalidateOptionsMenu();
	}

	@Override
	public void onSupportActionModeFinished(@Nullable ActionMode mode) {
		super.onSupportActionModeFinished(mode);

		if (mActionMode != null) {
			setActiveSearchIndicator(R.drawable.ic_arrow_back_24dp);
		}

		if (mode != null && "action_mode_agenda".equals(mode.getTag())) {
			if (mContentFragment instanceof AgendaFragment) {
				setActiveSearchIndicator(R.drawable.ic_arrow_back_24dp);
			}
		}

		// This is cleared whichever mode finished, including the search mode.
		mActionMode = null;
		invalidateOptionsMenu();

		// restart the search action mode with the previous query
		if (mode != null && "action_mode_week".equals(mode.getTag())) {
			// The flag is reset before the search mode restarts, so the restart runs once per
			// week-mode finish. mQuery must be non-null here, or the length call fails.
			if (mRestartActionModeSearch) {
				mRestartActionModeSearch = false;
				startActionModeSearch();
				mActionModeSearchInput.setText(mQuery);
				mActionModeSearchInput.setSelection(mQuery.length());
			}
		}
	}

	public void createEvent(long startTime) {
		createEvent(startTime, false, null);
	}

	public void createEvent(long startTime, long endTime) {
		if (!PermissionGroupHelper.hasCalendarPermission(MainActivity.this)) {
			requestCalendarPermission(30);
		} else {
			// Both times are shifted by the default zone's offset at that instant. In UTC+2, for
			// example, each value grows by 7,200,000 ms.
			Intent intent = EditActivity.getCreateIntent(this,
					startTime + TimeZone.getDefault().getOffset(startTime),
					endTime + TimeZone.getDefault().getOffset(endTime));
			startActivityForResult(intent, 30);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	public void createEvent(long startTime, boolean allDayEvent, BaseCollection preSelectedCalendar) {
		// An all-day event opens the editor even without calendar permission. Any other event
		// first needs the permission.
		if (allDayEvent || PermissionGroupHelper.hasCalendarPermission(MainActivity.this)) {
			Intent intent = EditActivity.getCreateIntent(this,
					startTime != -1 && startTime != Long.MAX_VALUE ? addHoursToCalendar(this, startTime, allDayEvent) : startTime,
					allDayEvent,
					preSelectedCalendar);
			startActivityForResult(intent, 30);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			requestCalendarPermission(30);
		}
	}

	public void requestCalendarPermission(int requestCode) {
		// The code is kept so the permission result can resume the action that asked for it.
		mCalendarPermissionRequestCode = requestCode;
		requestCalendarPermission(
				mContentFragment,
				getString(R.string.permission_title_explanation_calendar),
				this);
	}
	/**
	 * Returns the given day at the full hour after the current hour (for today, if a standard event time is set)
	 * or at 12:00 otherwise
	 */
	public static long addHoursToCalendar(Context context, long calendarObject, boolean allDayEvent) {
		// The hour is read before this same Calendar instance is moved to the target day, because
		// calendar and nowCalendar are one object. Reading it afterwards would give the target's
		// hour instead of the current one.
		java.util.Calendar nowCalendar = java.util.Calendar.getInstance();
		int hourOfDay = nowCalendar.get(java.util.Calendar.HOUR_OF_DAY);

		java.util.Calendar calendar = nowCalendar;
		calendar.setTimeInMillis(calendarObject);

		// Only a non-all-day event on today with a standard event time set gets the next full
		// hour. For example, at 14:35 this gives 15:00, and at 23:10 the added hour rolls over to
		// 00:00 the next day. Every other case gets 12:00 on the given day.
		if (DateUtils.isToday(calendarObject) && !allDayEvent && Settings.EventDefaults.getStandardEventTime(context) != -1) {
			calendar.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.add(java.util.Calendar.HOUR_OF_DAY, 1);
		} else {
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 12);
		}
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	public void editEvent(BaseItem event) {
		editEvent(event, false);
	}

	public void editEvent(BaseItem event, boolean focusTitle) {
		if (event instanceof Event && !TextUtils.isEmpty(event.getRrule())) {
			String jsonEvent = Util.getGson().toJson(event);

			int index = 0;
			String[] array;

			// The "selected occurrence" choice is offered only when the event has a sync id. With
			// it the list is selected, future, all; without it the list is future, all.
			if (((Event) event).getSyncId() != null) {
				array = new String[3];

				array[index++] = getString(R.string.delete_recurring_single_selected);

			} else {
				array = new String[2];
			}
			array[index++] = getString(R.string.delete_recurring_single_future);
			array[index] = getString(R.string.delete_recurring_single_all);
			Bundle b = ListPickerDialogFragment.createBundle(
					getString(R.string.edit_recurring, event.getTitle()), array);

			// The two caller ids tell the dialog result which list layout was shown, because the
			// same position means a different choice in each.
			int callerId = ((Event) event).getSyncId() != null ? 41 : 52;

			DialogActivity.open(this, callerId, ListPickerDialogFragment.class, b, jsonEvent, String.valueOf(focusTitle));
		} else {
			editEventImpl(event, 2, focusTitle);
		}
	}

	private void editEventImpl(BaseItem item, int appliedTo, boolean focusTitle) {
		// A request for 1 becomes 2 when the event's start equals its multi-day original begin.
		if (item instanceof Event && appliedTo == 1) {
			if (((Event) item).getDtstart() == ((Event) item).getMultiDayOriginalBegin()) {
				appliedTo = 2;
			}
		}

		if (item instanceof Task) {
			// A Microsoft-synced subtask is swapped for its parent before the editor opens, so the
			// editor gets the parent.
			if (((Task) item).isMsSyncTask() && ((Task) item).getParentTaskId() != null) {
				// Microsoft-synced subtasks are edited through their parent task
				item = ItemLoaderHelper.loadTask(MainActivity.this, ((Task) item).getParentTaskId());
			}
		}

		Intent intent = EditActivity.getEditIntent(MainActivity.this, item, appliedTo, focusTitle);
		startActivityForResult(intent, 40);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// The action mode ends once the editor has been started.
		finishActionMode();
	}

	public void shareEvents(BaseItem[] selectedEvents, int appliedTo) {
		EventUtil.shareEvents(selectedEvents, appliedTo, MainActivity.this);
	}

	public void cancelEventHint(Bundle args) {
		if (args != null) {
			Event event = args.getParcelable("dialog.extra.bundle.item");
			cancelOrUncancelEvent(event);
		}
	}

	public void cancelOrUncancelEvent(BaseItem item) {
		// Recurring events first ask which occurrences to change. Everything else is applied with
		// appliedTo 2 directly.
		if (item instanceof Event && !TextUtils.isEmpty(item.getRrule())) {
			String jsonEvent = Util.getGson().toJson(item);

			int index = 0;
			String[] array;

			if (((Event) item).getSyncId() != null) {
				array = new String[3];

				array[index++] = getString(R.string.delete_recurring_single_selected);

			} else {
				array = new String[2];
			}
			array[index++] = getString(R.string.delete_recurring_single_future);
			array[index] = getString(R.string.delete_recurring_single_all);
			Bundle b = ListPickerDialogFragment.createBundle(
					getString(((Event) item).getEventCancelled() ?
							R.string.uncancel_recurring :
							R.string.cancel_recurring, item.getTitle()), array);

			// As in editEvent, the caller id encodes whether the three-choice or two-choice list
			// was shown.
			int callerId = ((Event) item).getSyncId() != null ? 551 : 552;

			DialogActivity.open(this, callerId, ListPickerDialogFragment.class, b, jsonEvent);
		} else {
			cancelOrUncancelEventImpl(item, 2);
		}
	}

	public void cancelOrUncancelEventImpl(BaseItem item, int appliedTo) {
		if (item instanceof Event) {
			if (appliedTo == 1) {
				if (((Event) item).getDtstart() == ((Event) item).getMultiDayOriginalBegin()) {
					appliedTo = 2;
				}
			}

			Event event = ((Event) item);
			// The flag is flipped before attendees are updated, so the branch below sees the new
			// state. Cancelling sets attendees to declined, and uncancelling sets them to
			// accepted.
			event.setEventCancelled(!event.getEventCancelled());

			if (!event.getAttendees(getContentResolver()).isEmpty()) {
				if (event.getEventCancelled()) {
					EventUtil.updateAttendeeStatus(event, appliedTo == 2, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED, MainActivity.this);
				} else {
					EventUtil.updateAttendeeStatus(event, appliedTo == 2, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED, MainActivity.this);

				}
			}


			// For 0 and 1 the start is reset to the multi-day original begin, and extra data is
			// reloaded before saving. Items that are not Events are ignored.
			if (appliedTo == 0 || appliedTo == 1) {
				event.setDtstart(event.getMultiDayOriginalBegin());
				event.setDtend(event.getEnd());
				EventUtil.loadAdditionalInformation(event, false, MainActivity.this);
			}

			event.save(MainActivity.this, appliedTo, event.getId());

			finishActionMode();
		}
	}

	public void handleDeleteRecurringEvents(Bundle args) {
		if (args != null) {
			HashMap<Event, Integer> eventStatusHashMap = (HashMap<Event, Integer>) args.getSerializable("extra.content.event.status");
			ArrayList<BaseItem> events = args.getParcelableArrayList("extra.content.non.recurring.items");
			if (events != null) {
				// Items from this path are deleted with appliedTo 0. Items from deleteItem use 2.
				deleteEventsImpl(events.toArray(new BaseItem[0]), eventStatusHashMap, 0);
			}
		}
	}

	public void deleteEvents(BaseItem[] events, int appliedTo, boolean deleteFromDetailActivity) {
		EventUtil.deleteEvents(MainActivity.this, events, appliedTo, deleteFromDetailActivity);
	}

	public void deleteItem(Bundle args) {
		if (args != null) {
			ArrayList<BaseItem> eventsToDelete = args.getParcelableArrayList("dialog.extra.bundle.item.to.delete");
			if (eventsToDelete != null) {
				deleteEventsImpl(eventsToDelete.toArray(new BaseItem[0]), null, 2);
			}
		}
	}

	public void deleteEventsImpl(BaseItem[] itemsToDelete, HashMap<Event, Integer> eventStatusHashMap, int appliedTo) {
		EventUtil.deleteEventsImpl(MainActivity.this, itemsToDelete, eventStatusHashMap, appliedTo, mActionMode);
	}

	public void moveEventsTo(BaseItem[] events, boolean deleteFromDetailActivity, boolean moveWholeSeries) {
		EventUtil.loadAdditionalInformation(events, false, MainActivity.this);
		MoveToDialogFragment.showDialog(
				MainActivity.this,
				null,
				"TAG:move.to.dialog.fragment.move.events.to",
				this::moveEvents,
				events,
				false,
				false,
				deleteFromDetailActivity,
				moveWholeSeries);
	}

	public void moveEventsBy(BaseItem[] events, int amount, boolean deleteFromDetailActivity) {
		EventUtil.loadAdditionalInformation(events, false, MainActivity.this);
		MoveByDialogFragment.showDialog(
				MainActivity.this,
				null,
				"TAG:move.by.dialog.fragment.events",
				this::moveEvents,
				events,
				amount,
				deleteFromDetailActivity
		);
	}

	public void moveEvents(Bundle args, boolean cancelled) {
		if (!cancelled) {
			moveEvents(args);
		}
		// The fragment is resumed even after a cancelled dialog, so its view refreshes either way.
		mContentFragment.onResume();
	}

	public void moveEvents(Bundle args) {
		if (args != null) {
			// The list extra must be present, or this line fails. Element 0 is the moved item, and
			// any later elements are its moved subtasks.
			BaseItem[] newAndOldEvents = args.getParcelableArrayList("content_objects_move_to_items").toArray(new BaseItem[0]);
			if (newAndOldEvents.length >= 1 && mContentFragment instanceof DetailFragment) {
				BaseItem newEvent = newAndOldEvents[0];
				if (newAndOldEvents.length > 1 && newEvent instanceof Task) {
					Task newTaskEvent = (Task) newEvent;
					if (((Task) newEvent).isHasSubTasks()) {
						ArrayList<Task> subTasks = newTaskEvent.getSubTasks();
						for (int i = 1; i < newAndOldEvents.length; i++) {
							BaseItem subTask = newAndOldEvents[i];
							// A later element replaces the entry with the same id in the parent's
							// subtask list. Elements whose parent id differs are skipped.
							if (subTask instanceof Task && ((Task) subTask).getParentTaskId().equals(newTaskEvent.getId())) {
								for (int j = 0; j < subTasks.size(); j++) {
									Task oldSubTask = subTasks.get(j);
									if (oldSubTask.getId().equals(newAndOldEvents[i].getId())) {
										subTasks.set(j, (Task) newAndOldEvents[i]);
										break;
									}
								}
							}
						}
						newTaskEvent.setSubTasks(subTasks);
					}
				}
				showEvent(newEvent, -1, false, true, -1, false);
			}
			// Only these list fragments close the action mode after a move. A DetailFragment shows
			// the updated item instead.
			if (mContentFragment instanceof AgendaFragment ||
					mContentFragment instanceof TasksFragment ||
					mContentFragment instanceof InvitesFragment) {
				finishActionMode();
			}
		}
	}

	public void copyEvents(BaseItem[] events, boolean forceDialog, boolean copyWholeSeries) {
		if (events != null) {
			EventUtil.loadAdditionalInformation(events, true, MainActivity.this);

			// A single event without forceDialog goes straight to the copy editor. Several events,
			// or a forced dialog, go through the move-to dialog in copy mode.
			if (events.length == 1 && !forceDialog) {
				Intent intent = EditActivity.getCopyIntent(this, events[0]);
				startActivityForResult(intent, 47);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				if (mContentFragment instanceof AgendaFragment ||
						mContentFragment instanceof TasksFragment ||
						mContentFragment instanceof InvitesFragment) {
					finishActionMode();
				}
			} else {
				MoveToDialogFragment.showDialog(
						MainActivity.this,
						null,
						"TAG:move.to.dialog.fragment.copy.events",
						this::copyEvents,
						events,
						true,
						false,
						copyWholeSeries, false);
			}
		}
	}

	public void copyEvents(Bundle args, boolean cancelled) {
		if (!cancelled) {
			if (mContentFragment instanceof AgendaFragment ||
					mContentFragment instanceof TasksFragment ||
					mContentFragment instanceof InvitesFragment) {
				finishActionMode();
			}
		}
		mContentFragment.onResume();
	}

	public void copyEventToMultipleDays(BaseItem[] events) {
		if (events != null) {
			MoveToDialogFragment.showDialog(
					MainActivity.this,
					null,
					"TAG:move.to.dialog.fragment.copy.events.to.multiple.days",
					this::copyEventsMultiple,
					events,
					false,
					true,
					false, false);
		}
	}

	public void copyEventsMultiple(Bundle args, boolean cancelled) {
		if (!cancelled) {
			finishActionMode();
		}
		mContentFragment.onResume();
	}

	public void transferToAnotherCollection(BaseItem[] events, boolean isSubTaskMoveAction) {
		EventUtil.loadAdditionalInformation(events, true, MainActivity.this);
		mTransferToCollectionDialogFragment = TransferToCollectionDialogFragment.showDialog(
				MainActivity.this,
				null,
				"TAG:transfer.collection.dialog.fragment",
				events,
				isSubTaskMoveAction,
				this::handleCollection);
	}

	public void handleCollection(BaseItem eventsToBeOverwritten, boolean closeActionMode, BaseCollection selectedCalendar) {
		// In the detail view, the overwritten item is redisplayed and the action mode stays open.
		// Elsewhere the mode closes only when asked.
		if (mContentFragment instanceof DetailFragment) {
			if (eventsToBeOverwritten != null) {
				showEvent(eventsToBeOverwritten, -1, false, true, -1, false);
			}
		} else if (closeActionMode) {
			finishActionMode();
		}
		// This runs on both paths, for the calendar chosen in the dialog.
		activateCollectionIfNecessary(selectedCalendar);
	}

	public void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	public void changeColorOfEvents(BaseItem[] events) {
		EventUtil.loadAdditionalInformation(events, false, MainActivity.this);

		ArrayList<BaseItem> baseItemArrayList = new ArrayList<>(Arrays.asList(events));
		// Subtasks are added to the list before the colour dialog, so they are recoloured along
		// with their parents.
		EventUtil.addSubTasksCorrectlyToList(baseItemArrayList, MainActivity.this);

		events = baseItemArrayList.toArray(new BaseItem[0]);
		int[] colorArray;

		// The events array must not be empty. The palette, initial colour and account type all
		// come from the first item. Events use their calendar's colour map when it has entries.
		// Tasks and calendars without a map fall back to GOOGLE_EVENT_COLORS.
		if (events[0] instanceof Event) {
			BaseCollection calendar = CalendarLoaderHelper.loadCalendar(this, events[0].getCollectionId(), false);
			LinkedHashMap eventColorMap = EventUtil.loadEventColorKeyMap(MainActivity.this, calendar);
			if (eventColorMap != null && !eventColorMap.isEmpty()) {

				// The account type "LOCAL" changes how the colour map is turned into the palette.
				boolean isLocallyBasedCalendar =
						calendar.getAccountType() != null &&
						calendar.getAccountType().equals("LOCAL");

				colorArray = EventUtil.getArrayFromEventColorMap(eventColorMap, isLocallyBasedCalendar);
			} else {
				colorArray = EventUtil.GOOGLE_EVENT_COLORS;
			}
		} else {
			colorArray = EventUtil.GOOGLE_EVENT_COLORS;
		}
		ColorPickerDialogFragment.showDialog(
				MainActivity.this,
				null,
				"TAG:color.picker.dialog.fragment.main.event.color",
				this::setColor,
				colorArray,
				events[0].getCollectionColor(),
				true,
				false,
				1,
				getString(R.string.calendar_color),
				events[0].getCollectionColor(),
				false,
				true,
				events[0].getAccountType(),
				null,
				events,
				-1,
				false,
				false,
				null
		);
	}
}
