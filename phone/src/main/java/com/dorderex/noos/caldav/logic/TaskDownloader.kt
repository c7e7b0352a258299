package com.dorderex.noos.caldav.logic

import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.TaskApi
import com.dorderex.noos.caldav.db.SyncState
import com.dorderex.noos.caldav.db.SyncStateDb
import com.dorderex.noos.caldav.db.TaskDb
import com.dorderex.noos.caldav.model.ListTaskMultistatus
import com.dorderex.noos.caldav.model.ListTaskResponse
import com.dorderex.noos.caldav.model.Task
import com.dorderex.noos.caldav.model.TaskReminder
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import java.io.IOException
import java.text.ParseException
import java.time.DateTimeException
import java.util.TimeZone
import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VToDo
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.PercentComplete
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RelatedTo
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.util.CompatibilityHints
import retrofit2.Response
import timber.log.d
import timber.log.e
import timber.log.i

/**
 * Downloads the tasks of one task list
 *
 * Without a stored token all tasks of the list are downloaded.
 * With a sync token only the changes since the last sync are downloaded.
 * With a cTag the tasks are only downloaded again when the cTag has changed.
 * The downloaded tasks will be added, updated or deleted in the db
 */
class TaskDownloader(
        private val taskDb: TaskDb,
        private val taskApi: TaskApi,
        private val stateDb: SyncStateDb
) : AbstractSyncOperation() {
    /**
     * Downloads the content according to the supported feature
     */
    private fun download(data: SyncData): String? {
        if (data.fullSync) {
            TREE.i { "full task download for list ${data.extras.getValue("extras.caldav.tasks.taskListId") as String}" }
        } else {
            TREE.i { "regular task download for list ${data.extras.getValue("extras.caldav.tasks.taskListId") as String}" }
        }

        return downloadTaskPage(data)
    }

    /**
     * Download a page of tasks from the server.
     * Depending on the stored token this is a full download, a sync token based download
     * or a cTag comparison followed by a full download if the cTag changed.
     * Return the cTag or sync token to be stored in preferences.
     *
     * @param data the data object containing sync credentials
     * @return the new syncToken
     */
    private fun downloadTaskPage(data: SyncData): String? {
        val taskListId = data.extras.getValue("extras.caldav.tasks.taskListId") as String

        val url = calendarUrl(data, taskListId)
        // Without stored state the token is null and a full download follows.
        var state = stateDb.load(data) ?: SyncState()
        var syncToken= state.eventSyncToken(buildTaskListIdForStateDb(data.extras.getValue("extras.caldav.tasks.taskListId") as String))

        val response: Response<ListTaskMultistatus>
        // true when the stored token is a sync token and not a cTag
        val nullTaskFallback: Boolean
        var currentCTag: String

        //Check if we need to try several supported sync
        if (syncToken != null) {
            //we have found a sync
            if (syncToken.contains("_firstSyncToken")) {
                //if it's the first sync token, ask for a classic sync
                val rb = JacksonXmlConfig.listTasksRb
                // The first-sync token is answered with a full listing, but deletion is skipped
                // when the token is not a cTag.
                nullTaskFallback = !isStateDbTokenACTag(syncToken)
                response = taskApi.list(url, rb).execute()
                currentCTag = ""
            } else {
                if (!isStateDbTokenACTag(syncToken)) {
                    //if it's sync token, ask for sync-level-2 sync
                    val rb = JacksonXmlConfig.createListTasksTokenRb(syncToken)
                    // The response holds only changes since the token, so its new syncToken is
                    // returned and deletions are skipped.
                    nullTaskFallback = true
                    response = taskApi.list(url, rb).execute()
                    currentCTag = ""
                } else {
                    //if it's cTag, negotiate this in the same ways as events, aka, get tasklist, get cTag and compare with the tasklist one.
                    //if the cTag is different, do a classic sync.
                    nullTaskFallback = false
                    val rbCR = JacksonXmlConfig.listCollectionsRb
                    val taskListResponse = taskApi.listTaskList(url, rbCR).execute()
                    val body = taskListResponse.body()
                    // If the collection request fails, all tasks are listed without a cTag
                    // comparison; currentCTag stays empty, so no token is saved.
                    if(!taskListResponse.isSuccessful || body == null){
                        val rbT = JacksonXmlConfig.listTasksRb
                        response = taskApi.list(url, rbT).execute()
                        currentCTag = ""
                    } else {
                        // The cTag is taken from the first response entry only.
                        currentCTag = getTasklistCTag(body.responses[0]).orEmpty()
                        val noIdentifierCTag = removeStateDbIdentifierFromCTag(syncToken)
                        if (currentCTag == noIdentifierCTag) {
                            // cTag didn't changed since last time.
                            TREE.d { "cTag didn't changed. return cTag." }
                            // The identifier is added back so the stored value is still recognised
                            // as a cTag on the next run; no tasks are downloaded in this case.
                            return addStateDbIdentifierToCTag(currentCTag)
                        }
                        TREE.d { "cTag changed. do sync. old cTag $noIdentifierCTag new cTag $currentCTag" }
                        val rbT = JacksonXmlConfig.listTasksRb
                        response = taskApi.list(url, rbT).execute()
                    }
                }
            }
        } else {
            //no sync yet, first one.
            val rb = JacksonXmlConfig.listTasksRb
            response = taskApi.list(url, rb).execute()
            nullTaskFallback = false
            currentCTag = ""
        }

        val body = response.body()

        return if (response.isSuccessful && body != null) {
            var subTasks = mutableListOf<Task>()

            body.responses?.forEach { taskResponse ->
                if(taskResponse.propStat?.prop?.calendarData.isNullOrEmpty()) {
                    handleTaskFallback(data, taskResponse, url, subTasks)
                } else {
                    handleTask(data, taskResponse, subTasks)
                }
            }

            // With duplicate UIDs the last task wins.
            val subTasksMap = LinkedHashMap<String, Task>(subTasks.size)
            for (task in subTasks) {
                subTasksMap[task.uid] = task
            }

            // All absolute parents are resolved before any subtask is written; top-level tasks
            // were already inserted in tasksToDatabase, so parents from this download are found in
            // the db.
            val parentsUidCache = LinkedHashMap<String, String?>(subTasks.size)

            for (task in subTasks) {
                val absParentUid = findAbsoluteParentUid(task, subTasksMap, data)

                val absParentId = absParentUid?.let {
                    taskDb.getTaskLocalIdFromUid(data, it, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
                }
                // Null when the absolute parent has no local ID; orEmpty below turns it into "",
                // which handleSubtask skips.
                parentsUidCache[task.uid] = absParentId
            }

            for (task in subTasks) {
                val absParentId = parentsUidCache[task.uid].orEmpty()
                handleSubtask(data, task, absParentId)
            }


            val ids = mutableListOf<String>()
            // Deletion of missing tasks runs only for full listings; a sync-token response lists
            // only changes, so deleting everything absent from it would remove unchanged tasks.
            if (!nullTaskFallback) {
                for (taskResponse in body.responses.orEmpty()) {
                    val id = extractIDFromHref(taskResponse.href)
                    if (id == null) {
                        // One href without an ID empties the list, so nothing is deleted rather
                        // than deleting with an incomplete set of kept IDs.
                        ids.clear()
                        TREE.i { "Could not extract ID from task href: ${taskResponse.href}." }
                        break
                    }
                    ids.add(id)
                }
            }

            // An empty ID list never triggers deletion, so a listing with no responses leaves the
            // local tasks of the list untouched.
            if (!nullTaskFallback && ids.isNotEmpty()) {
                taskDb.deleteEverythingExcept(data, ids, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
            }

            when {
                // The order matters: a first-sync token is returned as is, with its suffix, and
                // actualSync strips it before saving; only then do sync-token and cTag results
                // apply.
                syncToken?.contains("_firstSyncToken") == true -> syncToken
                nullTaskFallback -> body.syncToken
                // Reached when the collection request failed or no cTag was found; the previously
                // stored token stays in place.
                currentCTag.isBlank() -> {
                    TREE.i { "No cTag found. Skipping token save." }
                    null
                }
                else -> addStateDbIdentifierToCTag(currentCTag)
            }
        } else {
            TREE.e { "TaskDownload failed! code ${response.code()} message ${response.message()}" }
            null
        }
    }

    /**
     * Performs an uptree traversal query to resolve an absolute parent UID for a sub-task.
     *
     * @param subtask        subtask for which to resolve the absolute parent UID.
     * @param uidsToSubtasks contains all other sub tasks downloaded in this session which have a parentID !!
     */
    private fun findAbsoluteParentUid(
        subtask: Task,
        uidsToSubtasks: Map<String, Task>,
        data: SyncData
    ): String? {
        var parentID: String? = subtask.relatedTo
        val processedIDs = mutableSetOf<String?>()

        while (parentID != null) {
            // A UID seen twice means a loop, e.g. A related to B and B related to A; the subtask
            // then gets no parent.
            if (!processedIDs.add(parentID)) {
                TREE.e { "Cycle detected in task hierarchy at UID: $parentID" }
                return null
            }

            val parentFile = uidsToSubtasks[parentID]

            var newParentID: String? = parentFile?.relatedTo

            // A parent missing from this download, or one without relatedTo, is continued from the
            // db; a null result there makes parentID the top-most UID.
            if (parentFile == null || newParentID == null) {
                //the parent is not in the downloaded list or has no known parent there, look it up in the db.
                newParentID = taskDb.getTaskRelatedToFromUid(data, parentID, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
                    ?: return parentID //no further parent, so this is the top-most one.
            }

            parentID = newParentID
        }
        // Reached only when the subtask has no relatedTo at all.
        return null
    }

    /**
     * Simple tasks insertion function in the database for a subtask
     *
     */
    private fun handleSubtask(
            data: SyncData,
            subtask: Task,
            parentId: String,
    ) {
        //if parentId is empty, do not insert, it just means that the subtask is not related to a task or it's something else.
        //this function should be only called when parentId is not empty.
        if (parentId.isNotEmpty()) {
            val localEtag = taskDb.getTaskEtag(data, subtask.id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
            if (localEtag == null) {
                TREE.d { "insert subtask $subtask" }
                val taskList = data.extras.getValue("extras.caldav.tasks.taskListId") as String
                // no subtask saved with this id, insert
                taskDb.insert(data, subtask, taskList, parentId)
            } else if (localEtag != subtask.etag) {
                TREE.d { "update subtask $subtask" }
                val supportsAllDayTasks = CalDavProviderFeatures.supportsAllDayTasks(data.extrasCalDav[2] as String)
                // subtask available, but not the same version, update
                val taskList = data.extras.getValue("extras.caldav.tasks.taskListId") as String
                // Subtask support is always passed as true and RRULE support as false here, unlike
                // top-level updates.
                taskDb.update(data, subtask, taskList, parentId, true, false, supportsAllDayTasks)
            } else {
                // everything up to date, noting to do here
                TREE.d { "nothing subtask $subtask" }
            }
        } else {
            TREE.e { "Try to insert subtask $subtask but parentId is null!" }
        }
    }

    /**
     * Fallback when the listing contains no calendar data: fetches the task directly
     */
    private fun handleTaskFallback(
        data: SyncData,
        taskResponse: ListTaskResponse,
        url: String,
        subtasks: MutableList<Task>,
    ) {
        // try to get the id of the event from the href
        val id = extractIDFromHref(taskResponse.href) ?: return
        if (id.isEmpty()) return

        // Each task listed without calendar data costs one extra request.
        val taskUrl = buildFallbackUrl(taskResponse.href, url)
        val taskResponseRequest = taskApi.getTask(taskUrl).execute()
        val body = taskResponseRequest.body()
        if (taskResponseRequest.isSuccessful && body != null) {
            // The etag comes from the listing entry, not from this GET response.
            tasksToDatabase(data, taskResponse, body.string(), id, toEtag(taskResponse.propStat?.prop?.eTag), subtasks)
        } else if (taskResponseRequest.code() == 404) {
            //Unknown file when directly accessing the task so the file does not exists.
            //Delete task from DB if it exists (if not exists, does nothing)
            taskDb.delete(data, id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        } else {
            TREE.e { "TaskDownloader fallback failed! code ${taskResponseRequest.code()} message ${taskResponseRequest.message()}" }
        }
    }

    private fun tasksToDatabase(
        data: SyncData,
        taskResponse: ListTaskResponse,
        vEventString: String?,
        id: String,
        etag: String?,
        subTasks: MutableList<Task>,
    ) {
        // Without calendar data or etag nothing is inserted, but the deletion check below still
        // runs.
        if (!vEventString.isNullOrEmpty() && !etag.isNullOrEmpty()) {

            // unparsable tasks are skipped
            val tasks = try {
                vTodoToTasks(vEventString, id, etag)
            } catch (e: Exception) {
                // Only parse and data errors skip this resource; any other exception aborts the
                // sync.
                when (e) {
                    is ParserException, is ParseException, is DateTimeException, is IllegalArgumentException, is NullPointerException, is IOException -> return
                    else -> throw e
                }
            }
            val supportSubtasks = CalDavProviderFeatures.supportsSubtasks(data.extrasCalDav[2] as String)
            val supportRRule = CalDavProviderFeatures.supportsRruleTasks(data.extrasCalDav[2] as String)
            val supportsAllDayTasks = CalDavProviderFeatures.supportsAllDayTasks(data.extrasCalDav[2] as String)

            // Tasks with relatedTo are not written here; they are collected so their parents can
            // be resolved after the whole listing is processed.
            val (topLevelEntities, childTasks) = tasks
                .partition { entry -> entry.relatedTo.isNullOrEmpty() }

            for (task in topLevelEntities) {
                val localEtag = taskDb.getTaskEtag(data, task.id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
                if (localEtag == null) {
                    TREE.d { "insert $task" }
                    val taskList = data.extras.getValue("extras.caldav.tasks.taskListId") as String
                    // no event saved with this id, insert
                    taskDb.insert(data, task, taskList, "")
                } else if (localEtag != task.etag) {
                    TREE.d { "update $task" }
                    // event available, but not the same version, update
                    val taskList = data.extras.getValue("extras.caldav.tasks.taskListId") as String
                    taskDb.update(data, task, taskList, "", supportSubtasks, supportRRule, supportsAllDayTasks)
                } else {
                    // everything up to date, noting to do here
                    TREE.d { "nothing $task" }
                }
            }

            subTasks += childTasks
        }

        // A 404 status inside the multistatus entry deletes the task even if calendar data was
        // present.
        if (isDeleted(taskResponse)) {
            taskDb.delete(data, id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        }
    }

    override fun actualSync(data: SyncData) {
        val syncToken = download(data)
        if (!syncToken.isNullOrEmpty()) {
            // clean sync token
            val cleanToken = if (syncToken.contains("_firstSyncToken"))
                syncToken.removeSuffix("_firstSyncToken")
            else
                syncToken

            // save new one
            val old = stateDb.load(data) ?: SyncState()
            val new = old.eventCopy(buildTaskListIdForStateDb(data.extras.getValue("extras.caldav.tasks.taskListId") as String), cleanToken)
            val current = stateDb.load(data) ?: SyncState()
            stateDb.save(data, new, current)
        }
    }

    private fun handleTask(
        data: SyncData,
        taskResponse: ListTaskResponse,
        subTasks: MutableList<Task>
    ) {
        // try to get the id of the event from the href
        val id = extractIDFromHref(taskResponse.href) ?: return
        if (id.isEmpty()) return

        tasksToDatabase(data, taskResponse, taskResponse.propStat?.prop?.calendarData, id, toEtag(taskResponse.propStat?.prop?.eTag), subTasks)
    }

    /**
     * Parses the VTODO components of an iCalendar string into tasks.
     */
    private fun vTodoToTasks(vToDoString: String, id: String, eTag: String): List<Task> {
        // This hint is process-wide in ical4j, so it also applies to every later parse.
        CompatibilityHints.setHintEnabled("ical4j.unfolding.relaxed", true)

        val calendar = vToDoString.reader().let(Ical4jConfig.calendarBuilder::build)
        val componentList= calendar.getComponents<VToDo>("VTODO")
        val tasks = ArrayList<Task>(componentList.size)


        for (vTodo in componentList) {
            val due = extractDueDate(vTodo)

            // A task without a due date counts as all-day and therefore gets "UTC" as time zone.
            val allDay = due == null || isAllDay(due)

            val timeZone = extractTimeZone(allDay, vTodo)

            val parentID =(vTodo.getProperty<RelatedTo>("RELATED-TO"))?.value

            val progresRaw = (vTodo.getProperty<PercentComplete>("PERCENT-COMPLETE"))?.value
            // A non-numeric PERCENT-COMPLETE gives null instead of failing.
            val progress = progresRaw?.toIntOrNull()

            val reminder = vTodo.getTaskReminders(due, timeZone)

            // "a, b" becomes ["a", "b"]; no CATEGORIES gives an empty list.
            val categories = (vTodo.getProperty<Categories>("CATEGORIES"))?.value?.split(",")?.map { it.trim() } ?: emptyList()

            // A VTODO without UID throws NullPointerException here, which tasksToDatabase catches,
            // skipping the whole resource.
            val uid = (vTodo.getProperty<Uid>("UID")).value

            val summary = vTodo.summary?.value?.let { decodeHtmlEntities(it) }
            val description = vTodo.description?.value?.let { decodeHtmlEntities(it) }

            // Same value as due: DUE, else DTEND.
            val dueDate = extractDueDate(vTodo)
            val startDate = vTodo.startDate?.value

            val priority = vTodo.priority?.value?.toIntOrNull()

            val status = vTodo.status?.value

            val location = vTodo.location?.value

            val color = ColorMapper.nameToHex((vTodo.getProperty<Property>("COLOR"))?.value)

            val recurrenceRule = (vTodo.getProperty<RRule>("RRULE"))?.value

            tasks.add(Task(
                id,
                uid,
                eTag, // Use the ETag obtained from the server.
                summary.orEmpty(),
                description,
                dueDate,
                startDate,
                timeZone ?: java.util.TimeZone.getDefault().id,
                allDay,
                location,
                color,
                priority,
                status,
                parentID,
                progress,
                categories,
                reminder,
                recurrenceRule

            ))
        }

        return tasks
    }

    private fun extractDueDate(vToDoComponent: VToDo): String? {
        val vToDoDue= vToDoComponent.due?.value


        return vToDoDue?: vToDoComponent.getProperty<Property>("DTEND")?.value
    }

    /**
     * enable support for calendars that does not provide timeZone (unsynced)
     * Do not handle displayed date problems (use DTEND if DUE does not provide TZ also).
     */
    private fun extractTimeZone(allDay: Boolean, vToDo: VToDo?): String? {
        // All-day tasks use UTC; otherwise DUE's zone, then DTEND's zone, with UTC treated as
        // missing and replaced by the device default.
        return if (allDay) {
            "UTC"
        } else {
            (vToDo?.due?.timeZone?.id?.let { cleanTimeZoneId(it) }
                ?: (vToDo?.getProperty<DtEnd>("DTEND"))?.timeZone?.id?.let { cleanTimeZoneId(it) })
                ?.takeIf { it != "UTC" }
                ?: TimeZone.getDefault().id
        }
    }
    /**
     * Extract reminders from VTODO component
     */
    private fun VToDo.getTaskReminders(due: String?, timeZone: String?): List<TaskReminder> {
        val reminders = mutableListOf<TaskReminder>()

        //alarms that are related to another component are skipped.
        alarms.forEach { alarm ->
            val relatedTo = alarm.getProperty<RelatedTo>("RELATED-TO")
            // Alarms related to another component are skipped; a missing ACTION defaults to
            // DISPLAY.
            if (relatedTo == null) {
                val action = alarm.action?.value ?: "DISPLAY"
                reminders.add(TaskReminder(action, alarm.parseReminderMinutes(due, timeZone)))
            }
        }

        return reminders
    }

    /**
     * Return true if the [ListTaskResponse] specifies that this task has been deleted
     */
    private fun isDeleted(taskResponse: ListTaskResponse?): Boolean {
        // Exact string match; a different status line is not treated as deleted.
        return taskResponse?.status == "HTTP/1.1 404 Not Found"
    }
}
