package com.welmerel.bizcal.watch.model;

/**
 * Compact form of a task as the phone sends it to the watch. A task has a due time only, so end
 * equals begin. Flags are stored as 0/1 ints like those of MinimalBaseItem.
 */
public class MinimalTask extends MinimalBaseItem {
    protected int k; // status: done (1) or not (0)
    protected int p; // priority
    protected int h; // has subtasks (1) or not (0)

    public MinimalTask() {
    }

    public MinimalTask(String itemId, String title, int color, long begin, boolean allDay, String location,
                       String description, String rrule, String collectionId, boolean status, int priority,
                       boolean hasSubTasks) {
        this.i = itemId;
        this.t = title;
        this.c = color;
        this.b = begin;
        this.e = begin;
        this.a = allDay ? 1 : 0;
        this.l = location;
        this.d = description;
        this.r = rrule;
        this.z = collectionId;
        this.s = 0;
        this.k = status ? 1 : 0;
        this.p = priority;
        this.h = hasSubTasks ? 1 : 0;
        cutLongStrings();
    }

    @Override
    public MinimalTask fromWatchBaseItem(WatchBaseItem src) {
        super.fromWatchBaseItem(src);
        if (src instanceof WatchTask) {
            WatchTask task = (WatchTask) src;
            this.k = task.getStatus() ? 1 : 0;
            this.p = task.getPriority();
            this.h = task.hasSubTasks() ? 1 : 0;
        }
        return this;
    }

    public boolean getStatus() {
        return k == 1;
    }

    public void setStatus(boolean status) {
        this.k = status ? 1 : 0;
    }

    public int getPriority() {
        return p;
    }

    public boolean hasSubTasks() {
        return h == 1;
    }
}
