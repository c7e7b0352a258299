package com.welmerel.bc2contract;

/**
 * Triggers of the tasks database. Foreign keys are switched off on every connection (see
 * TasksDatabaseHelper.onConfigure), so these triggers do the cascading deletes the schema
 * declares. Each statement drops nothing; callers create them once per schema build (after all
 * tables exist) and again after an upgrade rebuilt a table.
 */
public final class TasksDatabaseTrigger {

    private TasksDatabaseTrigger() {
    }

    /** Deleting a task list deletes its tasks. */
    public static String createDeleteTaskAfterTasklistTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_task_after_tasklist AFTER DELETE ON tasklists "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM tasks WHERE tasklist_id = OLD.tasklist_id; "
                + "END;";
    }

    /** Deleting a task deletes its attachments. */
    public static String createDeleteTaskAttachmentAfterTaskTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_task_attachment_after_task AFTER DELETE ON tasks "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM task_attachments WHERE taskId = OLD.task_id; "
                + "END;";
    }

    /** Deleting a task deletes its reminders. */
    public static String createDeleteTaskReminderAfterTaskTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_task_reminder_after_task AFTER DELETE ON tasks "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM reminders WHERE task_id = OLD.task_id; "
                + "END;";
    }

    /** Deleting a task deletes its category assignments. */
    public static String createDeleteTaskCategoryAfterTaskTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_task_category_after_task AFTER DELETE ON tasks "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM task_categories WHERE taskId = OLD.task_id; "
                + "END;";
    }

    /** Deleting a category deletes its assignments to tasks. */
    public static String createDeleteTaskCategoryAfterCategoryTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_task_category_after_category AFTER DELETE ON categories "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM task_categories WHERE _categoryId = OLD._categoryId; "
                + "END;";
    }

    /** Deleting a category deletes its assignments to events. */
    public static String createDeleteEventCategoryAfterCategoryTrigger() {
        return "CREATE TRIGGER IF NOT EXISTS delete_event_category_after_category AFTER DELETE ON categories "
                + "FOR EACH ROW BEGIN "
                + "DELETE FROM event_categories WHERE _categoryId = OLD._categoryId; "
                + "END;";
    }
}
