package com.welmerel.bizcal.data.sync.noos;

import android.content.Context;

import com.dorderex.noos.auth.UserService;
import com.welmerel.bizcal.BizCalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The services a kind of account offers, in the order the account screens list them. */
public final class UserServicesGroups {

    /** Services of a Microsoft account. */
    public static final List<UserService> MICROSOFT = Collections.unmodifiableList(Arrays.asList(
            UserService.MICROSOFT_CALENDAR,
            UserService.MICROSOFT_CALENDAR_SHARED,
            UserService.MICROSOFT_TASKS,
            UserService.MICROSOFT_TASKS_SHARED,
            UserService.MICROSOFT_ONE_DRIVE));

    /** Services of a CalDAV account. */
    public static final List<UserService> CALDAV = Collections.unmodifiableList(Arrays.asList(
            UserService.CALDAV_CALENDAR,
            UserService.CALDAV_TASKS));

    private UserServicesGroups() {
    }

    /** Services of a Google account: calendar, tasks and, with attachments on, Drive. */
    public static List<UserService> getGoogleUserServices(Context context) {
        List<UserService> services = new ArrayList<>();
        services.add(UserService.GOOGLE_CALENDAR);
        services.add(UserService.GOOGLE_TASKS);
        if (BizCalApplication.isAttachmentServiceEnabled()) {
            services.add(UserService.GOOGLE_DRIVE);
        }
        return services;
    }
}
