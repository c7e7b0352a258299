/*
 * Seeds the autocomplete history from a list of calendar items on a background thread. Event
 * titles, task titles and locations from the last two months go into maps that count repeats.
 * Default task titles are added for supported languages. The collected entries are then bulk
 * inserted through HistoryManager and LocationManager. When the background work finishes, the
 * location finder work is scheduled and a history auto-fill task is started. The context is held
 * weakly and fetched again each time it is needed.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.ui.dialogs.history.HistoryAutoFillTask;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.PatternParseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HistoryInitTask extends AsyncTask<String, Void, Void> {
	/**
	 * These are language codes in Android resource-qualifier form. The device locale is matched
	 * either as the bare language or as language plus "-r" plus country.
	 */
	private static final String[] DEFAULT_TASKS_TRANSLATED = {"de","en","fr","it","es","pl","cs","ro","ar","da","el-rGR","he","id","nl","pt-rBR","ru","sk","sv","tr","uk","zh-rCN","zh-rTW"};
	/**
	 * Elements are cast to BaseItem in doInBackground.
	 */
	private final List mItems;
	private final WeakReference<Context> mContext;
	
	public HistoryInitTask(List sourceItems, Context context) {
		mItems = sourceItems;
		mContext = new WeakReference<>(context);
	}

	/**
	 * The first occurrence of a value stores 1 whatever increase is. Later occurrences add 1 only
	 * when increase is true. Null and empty values are ignored. For example, "Standup" seen three
	 * times with increase true ends at 3; with increase false after the first, it stays at 1.
	 */
	private void addToMapOrIncreaseCount(HashMap map, String value, boolean increase) {
		if (value != null && !value.isEmpty()) {
			if (!map.containsKey(value)) map.put(value, 1);
			else if (increase) {
				Integer count = (Integer) map.get(value);
				map.put(value, count != null ? count + 1 : 1);
			}
		}
	}

	/**
	 * Each key becomes a HistoryItem of the given type carrying its counted occurrences and the
	 * shared timestamp.
	 */
	private void addItemsToArrayList(ArrayList destinationArrayList, HashMap sourceMap, int type, long timestamp) {
		Set<String> keys = sourceMap.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String key = i.next();
			HistoryItem item = new HistoryItem(type, key);
			Integer count = (Integer) sourceMap.get(key);
			item.setCount(count != null ? count : 0);
			item.setTimestamp(timestamp);

			destinationArrayList.add(item);
		}
	}

	/**
	 * This overload is for locations. Each key becomes a LocationItem whose address is parsed from
	 * the key relative to the user's country.
	 */
	private void addItemsToArrayList(ArrayList destinationArrayList, HashMap sourceMap, long timestamp) {
		Context context = mContext.get();
		String userCountry = LocationUtil.getUserCountry(context);
		Set<String> keys = sourceMap.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String key = i.next();
			LocationItem item = new LocationItem(key, PatternParseUtil.getAddressFromLocation(key, userCountry), null, null, null, 5);
			Integer count = (Integer) sourceMap.get(key);
			item.setCount(count != null ? count : 0);
			item.setTimestamp(timestamp);

			destinationArrayList.add(item);
		}
	}
	
	/**
	 * Default task titles are added with count 0, and only when the device language, alone or
	 * with its region qualifier, is in DEFAULT_TASKS_TRANSLATED.
	 */
	private void addDefaultTasksToArrayList(ArrayList destinationArrayList, long timestamp) {
		Context context = mContext.get();
		String userLanguage = Locale.getDefault().getLanguage();
		// For example, language "pt" with country "BR" gives "pt-rBR".
		String userLanguageRegion = userLanguage + "-r" + Locale.getDefault().getCountry();
		List<String> list = Arrays.asList(DEFAULT_TASKS_TRANSLATED);

		if (list.contains(userLanguage) || list.contains(userLanguageRegion)) {
			String[] defaultTasks = context.getResources().getStringArray(R.array.default_tasks);

            for (String task : defaultTasks) {
                HistoryItem item = new HistoryItem(5, task);
                item.setCount(0);
                item.setTimestamp(timestamp);

                destinationArrayList.add(item);
            }
		}
    }

	@Override
	protected Void doInBackground(String... params) {
		HashMap titleMap = new HashMap();
		HashMap taskMap = new HashMap();
		HashMap addressMap = new HashMap();
		
		// The cutoff is two months before now. Items beginning exactly at the cutoff are excluded,
		// because the check uses <=.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -2);
		long beginTimestamp = cal.getTimeInMillis();
		
		// add data to exchangeable maps
		Iterator i  = mItems.iterator();
		while(i.hasNext()) {
			BaseItem item = (BaseItem) i.next();
			// Items that can't be modified, are too old, or are multi-day duplicates contribute
			// nothing.
			if (!item.isCanModify() || item.getBegin() <= beginTimestamp || item.isMultiDayDuplicate()) continue;

			// For a recurring event, only the instance whose dtstart equals its multi-day original
			// begin raises the count; other instances only make sure the title is present. Task
			// titles always count. Other BaseItem kinds add only their location.
			if (item instanceof Event) addToMapOrIncreaseCount(titleMap, item.getTitle(), item.getRrule() == null || item.getDtstart() == item.getMultiDayOriginalBegin());
			else if (item instanceof Task) addToMapOrIncreaseCount(taskMap, item.getTitle(), true);

			addToMapOrIncreaseCount(addressMap, item.getLocation(), item.getRrule() == null || item.getDtstart() == item.getMultiDayOriginalBegin());
		}

		// Every entry created in this pass gets the same timestamp.
		long timestamp = System.currentTimeMillis();

		// add data to new arraylists
		ArrayList<HistoryItem> items = new ArrayList<>();
		ArrayList<LocationItem> locationItems = new ArrayList<>();

		// Event titles are stored as type 2 and task titles as type 5. Default tasks, also type 5,
		// come after them with count 0.
		addItemsToArrayList(items, titleMap, 2, timestamp);
		addItemsToArrayList(items, taskMap, 5, timestamp);
		addItemsToArrayList(locationItems, addressMap, timestamp);
		addDefaultTasksToArrayList(items, timestamp);
		
		// import arraylist data to database
		new HistoryManager(mContext.get()).bulkInsertTitleLocation(items.toArray(new HistoryItem[items.size()]));
		new LocationManager(mContext.get()).bulkInsert(locationItems.toArray(new LocationItem[locationItems.size()]));

		return null;
	}
	
	/**
	 * Runs on the main thread after doInBackground. The auto-fill task goes to the thread-pool
	 * executor, so it does not wait behind other tasks on the default serial executor.
	 */
	protected void onPostExecute(Void result) {
		// schedule location finder worker
		LocationFinderWorker.scheduleWork(mContext.get());

		// start history auto fill
		new HistoryAutoFillTask(mContext.get(), 4, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
}
