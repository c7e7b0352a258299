/*
 * Chooses a Graph API client for a user type and service, and gives every implementing client a
 * default error logger.
 */
package com.welmerel.graphapi

import com.welmerel.graphapi.calendar.api.CalendarService
import com.welmerel.graphapi.task.api.TaskService
import com.dorderex.noos.auth.UserService
import com.dorderex.noos.auth.UserType
import retrofit2.Response

interface GraphApiService {

    /**
     * Only logs and never throws; which message is logged depends on whether the response or its
     * error body is null.
     */
    fun handleError(response: Response<*>?) {
        if (response == null) {
            TREE_GRAPH_API.e("response is null")
        } else if (response.errorBody() == null) {
            TREE_GRAPH_API.e("response error body is null")
        } else {
            val errorBody = response.errorBody()
            TREE_GRAPH_API.e("response error body " + errorBody)
        }
    }


    companion object {
        /**
         * Yields a client only for MICROSOFT_OPEN_ID with MICROSOFT_TASKS or MICROSOFT_CALENDAR;
         * for example, with MICROSOFT_CALENDAR it returns CalendarService.getInstance(token), and
         * every other pair, nulls included, returns null.
         */
        fun service(userType: UserType?, userService: UserService?, token: String): GraphApiService? {
            var graphApiService: GraphApiService? = null
            when (userType) {
                UserType.MICROSOFT_OPEN_ID -> when (userService) {
                        UserService.MICROSOFT_TASKS -> graphApiService = TaskService.getInstance(token)
                        UserService.MICROSOFT_CALENDAR -> graphApiService = CalendarService.getInstance(token)
                        else -> {}
                }
                else -> {}
            }
            return graphApiService
        }
    }
}
