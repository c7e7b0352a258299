package com.welmerel.bizcal.data.provider;

/**
 * The tasks provider's contract under its older name. It is the same contract as
 * {@link com.welmerel.bc2contract.TasksContract}: every table class (Tasks, Tasklists, Reminders,
 * Birthdays, Accounts ...) and constant is inherited from there, so both names reach the same uris
 * and columns.
 */
public final class TasksContract extends com.welmerel.bc2contract.TasksContract {

    private TasksContract() {
    }
}
