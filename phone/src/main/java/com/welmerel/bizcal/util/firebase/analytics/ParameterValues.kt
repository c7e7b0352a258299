/*
 * Lists the fixed set of analytics parameter values, each constant carrying the exact text to send
 * in its string field. Nothing here builds or logs events; callers pick a constant and read its
 * string. The text is not always the lowercased constant name, so callers must use string rather
 * than name. Every string in the list is distinct, so a received value maps back to a single
 * constant.
 */
package com.welmerel.bizcal.util.firebase.analytics

/**
 * The string field is the value that is sent, so renaming a constant leaves recorded data
 * unchanged, while editing a string starts a new value.
 */
enum class ParameterValues(val string: String) {
    CREATE("create"),
    TODAY("today"),
    GO_TO("go_to"),
    SYNC("sync"),
    SEARCH_IN_VIEW("search_in_view"),
    SHOW_HIDE_CANCELLED_EVENTS("show_hide_cancelled_events"),
    EDIT_EVENT("edit_event"),
    SHARE_EVENT("share_event"),
    DELETE_EVENT("delete_event"),
    MOVE_EVENT_TO("move_event_to"),
    MOVE_EVENT_BY("move_event_by"),
    COPY_EVENT("copy_event"),
    MULTI_COPY_EVENT("multi_copy_event"),
    /**
     * Here and in the MONTH_MODE, EDIT_ACTIVITY, ATTENDEE_CARD, SYNC_LOG_IN and CALENDAR_EDIT
     * groups, the text differs from the constant name, for example TRANSFER_TO_CALENDAR sends
     * "transfer_to_another_calendar" and CALENDAR_EDIT_SHARE sends "share".
     */
    TRANSFER_TO_CALENDAR("transfer_to_another_calendar"),
    CANCEL_EVENT("cancel_event"),
    RESCHEDULE_EVENT("reschedule_event"),
    MONTH_MODE_TEXT("mode_text"),
    MONTH_MODE_BARS("mode_bars"),
    PRINT("print"),
    SHOW_SLIDER("show_slider"),
    HIDE_SLIDER("hide_slider"),
    DRAG_AND_DROP_MOVE("drag_and_drop_move"),
    DRAG_AND_DROP_COPY("drag_and_drop_copy"),
    MODE_MULTI_SELECTION("mode_multi_selection"),
    EDIT_ACTIVITY_TITLE_HISTORY("title_history"),
    EDIT_ACTIVITY_LOCATION_HISTORY("location_history"),
    EDIT_ACTIVITY_LOCATION_GPS("location_gps"),
    EDIT_ACTIVITY_EMOTICON("emoticon"),
    EDIT_ACTIVITY_COLOR("color"),
    ATTENDEE_CARD_HISTORY("attendee_history"),
    SYNC_LOG_IN_STARTED("log_in_started"),
    SYNC_LOG_IN_FINISHED("log_in_finished"),
    SYNC_LOG_IN_CANCELLED("log_in_cancelled"),
    SYNC_ERROR_CHECK_REACHED("sync_error_check_reached"),
    SYNC_ERROR_CHECK_INTERRUPTED("sync_error_check_interrupted"),
    SYNC_ERROR_CHECK_CONTEXT_NULL("sync_error_check_context_null"),
    CALENDAR_EDIT_SHARE("share"),
    CALENDAR_EDIT_TIMEZONE("timezone"),
    CALENDAR_EDIT_ACCOUNT("account_view"),
    CALENDAR_EDIT_ATTACHMENT("attachments_sync"),
    CALENDAR_EDIT_NOTIFICATION("notification_on_off"),
    CALENDAR_EDIT_NOTIFICATION_DEFAULT("notification_default"),
    CALENDAR_EDIT_NOTIFICATION_CUSTOM("notification_custom"),
    CALENDAR_EDIT_NOTIFICATION_SILENT("notification_silent"),

    /**
     * Subscription plan and offer values, separated from the in-app action values above.
     */
    SUBSCRIPTION_MONTHLY("sub_monthly"),
    SUBSCRIPTION_YEARLY("sub_yearly"),
    SUBSCRIPTION_OFFER_TRIAL("sub_offer_trial"),
    SUBSCRIPTION_OFFER_SALE("sub_offer_sale"),
    SUBSCRIPTION_OFFER_SALE_NO_TRIAL("sub_offer_sale_no_trial"),
    SUBSCRIPTION_OFFER_NONE("sub_offer_none")
}
