package com.welmerel.bizcal.appwidgets.factory;

import android.content.Context;
import android.os.Binder;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.TaskLoaderHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Task list widget: the top-level tasks of the widget's task lists in the widget's grouping and
 * sort order, each followed by its subtasks when they are shown, with group headers.
 */
public class WidgetFactoryTask extends WidgetFactory {

    public WidgetFactoryTask(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean setIntents) {
        super(context, appWidgetId, widgetProperties, setIntents, null);
    }

    public WidgetFactoryTask(Context context, int appWidgetId, WidgetProperties widgetProperties, boolean setIntents,
                             List<BaseItem> items, boolean doNotLoadItemsInDataChanged) {
        super(context, appWidgetId, widgetProperties, setIntents, items);
        mDoNotLoadItemsInDataChanged = doNotLoadItemsInDataChanged;
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();

        // Items handed to the constructor, missing properties or a rebind-only refresh keep the
        // current list.
        if ((mDoNotLoadItemsInDataChanged && mItems != null)
                || mWidgetProperties == null || mFlagNotReloadItems) {
            return;
        }

        mItems = loadItems();
    }

    public List<? extends BaseItem> loadItems() {
        Calendar timeNow = Calendar.getInstance();
        int todayJulian = SharedDateTimeUtil.getJulianDay(timeNow);
        long nowMillis = timeNow.getTimeInMillis();

        // Task-list mode 1 uses the widget's own selection, any other mode all lists; mode 0
        // leaves hidden lists out.
        String[] taskListIds = mWidgetProperties.getTaskListsUseApp() == 1 ? mWidgetProperties.getTaskListsIndividual() : null;
        boolean includeHidden = mWidgetProperties.getTaskListsUseApp() != 0;
        boolean includeCompleted = !mWidgetProperties.isHideCompletedTasks();

        final long identity = Binder.clearCallingIdentity();
        ArrayList<BaseItem> tasks;
        try {
            // Top-level tasks only: filterItems adds the subtasks under their parents.
            tasks = TaskLoaderHelper.loadTasks(mContext, taskListIds, includeHidden, includeCompleted,
                    mWidgetProperties.getTaskGrouping(), mWidgetProperties.getTaskSortMode(), true);
        } catch (IllegalArgumentException e) {
            // An unknown stored sort code falls back to due date order.
            LogUtil.logException(e);
            tasks = TaskLoaderHelper.loadTasks(mContext, taskListIds, includeHidden, includeCompleted, 0, 0, true);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        ArrayList<BaseItem> shownTasks = new ArrayList<>();
        if (tasks != null) {
            for (BaseItem item : tasks) {
                if (item instanceof Task) {
                    Task task = (Task) item;
                    if (!task.hasDueDate()) {
                        if (!mWidgetProperties.isShowNodueTasks()) {
                            continue;
                        }
                    } else if (!mWidgetProperties.isShowOverdueTasks() && !task.isStatus() && task.getEndDay() < todayJulian) {
                        // Open tasks due before today are overdue.
                        continue;
                    }
                }
                shownTasks.add(item);
            }
        }

        ArrayList<? extends BaseItem> filteredItems = filterItems(shownTasks, -1, mWidgetProperties.isShowSubTask(),
                nowMillis, false, todayJulian, false);

        parsePhoneNumbersAndEmailAddresses(filteredItems);
        addListHeaders(filteredItems);

        return filteredItems;
    }
}
