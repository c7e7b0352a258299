/*
 * Pushes locally changed tasks to a CalDAV server in a fixed order: new tasks, new subtasks, dirty
 * tasks, dirty subtasks, deleted tasks, then deleted subtasks. New and dirty rows are turned into
 * a single-VTODO iCalendar document with ical4j and sent through TaskApi to the list's calendar
 * URL plus "<id>.ics". On success, the etag the server returns is written back through TaskDb with
 * the task's ids. Every step reads the list id from data.extras under
 * "extras.caldav.tasks.taskListId", so that entry must be present and be a String.
 */
package com.dorderex.noos.caldav.logic

import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.TaskApi
import com.dorderex.noos.caldav.db.TaskDb
import com.dorderex.noos.caldav.model.TaskInsert
import com.dorderex.noos.caldav.model.TaskReminder
import com.dorderex.noos.caldav.model.TaskUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.ComponentList
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.ParameterList
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.PropertyList
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.component.VToDo
import net.fortuna.ical4j.model.property.Action
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.Color
import net.fortuna.ical4j.model.property.Created
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtStamp
import net.fortuna.ical4j.model.property.Due
import net.fortuna.ical4j.model.property.LastModified
import net.fortuna.ical4j.model.property.Location
import net.fortuna.ical4j.model.property.Priority
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RelatedTo
import net.fortuna.ical4j.model.property.Sequence
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Version
import net.fortuna.ical4j.model.property.XProperty
import okhttp3.RequestBody
import retrofit2.Response
import timber.log.debug
import timber.log.error
import timber.log.info

class TaskUploader(
    private val taskDb: TaskDb,
    private val taskApi: TaskApi
) : AbstractSyncOperation() {

    /**
     * Runs the six batches one after another on the calling thread, because every API call uses a
     * blocking execute(). A failed request is only logged and does not stop the rest of the batch.
     */
    override fun actualSync(data: SyncData) {
        TREE.debug { "task upload; full ${data.fullSync}" }

        // getValue throws NoSuchElementException when the key is missing, and the cast throws
        // ClassCastException when the value is not a String. Either error ends the sync before any
        // request is sent.
        val inserts = taskDb.getNewTasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${inserts.size} new tasks" }

        // Each createTask call also uploads, recursively, the new subtasks of the task it has just
        // stored. The standalone subtask pass that follows handles whatever getNewSubtasks still
        // returns after that.
        inserts.forEach {
            createTask(data, it)
        }

        val insertsSubtasks =
            taskDb.getNewSubtasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${insertsSubtasks.size} new subtasks" }

        insertsSubtasks.forEach {
            createTask(data, it)
        }

        val updates = taskDb.getDirtyTasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${updates.size} dirty tasks" }

        updates.forEach {
            updateTask(data, it)
        }

        val updatesSubtasks =
            taskDb.getDirtySubtasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${updatesSubtasks.size} dirty subtasks" }

        updatesSubtasks.forEach {
            updateTask(data, it)
        }

        val deletes = taskDb.getDeletedTasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${deletes.size} deleted tasks" }

        // Each deletion entry is a pair of the server id and the etag last stored for it.
        deletes.forEach {
            deleteTask(data, it.first, it.second)
        }

        val deletesSubtasks =
            taskDb.getDeletedSubtasks(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
        TREE.info { "${deletesSubtasks.size} deleted subtasks" }

        deletesSubtasks.forEach {
            deleteTask(data, it.first, it.second)
        }
    }

    /**
     * Uploads one new task and, only if the response is 2xx with a non-null body and an etag can
     * be found, stores that etag with the ids. It then recurses into the task's own new subtasks.
     * For an id of "abc", the target URL is the calendar URL followed by "abc.ics".
     */
    private fun createTask(
        data: SyncData,
        insert: TaskInsert
    ) {
        TREE.debug { "insert $insert" }
        val requestBody = buildCreateTaskRequestBody(data, insert)
        val url =
            calendarUrl(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String) +
                insert.id + ".ics"
        val icalResponse = taskApi.create(url, requestBody).execute()
        val icalBody = icalResponse.body()
        if (icalResponse.isSuccessful && icalBody != null) {
            val etag = getEtag(icalResponse, url)
            if (etag != null) {
                taskDb.updateEtagAndIds(data, etag,
                    data.extras.getValue("extras.caldav.tasks.taskListId") as String,
                    insert.id, insert.uid, insert.localId)
                // The subtasks are looked up by the parent's localId after the parent's etag and
                // ids have been stored, so nesting is walked depth first. The !! throws if a
                // successfully uploaded insert has no localId.
                val insertsSubtasks = taskDb.getNewSubtasks(data,
                    data.extras.getValue("extras.caldav.tasks.taskListId") as String, insert.localId!!)
                insertsSubtasks.forEach {
                    createTask(data, it)
                }
            } else {
                TREE.error { "insert task etag not found!" }
            }
        } else {
            // On failure nothing is written to the database, and the task's subtasks are not tried
            // in this pass.
            TREE.debug {
                "insert task failed! code: ${icalResponse.code()} message: ${icalResponse.message()}"
            }
        }
    }

    private fun deleteTask(data: SyncData, id: String, etag: String) {
        TREE.debug { "delete $id" }
        // The stored etag is sent wrapped in double quotes, so abc is sent as "abc" with the
        // quotes included.
        val response = taskApi.delete(
            calendarUrl(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String) + id + ".ics",
            "\"$etag\""
        ).execute()
        if (response.isSuccessful || response.code() == 412) {
            // 412 precondition failed: the etag no longer matches the server's copy
            TREE.debug { "deleted $id" }
        } else {
            TREE.debug {
                "delete task failed! code: ${response.code()} message: ${response.message()}"
            }
        }
        // The local row is removed after every response, success or not. It is skipped only if
        // execute() throws.
        taskDb.delete(data, id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
    }

    private fun updateTask(
        data: SyncData,
        update: TaskUpdate
    ) {
        TREE.debug { "update $update" }
        val requestBody = buildUpdateTaskRequestBody(data, update)
        val url = calendarUrl(data, data.extras.getValue("extras.caldav.tasks.taskListId") as String) +
            update.id + ".ics"
        // The stored etag is sent quoted, the same way as for deletes.
        val icalRequest = taskApi.update(
            url,
            "\"${update.eTag}\"",
            requestBody
        ).execute()
        // A failed update triggers a GET of the same URL. Only a 404 from that GET removes the
        // task locally. Any other status leaves the row as it is.
        if (!icalRequest.isSuccessful) {
            TREE.debug {
                "update task failed! code: ${icalRequest.code()} message: ${icalRequest.message()}"
            }
            // check whether the task still exists on the server
            val getRequest = taskApi.get(url).execute()
            if (!getRequest.isSuccessful && getRequest.code() == 404) {
                TREE.debug { "update task not found. deleting it locally!" }
                taskDb.delete(data, update.id, data.extras.getValue("extras.caldav.tasks.taskListId") as String)
            }
        } else {
            // A successful update replaces the stored etag, which the next update or delete then
            // sends.
            val etag = getEtag(icalRequest, url)
            if (etag != null) {
                taskDb.updateEtagAndIds(data, etag,
                    data.extras.getValue("extras.caldav.tasks.taskListId") as String,
                    update.id, update.uid, update.localId)
            } else {
                TREE.error { "update task etag not found!" }
            }
        }
    }

    /**
     * Builds one VAlarm per reminder, with a negative trigger offset. For example, 15 minutes
     * before becomes a duration of minus 15 minutes. A null or empty reminder list gives an empty
     * ComponentList.
     */
    private fun getAlarms(data: SyncData, parent: String, reminders: List<TaskReminder>?): ComponentList<VAlarm> {
        val list = ComponentList<VAlarm>()
        reminders?.forEach { taskReminder ->
            val component = VAlarm(Duration.ofMinutes(-taskReminder.minutesBeforeStart.toLong())).run {
                // Only the exact string "DISPLAY" maps to a display alarm. Any other value,
                // including null, produces an EMAIL action.
                val action = if (taskReminder.action == "DISPLAY") Action.DISPLAY else Action.EMAIL
                this.properties.add(action)
                this.properties.add(Summary(parent))
                this.properties.add(Description("Reminder: ${taskReminder.minutesBeforeStart} minutes before task."))
                // Whether an alarm needs its own UID is decided from the third element of
                // extrasCalDav. When it does, the same random UUID is written as both UID and
                // X-WR-ALARMUID, and a new one is generated for each alarm on every upload.
                if (CalDavProviderFeatures.reminderRequiresUid(data.extrasCalDav[2])) {
                    val uuid = UUID.randomUUID().toString()
                    this.properties.add(Uid(uuid))
                    this.properties.add(XProperty("X-WR-ALARMUID", uuid))
                }
                this
            }
            list.add(component)
        }
        return list
    }

    /**
     * Prefers the etag header of the write response. If that header is absent, it makes one extra
     * GET request to the same URL and takes the etag from that response's headers.
     */
    private fun getEtag(callResponse: Response<*>, url: String): String? {
        val etagSimple = callResponse.headers().extractEtagFromHeaders()
        if (etagSimple != null) return etagSimple.toEtag()

        // if the response carries no etag header, fetch the task and read it from there
        val getResponse = taskApi.get(url).execute()
        return getResponse.headers().extractEtagFromHeaders().toEtag()
    }

    // region request body builders

    private fun buildCreateTaskRequestBody(data: SyncData, task: TaskInsert): RequestBody {
        val icalString = buildCreateICalendarString(data, task)
        // Uses the OkHttp 3 create(MediaType, String) form with the shared calendar media type.
        return RequestBody.create(JacksonXmlConfig.txtCalCharsetMediaType, icalString)
    }

    /**
     * Serializes a new task. CREATED, LAST-MODIFIED and DTSTAMP all share one timestamp taken
     * once, so they are identical. Null values are skipped, and empty description, location and
     * category values are skipped too.
     */
    private fun buildCreateICalendarString(data: SyncData, task: TaskInsert): String {
        val timestamp = DateTime()
        // A null or empty rule string means no RRULE is added.
        val skipRrules = task.rrule.isNullOrEmpty()

        val properties = PropertyList<Property>().apply {
            add(Uid(task.uid))
            add(DtStamp(timestamp))
            add(Created(timestamp))
            add(LastModified(timestamp))
            // SEQUENCE starts at 0 only on create. Updates send no SEQUENCE and, of the
            // timestamps, only DTSTAMP.
            add(Sequence(0))
            add(Summary(task.summary))
            task.color?.let { add(Color(ParameterList(), it)) }
            task.description?.takeIf { it.isNotEmpty() }?.let { add(Description(it)) }
            task.location?.takeIf { it.isNotEmpty() }?.let { add(Location(it)) }
            task.status?.let { add(Status(it)) }
            task.priority?.let { add(Priority(it)) }
            task.categories?.takeIf { it.isNotEmpty() }?.let {
                // Categories are written as one comma-joined value, so the list a and b becomes
                // "a,b".
                add(Categories(it.joinToString(",")))
            }
            task.relatedTo?.let { add(RelatedTo(it)) }
            if (!skipRrules) add(RRule(task.rrule))
        }

        addDateTimeProperties(task.due, task.allDay, properties)
        // Each alarm's SUMMARY repeats the task summary.
        val components = getAlarms(data, task.summary, task.reminders)
        val currentTask = VToDo(properties, components)

        val calendar = Calendar()
        calendar.properties.add(ProdId("-//Example Corp//Planner App//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.components.add(currentTask)
        val writer = Ical4jConfig.ReusableStringWriter.getWriter()
        // The ical4j outputter validates and writes the calendar into the shared writer, and its
        // text becomes the request body.
        Ical4jConfig.calendarOutPutter.output(calendar, writer)
        return writer.toString()
    }

    private fun buildUpdateTaskRequestBody(data: SyncData, task: TaskUpdate): RequestBody {
        val icalString = buildUpdateICalendarString(data, task)
        return RequestBody.create(JacksonXmlConfig.txtCalCharsetMediaType, icalString)
    }

    /**
     * Serializes an edited task with the same optional properties as a create, except that RRULE
     * is never written on update.
     */
    private fun buildUpdateICalendarString(data: SyncData, task: TaskUpdate): String {
        val properties = PropertyList<Property>().apply {
            add(Uid(task.uid))
            add(DtStamp(DateTime()))
            add(Summary(task.summary))
            task.color?.let { add(Color(ParameterList(), it)) }
            task.description?.takeIf { it.isNotEmpty() }?.let { add(Description(it)) }
            task.location?.takeIf { it.isNotEmpty() }?.let { add(Location(it)) }
            task.status?.let { add(Status(it)) }
            task.priority?.let { add(Priority(it)) }
            task.categories?.takeIf { it.isNotEmpty() }?.let { add(Categories(it.joinToString(","))) }
            task.relatedTo?.let { add(RelatedTo(it)) }
        }

        addDateTimeProperties(task.due, task.allDay, properties)
        val components = getAlarms(data, task.summary, task.reminders)
        val currentTask = VToDo(properties, components)

        val calendar = Calendar()
        calendar.properties.add(ProdId("-//Example Corp//Planner App//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.components.add(currentTask)
        val writer = Ical4jConfig.ReusableStringWriter.getWriter()
        Ical4jConfig.calendarOutPutter.output(calendar, writer)
        return writer.toString()
    }

    // timed due dates are written as explicit UTC date-times
    private fun addDateTimeProperties(
        dueDate: String?,
        allDay: Boolean,
        properties: PropertyList<Property>
    ) {
        // Adds a DUE property only when a due string exists. A null due leaves the VTODO without
        // DUE, and a malformed string throws DateTimeParseException.
        if (dueDate == null) return
        if (allDay) {
            // An all-day due is re-emitted in basic ISO form (yyyyMMdd) and written as a DATE
            // value with no time part.
            val due = LocalDate.parse(dueDate, Ical4jConfig.dateOnlyFormatter).format(DateTimeFormatter.BASIC_ISO_DATE)
            properties.add(Due(Date(due)))
        } else {
            // atZone(UTC).toLocalDateTime() returns the same wall-clock value, so the parsed time
            // is treated as already being in UTC. It is not converted from the device zone.
            val date =
                LocalDateTime.parse(dueDate, Ical4jConfig.dateTimeFormatter).atZone(ZoneId.of("UTC")).toLocalDateTime()
            // Setting isUtc makes the output carry the trailing Z form, not a floating local time.
            properties.add(Due(DateTime(java.util.Date.from(date.toInstant(ZoneOffset.UTC))).apply {
                isUtc = true
            }))
        }
    }

    // endregion
}
