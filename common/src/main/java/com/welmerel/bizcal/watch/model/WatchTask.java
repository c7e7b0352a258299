/*
 * Adds task state (done flag, priority, sub-task presence) to the shared item model.
 * fromMinimalBaseItem fills the inherited fields first and copies the task fields only when the
 * source is a MinimalTask.
 */
package com.welmerel.bizcal.watch.model;

import java.util.Calendar;

/**
 * A task on the watch: begin is the due time and end equals begin.
 */
public class WatchTask extends WatchBaseItem {

    protected boolean status;
    protected int priority;
    protected boolean hasSubTasks;

    @Override
    public WatchTask fromMinimalBaseItem(MinimalBaseItem item, Calendar calendar) {
        super.fromMinimalBaseItem(item, calendar);
        // Any other MinimalBaseItem leaves status, priority and hasSubTasks as they were, which is
        // false, 0 and false on a new instance.
        if (item instanceof MinimalTask) {
            MinimalTask task = (MinimalTask) item;
            status = task.getStatus();
            priority = task.getPriority();
            hasSubTasks = task.hasSubTasks();
        }
        return this;
    }

    @Override
    public WatchTask fromData(String itemId, String title, String location, String description, long begin, long end,
                              int color, boolean allDay, String rrule, boolean synced, String collectionId) {
        super.fromData(itemId, title, location, description, begin, end, color, allDay, rrule, synced, collectionId);
        return this;
    }

    /** true once the task is done. */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Within this class only fromMinimalBaseItem sets this field; unlike status and priority it
     * has no setter.
     */
    public boolean hasSubTasks() {
        return hasSubTasks;
    }
}
