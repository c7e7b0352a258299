/*
 * Registers the app's two dynamic launcher shortcuts, one to insert a calendar event and one to
 * insert a task. initShortcuts builds both intents for the same edit screen with the same flags,
 * then hands the list to ShortcutManagerCompat; a failure there is only logged.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.provider.TasksContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher shortcuts of the app: new event and new task.
 */
public final class ShortcutUtil {

	/**
	 * Named by class string within the app's package, so both shortcuts open the same screen;
	 * their intents differ only in data URI and the task extra.
	 */
	private static final String EDIT_ACTIVITY = "com.welmerel.bizcal.EditActivity";

	private ShortcutUtil() {
	}

	public static void initShortcuts(Context context) {
		if (context == null) {
			return;
		}
		List<ShortcutInfoCompat> shortcuts = new ArrayList<>();

		Intent newEvent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		newEvent.setClassName(context.getPackageName(), EDIT_ACTIVITY);
		// A launcher starts the shortcut from outside the app's tasks, so the intent needs its own
		// task.
		newEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcuts.add(new ShortcutInfoCompat.Builder(context, "new_event")
				.setShortLabel(context.getString(R.string.new_event))
				.setIcon(IconCompat.createWithResource(context, R.drawable.ic_event_24dp))
				.setIntent(newEvent)
				.build());

		Intent newTask = new Intent(Intent.ACTION_INSERT, TasksContract.Tasks.CONTENT_URI);
		newTask.setClassName(context.getPackageName(), EDIT_ACTIVITY);
		newTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newTask.putExtra("extra_create_task", true);
		shortcuts.add(new ShortcutInfoCompat.Builder(context, "new_task")
				.setShortLabel(context.getString(R.string.new_task))
				.setIcon(IconCompat.createWithResource(context, R.drawable.ic_checkedbox_24dp))
				.setIntent(newTask)
				.build());

		try {
			// Replaces the whole set of dynamic shortcuts, so calling this again with the same ids
			// updates both instead of adding copies.
			ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts);
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
	}
}
