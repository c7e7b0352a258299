/*
 * Routes a sync request for one user and one sync type to one of six lazily created SyncOperation
 * instances. The public sync only adds log lines around checkAndSync and hands back its Boolean.
 * checkAndSync rejects an invalid SyncData, maps user type and sync type to a UserService,
 * requires a ready database and service access, wiping local data when access is missing, then
 * confirms login by fetching a token before running the operation. The DbManager and the
 * operations are resolved through dagger Lazy, so each is only obtained when a request actually
 * reaches it.
 */
package com.dorderex.noos.orchestrator

import com.dorderex.noos.auth.AuthenticationException
import com.dorderex.noos.auth.TokenManager
import com.dorderex.noos.auth.User
import com.dorderex.noos.auth.UserNotAuthenticatedException
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserService.CALDAV_CALENDAR
import com.dorderex.noos.auth.UserService.CALDAV_TASKS
import com.dorderex.noos.auth.UserService.GOOGLE_CALENDAR
import com.dorderex.noos.auth.UserService.GOOGLE_TASKS
import com.dorderex.noos.auth.UserService.MICROSOFT_CALENDAR
import com.dorderex.noos.auth.UserService.MICROSOFT_TASKS
import com.dorderex.noos.auth.UserType
import com.dorderex.noos.auth.UserType.CAL_DAV
import com.dorderex.noos.auth.UserType.GOOGLE_OPEN_ID
import com.dorderex.noos.auth.UserType.GOOGLE_PLAY_SERVICES
import com.dorderex.noos.auth.UserType.MICROSOFT_OPEN_ID
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult.CONTINUE
import com.dorderex.noos.orchestrator.SyncType.CALENDAR
import com.dorderex.noos.orchestrator.SyncType.TASKS

import dagger.Lazy

import java.io.IOException

import timber.log.Timber

class Orchestrator(
        private val auth: TokenManager,
        private val dbManager: Lazy<DbManager>,
        private val googleCalendar: Lazy<SyncOperation>,
        private val googleTasks: Lazy<SyncOperation>,
        private val microsoftCalendar: Lazy<SyncOperation>,
        private val microsoftTasks: Lazy<SyncOperation>,
        private val calDavCalendar: Lazy<SyncOperation>,
        private val calDavTasks: Lazy<SyncOperation>
) {

    /**
     * Returns true when the request is skipped (unsupported pair, database not ready, no access)
     * or the operation returns CONTINUE, and false on token failures or any other operation
     * result.
     */
    private fun checkAndSync(user: User, syncType: SyncType, data: SyncData): Boolean {
        // This exception is not caught here, so it propagates out of sync to the caller.
        if (data.fullSync && data.uploadOnly) {
            throw IllegalArgumentException("uploadOnly not allowed to be true for full sync")
        }
        // The return inside run leaves checkAndSync itself, not only the lambda.
        val service = service(user.type, syncType) ?: run {
            TREE.w { "aborting: no ${user.type}/$syncType support" }
            return true
        }

        val dbManager = dbManager.get()
        if (!dbManager.isReady(service)) {
            TREE.w { "aborting: no access to database" }
            return true
        }

        if (!user.hasAccessTo(service)) {
            TREE.w { "aborting: no $service access" }
            try {
                // The last wipe argument is true only for Google Calendar while Google Tasks
                // access remains, and false otherwise.
                if (service == GOOGLE_CALENDAR && user.hasAccessTo(GOOGLE_TASKS)) {
                    dbManager.wipe(data, service, true)
                } else {
                    dbManager.wipe(data, service, false)
                }
            } catch (e: IllegalArgumentException) {
            }
            return true
        }

        // get token to test if user is valid (authenticated / logged in)
        try {
            // The token value is discarded; the call only serves to surface the authentication and
            // IO exceptions caught below.
            auth.authToken(user.id, service)
        } catch (e: UserNotAuthenticatedException) {
            TREE.e { "user not authenticated" }
            return false
        } catch (e: AuthenticationException) {
            TREE.e(e) { "authentication error" }
            return false
        } catch (e: IOException) {
            TREE.e(e) { "io error while getting token" }
            return false
        }

        // For example, a GOOGLE_OPEN_ID user with TASKS runs googleTasks, and the result is true
        // only if it returns CONTINUE.
        return operation(service).sync(data) == CONTINUE
    }


    fun sync(user: User, syncType: SyncType, data: SyncData): Boolean {
        TREE.i { "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" }
        TREE.i { "syncing $syncType for $user with $data" }
        val result = checkAndSync(user, syncType, data)
        TREE.i { "result: $result" }
        TREE.i { ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" }
        return result
    }

    /**
     * Both Google user types share the Google services; any other user type yields null, which
     * checkAndSync treats as unsupported.
     */
    private fun service(userType: UserType, syncType: SyncType): UserService? {
        return when (syncType) {
            CALENDAR -> when (userType) {
                GOOGLE_PLAY_SERVICES -> GOOGLE_CALENDAR
                GOOGLE_OPEN_ID -> GOOGLE_CALENDAR
                MICROSOFT_OPEN_ID -> MICROSOFT_CALENDAR
                CAL_DAV -> CALDAV_CALENDAR
                else -> null
            }
            TASKS -> when (userType) {
                GOOGLE_PLAY_SERVICES -> GOOGLE_TASKS
                GOOGLE_OPEN_ID -> GOOGLE_TASKS
                MICROSOFT_OPEN_ID -> MICROSOFT_TASKS
                CAL_DAV -> CALDAV_TASKS
                else -> null
            }
        }
    }

    /**
     * Every service that service() can return has a branch here, so the else case is not reached
     * from checkAndSync.
     */
    private fun operation(service: UserService) = when (service) {
        GOOGLE_CALENDAR -> googleCalendar.get()
        GOOGLE_TASKS -> googleTasks.get()
        MICROSOFT_CALENDAR -> microsoftCalendar.get()
        MICROSOFT_TASKS -> microsoftTasks.get()
        CALDAV_CALENDAR -> calDavCalendar.get()
        CALDAV_TASKS -> calDavTasks.get()
        else -> throw IllegalArgumentException("unsupported service $service")
    }

    companion object {
        /**
         * A single tagged logger is shared by all instances for the sync log lines.
         */
        private val TREE = Timber.tagged("noos/sync")
    }

}
