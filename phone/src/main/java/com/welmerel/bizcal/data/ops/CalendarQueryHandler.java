/*
 * Handles the completion callbacks of calendar, event, reminder, attendee, task, attachment and
 * category writes started through the AsyncQueryHandler base class. Each insert, update or delete
 * callback queues the content URIs its cookie type affects and counts itself. When the count
 * reaches mNumberOperations, all queued URIs are notified at once. An inserted event also gets a
 * follow-up batch of reminder, category, attendee and attachment saves that carry its new id.
 * All-day recurring events additionally get their real duration stored in a separate table and in
 * RecurrentAllDayEventsDurationSingleton.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.BizCalWorker;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorkerHelper;
import com.welmerel.bizcal.data.model.BaseReminder;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.events.EventReminder;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.provider.CustomListenerProvider;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenLoadedListener;
import com.welmerel.bizcal.data.sync.noos.AttachmentUserTokenWrapper;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationService;
import com.welmerel.bizcal.ui.attachments.SetAttendeeGoogleAttachmentAccessTask;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CalendarQueryHandler extends AsyncQueryHandler {

	/**
	 * Completed callbacks so far; checkEndOfOperations compares it with the inherited
	 * mNumberOperations to find the last one.
	 */
	private int mCountOperations = 0;
	/**
	 * URIs to notify once the last operation completes, kept free of duplicates so each is
	 * notified once per batch.
	 */
	private final ArrayList<Uri> mNotifyChangeUris = new ArrayList<>();
	/**
	 * Sticky flag: once any calendar insert or delete asks for a network sync, it stays true and
	 * is passed on for both calendar URIs.
	 */
	private boolean mSyncToNetwork;


	public CalendarQueryHandler(Context context) {
		super(context);
	}

	/**
	 * Queues nothing when notifyChange is false, so callers can pass the caller's flag straight
	 * through; the contains check is a linear scan, which is fine for the few URIs used here.
	 */
	private void addNotifyChangeUri(Uri uri, boolean notifyChange) {
		if(notifyChange && !mNotifyChangeUris.contains(uri)) {
			mNotifyChangeUris.add(uri);
		}
	}

	@Override
	protected void onInsertComplete(Object cookie, ContentProviderResult result, boolean notifyChange, boolean syncToNetwork) {
		// An event whose notifyNewId(true) returns true gets an immediate, unbatched notification
		// of its new row id, e.g. a result URI ending in "42" notifies ID_UPDATE_URI/42.
		if(result != null && result.uri != null) {
			String lastPathSegment = result.uri.getLastPathSegment();
			if(lastPathSegment != null) {
				if(cookie instanceof Event) {
					if(((Event) cookie).notifyNewId(true)) {
						Uri.Builder builder = CustomListenerProvider.ID_UPDATE_URI.buildUpon();
						builder.appendPath(lastPathSegment);
						notifyChange(builder.build());
					}
				}
			}
		}

		if(cookie instanceof CalendarModel) {
			CalendarModel calendar = (CalendarModel) cookie;

			if(result != null && result.uri != null) {
				String calendarSyncId = result.uri.getLastPathSegment();
				// mContext.get() can return null, in which case the favorite and ringtone values
				// are simply not stored.
				Context context = mContext.get();
				if(context != null) {
					SharedPreferences favoritePrefs = context.getSharedPreferences("Favorite", Context.MODE_PRIVATE);
					// Preference key is the new sync id followed by the account name, e.g. "7" and
					// "work" give "7work"; the same key form is used for ringtones below.
					favoritePrefs.edit().putInt(calendarSyncId + calendar.getAccountName(), calendar.getFavorite()).apply();
					SharedPreferences ringtonePrefs = context.getSharedPreferences("Ringtone", Context.MODE_PRIVATE);
					ringtonePrefs.edit().putString(calendarSyncId + calendar.getAccountName(), calendar.getRingtoneUri(context)).apply();
				}
			}

			addNotifyChangeUri(CustomListenerProvider.CALENDAR_URI, notifyChange);
			// The system Calendars URI is queued only when both flags are set, and only then does
			// the batch notify with sync enabled.
			if(notifyChange && syncToNetwork) {
				mSyncToNetwork  = true;
				addNotifyChangeUri(CalendarContract.Calendars.CONTENT_URI, notifyChange);
			}

		} else if(cookie instanceof Event) {
			Event event = (Event) cookie;

			if(result != null && result.uri != null) {
				String eventSyncId = result.uri.getLastPathSegment();
				// The new id must be set first, because every reminder, attendee, category and
				// attachment operation built below copies event.getItemId().
				event.setItemId(eventSyncId);

				ArrayList<CalendarOperation> operations = new ArrayList<>();
				if(event.getReminders() != null) {
					for (BaseReminder reminder : event.getReminders()) {
						// The reminder id is cleared and the reminder pointed at the new event
						// before its save operation is built.
						reminder.setReminderId(null);
						reminder.setItemId(event.getItemId());

						operations.add(reminder.getSaveContentProviderOperation());
					}
				}

				// Category rows are written only for MS-sync and CalDAV events, and only when a
				// context is still available.
				if(event.isMsSyncEvent() || event.isCalDavItem()) {
					if(event.getCategories() != null && !event.getCategories().isEmpty()) {
						Context context = mContext.get();
						if(context != null) {
							for(Category category : event.getCategories()) {
								operations.add(category.getItemSaveContentProviderOperation(event));
							}
						}
					}
				}

				if(event.getAttendees() != null && !event.getAttendees().isEmpty()) {
					// The account type is matched by substring, so any type containing "eas" or
					// "exchange" takes this path; the repair operation may be null and is then
					// skipped.
					if(event.getAccountType().contains("eas") || event.getAccountType().contains("exchange")) {
						Context context = mContext.get();
						if (context != null) {
							CalendarOperation repairAttendeOperation = event.getRepairExchangeAttendeesContentProviderOperation(context);
							if(repairAttendeOperation != null) {
								operations.add(repairAttendeOperation);
							}
						}
					}

					for(EventAttendee attendee : event.getAttendees()) {
						// Attendee id is reset to -1 and the event id is replaced before building
						// the save operation.
						attendee.setAttendeeId(-1);
						attendee.setEventId(event.getItemId());

						operations.add(attendee.getSaveContentProviderOperation());
					}
				}

				// Exchange events on EMUI devices get one extra repair operation, added even when
				// the event has no attendees.
				if((event.getAccountType().contains("eas") || event.getAccountType().contains("exchange")) && EventUtil.deviceHasEmuiRom()) {
					Context context = mContext.get();
					if(context != null) {
						operations.add(event.getRepairHuaweiOutlookEventsContentProviderOperation(context));
					}
				}

				addGoogleAttachmentOpsAndGiveAttendeesAccess(event, operations);

				// All follow-ups go out in one startOperation call; nothing is started when the
				// list is empty.
				if(!operations.isEmpty()) {
					startOperation(operations.toArray(new CalendarOperation[0]));
				}

				// Mode -1 selects the insert path of the duration workaround, which adds a row
				// without first looking for one.
				executeWorkaroundForRecurrentAllDayEvents(mContext.get(), event, -1);
			}

			// These URIs are queued even when the insert returned no result, so listeners still
			// get refreshed.
			addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
			addNotifyChangeUri(CalendarContract.Events.CONTENT_URI, notifyChange);
			if(event.isMsSyncEvent()) {
				addNotifyChangeUri(CustomListenerProvider.MS_EVENT_URI, notifyChange);
			}

		} else if(cookie instanceof EventReminder) {
			addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);

		} else if(cookie instanceof EventAttendee) {
			addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);

		} else if(cookie instanceof Task) {
			addNotifyChangeUri(TasksContract.Tasks.CONTENT_URI, notifyChange);

		} else if(cookie instanceof Attachment) {
			addNotifyChangeUri(TasksContract.EventAttachments.CONTENT_URI, notifyChange);

		} else if(cookie instanceof Category) {
			addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
		}

		// Every callback counts toward the batch whatever its cookie type or result, otherwise
		// checkEndOfOperations would never reach mNumberOperations.
		mCountOperations += 1;
		checkEndOfOperations();
	}

	@Override
	protected void onUpdateComplete(Object cookie, ContentProviderResult result, boolean notifyChange) {
		// With notifyChange false this callback only counts itself, so the attachment sync and
		// duration workaround below are skipped too.
		if(notifyChange) {
			if(cookie instanceof CalendarModel) {
				addNotifyChangeUri(CustomListenerProvider.CALENDAR_URI, notifyChange);

			} else if(cookie instanceof Event) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
				addNotifyChangeUri(CalendarContract.Events.CONTENT_URI, notifyChange);

				Event event = (Event) cookie;
				List<Attachment> attachments = event.getAttachments(mContext.get());
				String attachmentsCloudStorage = AttachmentUserUtil.getCloudStorageFromMultipleAttachments(attachments);
				// Runs only for Google Drive attachments on an event that already has a sync id.
				if(attachments != null &&
						!attachments.isEmpty() &&
						attachmentsCloudStorage != null &&
						attachmentsCloudStorage.equals("Google Drive") &&
						event.getSyncId() != null) {
					boolean newAttachmentAdded = false;
					for(Attachment attachment : attachments) {
						if(AttachmentUtil.saveAttachmentInDb(attachment, event)) {
							// Only attachments that saveAttachmentInDb accepts and that still lack
							// an event sync id are stamped and saved; if any were, the helper is
							// handed a fresh load of the attachments.
							if(attachment.getEventSyncId() == null || attachment.getEventSyncId().equals("")) {
								attachment.setEventSyncId(event.getSyncId());
								attachment.save(mContext.get(), true);
								newAttachmentAdded = true;
							}
						}
					}

					if(newAttachmentAdded) {
						GoogleAttachmentWorkerHelper.addAttachments(mContext.get(), event.getOwnerAccount(), event.getSyncId(), event.getAccountName(), event.getAttachments(mContext.get()));
					}
				}
				// Any mode other than -1 takes the lookup path, which updates a stored duration or
				// adds one.
				executeWorkaroundForRecurrentAllDayEvents(mContext.get(), event, 2);

			} else if(cookie instanceof EventReminder) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);

			} else if(cookie instanceof EventAttendee) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);

			} else if(cookie instanceof Birthday) {
				addNotifyChangeUri(CustomListenerProvider.BIRTHDAY_URI, notifyChange);

			} else if(cookie instanceof Task) {
				addNotifyChangeUri(TasksContract.Tasks.CONTENT_URI, notifyChange);
			}
		}

		mCountOperations += 1;
		checkEndOfOperations();
	}

	@Override
	protected void onDeleteComplete(Object cookie, ContentProviderResult result, boolean notifyChange, boolean syncToNetwork) {
		if(notifyChange) {
			if(cookie instanceof CalendarModel) {
				addNotifyChangeUri(CustomListenerProvider.CALENDAR_URI, notifyChange);
				// Same as mSyncToNetwork = mSyncToNetwork || syncToNetwork, so an earlier true is
				// never lost.
				mSyncToNetwork = mSyncToNetwork ? true : syncToNetwork;
				if(syncToNetwork) {
					addNotifyChangeUri(CalendarContract.Calendars.CONTENT_URI, notifyChange);
				}
			} else if(cookie instanceof Event) {
				// An event queues EVENT_URI only when notifyNewId(false) returns false.
				if(!((Event) cookie).notifyNewId(false)) {
					addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
				}
			} else if(cookie instanceof EventReminder) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
			} else if(cookie instanceof EventAttendee) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
			} else if(cookie instanceof Task) {
				addNotifyChangeUri(TasksContract.Tasks.CONTENT_URI, notifyChange);
			} else if(cookie instanceof Category) {
				addNotifyChangeUri(CustomListenerProvider.EVENT_URI, notifyChange);
			}
		}

		mCountOperations += 1;
		checkEndOfOperations();
	}

	private void checkEndOfOperations() {
		// Runs once, when the last callback of the batch completes; calendar URIs carry the
		// accumulated sync flag and all others are notified without sync.
		if(mCountOperations == mNumberOperations) {
			for(Uri u : mNotifyChangeUris) {
				if(u.equals(CalendarContract.Calendars.CONTENT_URI) || u.equals(CustomListenerProvider.CALENDAR_URI)) {
					notifyChange(u, mSyncToNetwork);
				} else {
					notifyChange(u);
				}
			}

			// On API 36 and later, when BizCalWorker.urisNeedAction accepts the queued URIs,
			// alarms, alert notifications, the ongoing notification and all widgets are refreshed
			// here.
			if(Build.VERSION.SDK_INT >= 36 /* Build.VERSION_CODES.BAKLAVA */ && BizCalWorker.urisNeedAction(mNotifyChangeUris)) {
				Context context = mContext.get();
				if(context != null) {
					AlertWorker.scheduleAlarm(context);
					AlertWorker.updateNotifications(context);
					OngoingNotificationService.updateOngoingNotification(context, new Intent());
					WidgetProvider.updateAllWidgets(context, false, false);
				}
			}
		}
	}

	/**
	 * Returns early unless the event is all-day, has a non-empty RRULE and a context is available.
	 */
	private void executeWorkaroundForRecurrentAllDayEvents(Context context, Event event, int mode) {
		if (context == null || !event.isAllDay()) {
			return;
		}
		if (event.getRrule() == null || event.getRrule().isEmpty()) {
			return;
		}

		if (mode == -1) {
			workAroundRecurrentAllDayEventsAddItem(context, event);
		} else {
			// Looks up the stored row by event id, reading the row id from column 0 and the
			// duration from column 2.
			String[] selectionArgs = new String[]{event.getItemId()};
			Cursor cursor = context.getContentResolver().query(TasksContract.RecurrentAllDayEventsDuration.CONTENT_URI, null, "event_id =?", selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String id = cursor.getString(0);
					long durationMillis = cursor.getLong(2);
					long eventDuration = event.getDtend() - event.getDtstart();

					// The table and the singleton are updated only when the current dtend minus
					// dtstart differs from the stored value; a missing row falls back to adding
					// one.
					if (eventDuration != durationMillis) {
						ContentValues cv = new ContentValues();
						cv.put("duration_millis", eventDuration);

						Uri.Builder uri = TasksContract.RecurrentAllDayEventsDuration.CONTENT_URI.buildUpon();
						Uri updateUri = uri.appendPath(id).build();
						context.getContentResolver().update(updateUri, cv, null, null);
						RecurrentAllDayEventsDurationSingleton.getInstance(context).addOrUpdateDurationForEvent(event.getItemId(), eventDuration);
					}
				} else {
					workAroundRecurrentAllDayEventsAddItem(context, event);
				}
				// Closed on both branches; a null cursor skips the whole update.
				cursor.close();
			}
		}
	}

	private void workAroundRecurrentAllDayEventsAddItem(Context context, Event event) {
		long duration = event.getDtend() - event.getDtstart();
		// Days are rounded from milliseconds, e.g. 172800000 ms gives 2.0 and is stored, while
		// 86400000 ms, or anything up to 1.5 days, rounds to 1 and is skipped.
		int days = Math.round((duration / 86400000f));

		if (days == 1) { // nothing to store for events lasting exactly one day
			return;
		}

		ContentValues cv = new ContentValues();
		// Each row gets a new random UUID as its id.
		cv.put("_id", UUID.randomUUID().toString());
		cv.put("event_id", event.getItemId());
		cv.put("duration_millis", duration);

		Uri uri = TasksContract.RecurrentAllDayEventsDuration.CONTENT_URI;
		// A failed insert is only logged; the singleton still receives the duration, so the
		// in-memory value can exist without a stored row.
		try {
			context.getContentResolver().insert(uri, cv);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		RecurrentAllDayEventsDurationSingleton.getInstance(context).addOrUpdateDurationForEvent(event.getItemId(), duration);
	}

	private void notifyChange(Uri uri) {
		notifyChange(uri, false);
	}

	private void notifyChange(Uri uri, boolean syncToNetwork) {
		// Does nothing when the resolver reference returns null.
		ContentResolver cr = mResolver.get();
		if (cr != null) cr.notifyChange(uri, null, syncToNetwork);
	}

	private void addGoogleAttachmentOpsAndGiveAttendeesAccess(Event event, ArrayList<CalendarOperation> operations) {
		// Attachments accepted by saveAttachmentInDb get their id cleared and the new event id
		// set, and are added to the caller's follow-up batch.
		List<Attachment> attachments = event.getAttachments(mContext.get());
		if(attachments != null && attachments.size() > 0) {
			for(Attachment a : attachments) {
				if(AttachmentUtil.saveAttachmentInDb(a, event)) {
					a.setId(null);
					a.setItemId(event.getItemId());
					operations.add(a.getSaveContentProviderOperation());
				}
			}

			if(event.getAttendees() != null && event.getAttendees().size() > 0) {
				// Attendee access is granted only when the user organizes the event or it has no
				// id, and only when the context is a BaseAuthActivity that can supply attachment
				// users and tokens.
				if((event.isOrganizer() || event.getId() == null) &&
						mContext.get() instanceof BaseAuthActivity) {
					// The account is resolved from the first attachment alone; without a matching
					// user nothing is granted.
					User attachmentUser = AttachmentUserUtil.getUserFromAttachment(((BaseAuthActivity) mContext.get()).mUserServiceViewModel.getAttachmentUsers(), attachments.get(0));
					if(attachmentUser != null) {
						String attachmentToken = ((BaseAuthActivity) mContext.get()).mUserServiceViewModel.getAttachmentToken(attachmentUser);
						// With a cached token access is granted now; otherwise the token is loaded
						// and access is granted from onAttachmentUserTokenLoaded.
						if(attachmentToken != null) {
							CloudStorage cloudStorage = CloudStorage.Companion.service(attachmentUser.getType(), attachmentToken);
							// Only a GoogleDriveStorageService can grant access; errors reported
							// by the task are logged.
							if (cloudStorage instanceof GoogleDriveStorageService) {
								SetAttendeeGoogleAttachmentAccessTask.runTask(mContext.get(), (GoogleDriveStorageService) cloudStorage, AttachmentUtil.getAttendeeAccessFromAttachments(attachments), event, e -> {
									if (e != null) {
										LogUtil.logException(e);
									}
								});
							}
						} else {
							((BaseAuthActivity) mContext.get()).mUserServiceViewModel.loadAttachmentToken(attachmentUser, ((BaseAuthActivity) mContext.get()), new AttachmentUserTokenLoadedListener() {
								@Override
								public void onAttachmentUserTokenLoaded(User user, AttachmentUserTokenWrapper tokenWrapper) {
									CloudStorage cloudStorage = CloudStorage.Companion.service(user.getType(), tokenWrapper.getToken());
									if (cloudStorage instanceof GoogleDriveStorageService) {
										SetAttendeeGoogleAttachmentAccessTask.runTask(mContext.get(), (GoogleDriveStorageService) cloudStorage, AttachmentUtil.getAttendeeAccessFromAttachments(attachments), event, e -> {
											if (e != null) {
												LogUtil.logException(e);
											}
										});
									}
								}

								// Re-auth, generic and connectivity failures are ignored, so no
								// access is granted in those cases.
								@Override
								public void onReAuthError(User user, UserService userService) {

								}

								@Override
								public void onError(Exception e) {

								}

								@Override
								public void onInternetConnectionError() {

								}
							});
						}
					}
				}
			}
		}
	}
}
