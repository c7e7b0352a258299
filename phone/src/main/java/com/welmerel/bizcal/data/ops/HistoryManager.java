/*
 * Reads and writes autocomplete history rows in the History table of the tasks content provider.
 * Each row has an integer type, content text, a use count and a timestamp. Query methods build SQL
 * selections and one of three sort orders. Attendee rows (type 4) hold content in "name <email>"
 * form and are merged so that one row per email remains. The single-item paths do this through
 * addOrEditItem, and bulkInsert does it within one batch. Time zones used are recorded as type 13
 * rows.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.androidextensions.timezonepicker.TimeZoneItem;
import com.welmerel.androidextensions.timezonepicker.TimeZoneUtil;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HistoryManager {
	private final Context mContext;

	public HistoryManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when the resolver gives no cursor. Type -1 selects every type, and sort -1
	 * falls through to the alphabetical default.
	 */
	public ArrayList getItems(int type, int historySortSettings) {
		Cursor c = getItemsCursor(type, historySortSettings);
		ArrayList<HistoryItem> items = null;
		if (c != null) {
			c.moveToPosition(-1);
			
			items = new ArrayList(c.getCount());
			while (c.moveToNext()) {
				items.add(new HistoryItem().fromCursor(c));
			}
			c.close();
		}
		return items;
	}

	public ArrayList getItems() {
		return getItems(-1, -1);
	}

	public Cursor getItemsCursor(int type, int historySortSettings) {
		return getItemsCursor(type, historySortSettings, null);
	}

	public Cursor getItemsCursor(int type, int historySortSettings, CharSequence charSequence) {
        return getItemsCursor(type, historySortSettings, charSequence, true, 0);
	}

	/**
	 * Clauses are appended with AND as each filter applies: a negative type adds no type filter,
	 * and a minDate of 0 adds no date filter. With prefix set, or with fewer than 3 characters,
	 * content must start with the text. Otherwise it may also contain the text at the start of a
	 * later word. For example, non-prefix "lun" matches "lun%" or "% lun%".
	 */
	public Cursor getItemsCursor(int type, int historySortSettings, CharSequence charSequence, boolean prefix, long minDate) {
		String selection = null;
		String[] selectionArgs = null;

		if (type >= 0) {
			selection = "type=" + type;
		}

		if (charSequence != null && charSequence.length() > 0) {
			String compare = charSequence.toString();
			if (charSequence.length() < 3 || prefix) {
				// Rows equal to the typed text are excluded.
				selection = (selection == null ? "" : selection + " AND ") + "content LIKE ? AND content != ?";
				selectionArgs = new String[]{compare + "%", compare};
			} else {
				selection = (selection == null ? "" : selection + " AND ") + "(content LIKE ? OR content LIKE ?) AND content != ?";
				selectionArgs = new String[]{compare + "%", "% " + compare + "%", compare};
			}

		}

		if (minDate != 0) {
			selection = (selection == null ? "" : selection + " AND ") + "timestamp >= " + minDate;
		}

		// Mode 1 puts the most recent rows first, mode 2 the most used, and any other value sorts
		// alphabetically ignoring case.
		String sortOrder;
		if (historySortSettings == 1) {
			sortOrder = "timestamp DESC, count DESC, content COLLATE NOCASE ASC";
		} else if (historySortSettings == 2) {
			sortOrder = "count DESC, timestamp DESC, content COLLATE NOCASE ASC";
		} else {
			sortOrder = "content COLLATE NOCASE ASC, timestamp DESC, count DESC";
		}

		return mContext.getContentResolver().query(TasksContract.History.CONTENT_URI, null, selection, selectionArgs, sortOrder);
	}

	/**
	 * Searches attendee rows. Text shorter than 4 characters is matched as a prefix, and longer
	 * text anywhere in the content. charSequence must not be null because its length is read.
	 */
	public Cursor getAttendeesCursor(int sortSettings, CharSequence charSequence, List blackList) {
		String selection = "type=4 AND content LIKE ?";
		String[] selectionArgs;

		if (blackList != null) {
			selectionArgs = new String[blackList.size() +1];
			if (charSequence.length() < 4) {
				selectionArgs[0] = charSequence + "%";
			} else {
				selectionArgs[0] = "%" + charSequence + "%";
			}
			for (int i = 0; i < blackList.size(); i++) {
				// exclude entries whose content contains the blacklisted <email>
				selection = selection + " AND (content NOT LIKE ?)";
				selectionArgs[i +1] = "%<" + blackList.get(i) + ">%";
			}
		} else {
			if (charSequence.length() < 4) {
				selectionArgs = new String[] {charSequence + "%"};
			} else {
				selectionArgs = new String[] {"%" + charSequence + "%"};
			}
		}

		String sortOrder;
        if (sortSettings == 1) {
			sortOrder = "timestamp DESC, count DESC, content COLLATE NOCASE ASC";
		} else if (sortSettings == 2) {
			sortOrder = "count DESC, timestamp DESC, content COLLATE NOCASE ASC";
		} else {
			sortOrder = "content COLLATE NOCASE ASC, " +
                    "timestamp DESC, " +
                    "count DESC";
		}

		return mContext.getContentResolver().query(TasksContract.History.CONTENT_URI, null, selection, selectionArgs, sortOrder);
	}

	/**
	 * Matches the trimmed content exactly within one type. If several rows match, the one with the
	 * highest count is returned; null if none.
	 */
	public HistoryItem getItem(int type, String content) {
		String selection = "type=" + type + " AND content = ?";

		String[] selectionArgs = new String[] { content.trim() };
		String sortOrder = "count DESC, " +
                "timestamp DESC, " +
                "content COLLATE NOCASE ASC";

		Cursor c = mContext.getContentResolver().query(TasksContract.History.CONTENT_URI, null, selection, selectionArgs, sortOrder);
		HistoryItem historyItem = null;

		if (c != null) {
			if (c.moveToFirst()) {
				historyItem = new HistoryItem().fromCursor(c);
			}
			c.close();
		}
		return historyItem;
	}

	/**
	 * All attendee entries with the same email.
	 * These entries will later be merged together.
	 */
	private ArrayList findEmailMatchingAttendeeEntries(HistoryItem item) {
		// Returns null when the item's content holds no email.
		String email = item.getEmailFromContent();
		if (email == null) return null;

		String selection = "type = 4 AND " +
				"(content LIKE ?)";
		// The substring pattern can catch other emails that contain this one, so each row is
		// checked below for a case-insensitive exact email match.
		String[] selectionArgs = new String[] { "%" + email + "%" };

		ArrayList<HistoryItem> attendees = null;

		Cursor c = mContext.getContentResolver().query(TasksContract.History.CONTENT_URI,
				null, selection, selectionArgs, null);
		if (c != null) {
			attendees = new ArrayList<>();
			c.moveToPosition(-1);
			while(c.moveToNext()) {
				HistoryItem itemFromCursor = new HistoryItem().fromCursor(c);
				if (email.equalsIgnoreCase(itemFromCursor.getEmailFromContent())) {
					attendees.add(itemFromCursor);
				}
			}
			c.close();
		}

		// An empty result is turned into null, so callers only have to test for null.
		return attendees != null && attendees.size() > 0 ? attendees : null;
	}

	/**
	 * Merges all attendee entries with the same email to one entry.
	 */
	private HistoryItem mergeEmailMatchingAttendeeEntries(ArrayList<HistoryItem> attendees) {
		// A single entry is returned as it is, with no merging.
		if (attendees == null || attendees.size() <= 1) {
			return attendees != null ? attendees.get(0) : null;
		} else {
			HistoryItem attendee = new HistoryItem();
			// The merged entry keeps the first entry's id, so the later update overwrites that
			// existing row.
			attendee.setId(attendees.get(0).getId());
			attendee.setType(4);

			String email = attendees.get(0).getEmailFromContent();
			if (email == null) return null;

			int count = 0;
			long timestamp = 0;
			String name = null;

			// Counts are summed, the latest timestamp wins, and names are folded pairwise. For
			// example, counts 3 and 2 with timestamps 100 and 250 give count 5 and timestamp 250.
			for (int i = 0; i < attendees.size(); i++) {
				HistoryItem histItem = attendees.get(i);
				count += histItem.getCount();
				timestamp = Math.max(timestamp, histItem.getTimestamp());
				name = mergeAttendeeContentNames(email, name, histItem.getNameFromContent());
			}

			attendee.setCount(count);
			attendee.setTimestamp(timestamp);
			String content = (TextUtils.isEmpty(name) ? email : name)+ " <" + email + ">";
			attendee.setContent(content);
			return attendee;
		}
	}

	/**
	 * Rules apply in order. An empty name loses. Equal names return that name. A name equal to the
	 * email loses to one that isn't. A name containing a space beats one without. Otherwise the
	 * longer trimmed name wins, and ties go to name1. For example, "Ann" versus "Ann Lee" gives
	 * "Ann Lee", and "Anna" versus "Ann" gives "Anna".
	 */
	public static String mergeAttendeeContentNames(String email, String name1, String name2) {
		if (email == null) return null;

		if (TextUtils.isEmpty(name1)) return name2;
		if (TextUtils.isEmpty(name2)) return name1;

		if (name1.equals(name2)) return name1;

		if (name1.equals(email) != name2.equals(email)) return name1.equals(email) ? name2 : name1;
		if (!name1.trim().contains(" ") && name2.trim().contains(" ")) return name2;
		if (name1.trim().contains(" ") && !name2.trim().contains(" ")) return name1;

		if (name1.trim().length() < name2.trim().length()) return name2;

		return name1;
	}

	/**
	 * Only attendee rows are merged by email; every other type is a plain insert when the id is
	 * null, and an update otherwise. A new attendee with no match is inserted. Otherwise it is
	 * merged into the existing rows: the survivor is updated and every other matched row is
	 * deleted.
	 */
	public void addOrEditItem(HistoryItem item) {
		if (item.getType() == 4) {
			ArrayList<HistoryItem> otherAttendees =findEmailMatchingAttendeeEntries(item);
			if (item.getId() == null) {
				if (otherAttendees == null) {
					insertItem(item);
				} else {
					// The new item goes last, and deleteDoubleMatches never touches the last
					// element, which is the one still without an id.
					otherAttendees.add(item);
					HistoryItem historyItemMerged = mergeEmailMatchingAttendeeEntries(otherAttendees);
					if (historyItemMerged != null) {
						deleteDoubleMatches(otherAttendees, historyItemMerged);
						updateItem(historyItemMerged);
					} else {
						updateItem(item);
					}
				}
			} else {
				if (otherAttendees != null && otherAttendees.size() > 1) {
					replaceWithEditedItem(otherAttendees, item);
					HistoryItem historyItemMerged = mergeEmailMatchingAttendeeEntries(otherAttendees);
					if (historyItemMerged != null) {
						// The edited item's id replaces the merged id, so the edited row survives
						// and the other rows for the email are deleted.
						historyItemMerged.setId(item.getId());
						deleteDoubleMatches(otherAttendees, historyItemMerged);
						updateItem(historyItemMerged);
					} else {
						updateItem(item);
					}
				} else {
					updateItem(item);
				}
			}
		} else {
			if (item.getId() == null) insertItem(item);
			else updateItem(item);
		}
	}

	/**
	 * Deletes only when there is more than one entry, and never touches the last element. In
	 * addOrEditItem, that last element is the new or edited item; a new item has no id yet.
	 */
	private void deleteDoubleMatches(ArrayList<HistoryItem> otherAttendees, HistoryItem mergedItem) {
		// The loop stops before the last element, and it skips whichever entry has the merged
		// item's id.
		if (otherAttendees.size() > 1) {
			for (int i = 0; i < otherAttendees.size() -1; i++) {
				if (!otherAttendees.get(i).getId().equals(mergedItem.getId())) {
					deleteItem(otherAttendees.get(i));
				}
			}
		}
	}
	
	/**
	 * Drops every copy with the edited item's id, then appends the edited version last so that
	 * deleteDoubleMatches leaves it alone.
	 */
	private void replaceWithEditedItem(ArrayList<HistoryItem> otherAttendees, HistoryItem item) {
		Iterator<HistoryItem> it = otherAttendees.iterator();
		while (it.hasNext()) {
			if (item.getId().equals(it.next().getId())) it.remove();
		}
		otherAttendees.add(item);
	}

	/**
	 * Any existing id is overwritten with a new random UUID before the insert.
	 */
	private void insertItem(HistoryItem item) {
		addNameIfEmpty(mContext, item);
		item.setId(UUID.randomUUID().toString());
		ContentValues cv = item.toValues();
		
		// insert new history entry
		mContext.getContentResolver().insert(TasksContract.History.CONTENT_URI, cv);
	}
	
	private void updateItem(HistoryItem item) {
		addNameIfEmpty(mContext, item);
		// A row is addressed by its id appended to the URI path.
		Uri uri = TasksContract.History.CONTENT_URI.buildUpon().appendPath(item.getId()).build();
		ContentValues cv = item.toValues();
		
		// updated history entry
		mContext.getContentResolver().update(uri, cv, null, null);
	}
	
	/**
	 * Applies only to attendee rows whose name is empty or equals the email. With a non-null
	 * context and the contacts permission, it looks up the email in device contacts, ordered by
	 * times contacted. If no display name is found, the content becomes "email <email>".
	 */
	public static void addNameIfEmpty(Context context, HistoryItem item) {
		if (item.getType() == 4) {
			// extract name and email
			String name = item.getNameFromContent();
			String email = item.getEmailFromContent();

			if (TextUtils.isEmpty(name) || (name != null && name.equals(email))) {
				// check device contacts for name
				String displayName = null;
				if (context != null && PermissionGroupHelper.hasContactsPermission(context)) {
					Uri contactsUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(email));
					Cursor c = context.getContentResolver().query(contactsUri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, ContactsContract.CommonDataKinds.Email.TIMES_CONTACTED + " DESC, " + ContactsContract.Data.DISPLAY_NAME);
					if (c != null) {
						c.moveToPosition(-1);
						// Stops at the first row with a non-null display name.
						while (c.moveToNext() && displayName == null) {
							displayName = c.getString(0);
						}
						c.close();
					}
				}

				// write name to content
				name = TextUtils.isEmpty(displayName) ? email : displayName;
				item.setContent(name + " <" + email + ">");
			}
		}
	}
	
	/**
	 * Every item gets a new UUID, and no attendee merging is done; HistoryInitTask uses this for
	 * titles.
	 */
	public void bulkInsertTitleLocation(HistoryItem[] items) {
		ContentValues[] cv = new ContentValues[items.length];
		for (int i = 0; i < items.length; i++) {
			items[i].setId(UUID.randomUUID().toString());
			cv[i] = items[i].toValues();
		}

		// bulk insert history data
		mContext.getContentResolver().bulkInsert(TasksContract.History.CONTENT_URI, cv);
	}

	/**
	 * Non-attendee items pass straight through. Attendee items are grouped by email: the first one
	 * seen keeps its UUID and absorbs the others' counts, latest timestamp and best name. Items
	 * without an email all fall under the null key. For example, "Ann <a@x>" with count 1 and "Ann
	 * Lee <a@x>" with count 2 become one row, "Ann Lee <a@x>" with count 3.
	 */
	public void bulkInsert(HistoryItem[] items) {
		List<ContentValues> valuesList = new ArrayList();
		Map<String, HistoryItem> attendeeMap = new HashMap<>();

		for (HistoryItem item : items) {
			item.setId(UUID.randomUUID().toString());

			if (item.getType() != 4) {
				valuesList.add(item.toValues());
				continue;
			}

			String content = item.getEmailFromContent();
			HistoryItem matchingItem = attendeeMap.get(content);
			if (matchingItem == null) {
				attendeeMap.put(content, item);
			} else {
				matchingItem.setCount(matchingItem.getCount() + item.getCount());
				matchingItem.setTimestamp(Math.max(matchingItem.getTimestamp(), item.getTimestamp()));
				String name = mergeAttendeeContentNames(content, matchingItem.getNameFromContent(), item.getNameFromContent());
				matchingItem.setContent((TextUtils.isEmpty(name) ? content : name)+ " <" + content + ">");
				attendeeMap.put(content, matchingItem);
			}
		}

		// Merged attendee rows are appended after all other rows; their order among themselves
		// follows HashMap iteration.
		if (!attendeeMap.isEmpty()) {
			Iterator<Map.Entry<String, HistoryItem>> entries = attendeeMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, HistoryItem> entry = entries.next();
				valuesList.add(entry.getValue().toValues());
			}
		}

		mContext.getContentResolver().bulkInsert(
				TasksContract.History.CONTENT_URI,
				valuesList.toArray(new ContentValues[valuesList.size()])
		);
	}
	
	/**
	 * An item without an id deletes nothing.
	 */
	public void deleteItem(HistoryItem item) {
		if (item.getId() != null) {
			Uri uri = TasksContract.History.CONTENT_URI.buildUpon().appendPath(item.getId()).build();
			mContext.getContentResolver().delete(uri, null, null);
		}
	}

	/**
	 * Records one use of a time zone as a type 13 row. An existing row has its count raised and
	 * its timestamp refreshed. A new row starts at count 1 and is inserted, because its id is
	 * null.
	 */
	public void storeTimeZoneInHistoryDatabase(String timeZoneId) {
		HistoryItem historyItem = getItem(13, timeZoneId);
		if (historyItem == null) {
			historyItem = new HistoryItem(13, timeZoneId);
		}
		historyItem.setCount(historyItem.getCount() +1);
		historyItem.setTimestamp(System.currentTimeMillis());
		addOrEditItem(historyItem);
	}

	/**
	 * Rows are read most recent first. Ids that TimeZoneUtil does not resolve are skipped. The
	 * result is never null; it may be an empty list.
	 */
	public ArrayList loadHistoryTimeZones(boolean includeHistoryData, String textSearchQuery, String locale) {
		ArrayList<HistoryItem> historyTimezones = getItems(13, 1);
		ArrayList<TimeZoneItem> timeZones = new ArrayList<>();
		if (historyTimezones != null && historyTimezones.size() > 0) {
			for (HistoryItem historyTimeZone : historyTimezones) {
				TimeZoneItem timeZoneItem = TimeZoneUtil.getTimeZoneItemById(historyTimeZone.getContent(), false, includeHistoryData, textSearchQuery, locale);
				if (timeZoneItem != null) {
					timeZones.add(timeZoneItem);
				}
			}
		}
		return timeZones;
	}
}
