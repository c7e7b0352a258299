/*
 * Runs CalendarService's calendar-permission calls against a GraphServer started fresh for each
 * test. setUp points GraphApiConfig at that server and adds one calendar, and tearDown stops the
 * server and restores the default base URL so later tests do not keep calling a stopped address.
 * One test takes a single permission through create, list, update and delete in that order, and
 * checks each step by listing again. The other test shows that a token the server does not accept
 * gives null instead of a list.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welmerel.graphapi.GraphApiConfig;
import com.welmerel.graphapi.calendar.api.CalendarService;
import com.welmerel.graphapi.calendar.model.CalendarPermission;
import com.welmerel.graphapi.calendar.model.EmailAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import servers.GraphServer;

/**
 * graphapi: an Outlook calendar's sharing permissions, as the calendar sharing dialog's MsShareCalendarAsyncTask
 * runs them, against the Microsoft Graph stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncGraphApiTest {

    private GraphServer server;
    private String calendarId;

    @Before
    public void setUp() throws Exception {
        // The server accepts only the token given here, so the first test must ask CalendarService
        // for an instance with this same string.
        server = new GraphServer("max@contoso.test", "graph-token-2");
        server.start();
        GraphApiConfig.setBaseUrl(server.baseUrl() + "/");
        calendarId = server.addCalendar("Team", false);
    }

    @After
    public void tearDown() {
        server.stop();
        GraphApiConfig.setBaseUrl(GraphApiConfig.DEFAULT_BASE_URL);
    }

    @Test
    public void calendarPermissionsAreCreatedListedChangedAndRemoved() throws Exception {
        CalendarService service = CalendarService.getInstance("graph-token-2");
        // The permission goes out with a null id and the server assigns one; the update and both
        // deletes below use that id.
        CalendarPermission created = service.createCalendarPermission(calendarId, new CalendarPermission(null,
                new EmailAddress("kim@contoso.test", "Kim"), true, "read", null));
        assertNotNull(created);
        assertNotNull("the server gives the permission an id", created.getId());

        List<CalendarPermission> listed = service.listCalendarPermissions(calendarId);
        assertEquals(1, listed.size());
        assertEquals("kim@contoso.test", listed.get(0).getEmailAddress().getAddress());

        // The role is changed on the object the server returned, so the update sends back the
        // server's id along with the other fields it set.
        created.setRole("write");
        assertNotNull(service.updateCalendarPermission(calendarId, created.getId(), created));
        assertEquals("write", service.listCalendarPermissions(calendarId).get(0).getRole());

        assertTrue(service.deleteCalendarPermission(calendarId, created.getId()));
        // After the delete the list is empty rather than null, which keeps it apart from the null
        // a refused call gives.
        assertTrue(service.listCalendarPermissions(calendarId).isEmpty());
        assertFalse("a removed permission cannot be removed twice", service.deleteCalendarPermission(calendarId, created.getId()));
    }

    @Test
    public void aRefusedTokenIsNoList() throws Exception {
        // calendarId exists on the server, so the token is the only thing that differs from the
        // first test.
        assertEquals(null, CalendarService.getInstance("expired").listCalendarPermissions(calendarId));
    }
}
