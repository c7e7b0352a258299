/*
 * Walks calendar groups through MainActivity's manage view under Robolectric and checks what ends
 * up in the app's provider. The first test creates a group in the editor DialogActivity that the
 * manage view starts for a result. It then reopens the group on its edit page and triggers delete
 * there, and the edit page's result is read from its shadow and handed to the manage fragment by
 * hand. Only the confirmation that follows removes the group, and its member calendar stays. The
 * second test saves a group directly, hides it as a row click would, and checks that its stored
 * member string is unchanged.
 */
package com.welmerel.bizcal.ui;

import static com.welmerel.bizcal.ui.EditTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.CollectionGroup;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CollectionGroupLoaderHelper;
import com.welmerel.bizcal.ui.dialogs.CollectionGroupDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.providers.CalendarProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Calendar groups made on the manage view, and deleted from their edit page after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class CalendarGroupJobsTest {

    /** The group editor the manage view opened (DialogActivity), run until it closes with its result. */
    private static DialogActivity editor(MainActivity main) {
        // Takes the intent most recently started for a result from main's shadow and builds that
        // DialogActivity through setup, so its views exist; the caller must have just triggered
        // that start, or there is no intent to take.
        DialogActivity editor = Robolectric.buildActivity(DialogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void aGroupIsDeletedFromItsEditPageAfterConfirmingAndItsCalendarsStay() {
        CalendarProviderStandIn provider = calendarDevice();
        provider.addCalendar("local", "Work", CALENDAR_COLOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.changeNavigation(11, false); // the manage view (drawer position)
        idle();
        // Read after idle, so the manage view's fragment is the one now shown.
        Fragment manage = main.mContentFragment;
        // Fires the add action on the fragment itself instead of through a menu; it starts the
        // editor for a result, which editor(main) then picks up.
        manage.onOptionsItemSelected(new RoboMenuItem(R.id.add_collection_group));
        DialogActivity create = editor(main);
        ((EditText) create.findViewById(R.id.calendaredit_name)).setText("Office");
        ListView calendars = create.findViewById(R.id.collections_list);
        // Clicks the first row of the calendar list to make Work a member; the row view comes from
        // the adapter rather than from the list's children.
        calendars.performItemClick(calendars.getAdapter().getView(0, null, calendars), 0, 0);
        create.findViewById(R.id.dialog_positive_button).performClick();
        // Saving does not finish within the click, so the test waits until exactly one group is
        // stored before reading it.
        await(() -> CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).size() == 1);
        CollectionGroup group = CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).get(0);

        // its edit page, as the group's row opens it; the delete action of its toolbar
        DialogActivity.open(manage, 332, CollectionGroupDialogFragment.class, CollectionGroupDialogFragment.createBundle(group.getId(), 1));
        // The open call above started the edit page from the manage fragment, and the start is
        // recorded on main's shadow, where editor(main) finds it.
        DialogActivity edit = editor(main);
        Toolbar toolbar = find(edit.getWindow().getDecorView(), Toolbar.class);
        // Fires the toolbar's delete item by id; the edit page only finishes with a result, and
        // the removal is left to the manage view.
        toolbar.getMenu().performIdentifierAction(R.id.collectiongroup_delete, 0);
        assertTrue("the edit page closes", edit.isFinishing());
        // Hands the edit page's result code and intent to the manage fragment under the same
        // request code 332 it was opened with; without this, the manage view never hears of the
        // delete.
        manage.onActivityResult(332, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("kept until confirmed", 1, CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).size());
        clickPositive(main); // the confirmation

        // The removal runs after the confirmation, so the test waits for the list to be empty.
        await(() -> CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).isEmpty());
        assertEquals(List.of(), CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false));
        // Removing the group must not remove its member: exactly one Calendars row named Work
        // remains.
        assertEquals(1, rows(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?", "Work").size());
    }

    @Test
    public void hidingAGroupOnTheManageViewKeepsItsCalendars() {
        calendarDevice().addCalendar("local", "Work", CALENDAR_COLOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CollectionGroup office = new CollectionGroup();
        office.setName("Office");
        // The members are the calendars CalendarLoaderHelper returns for these arguments.
        office.setCollections(new ArrayList<>(CalendarLoaderHelper.loadCalendarsList(main, false, false, false, false, null)));
        office.save(main);
        await(() -> CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).size() == 1);
        // Reads the raw members column straight from TasksContract's groups table; it must hold
        // the c: marker and is kept for the comparison at the end.
        String members = rows(TasksContract.CollectionGroups.CONTENT_URI, null).get(0).getAsString("collectiongroup_collections");
        assertTrue(members, members.contains("c:"));

        // the manage view lists its groups without resolving their members; a click on a row hides it and saves it
        CollectionGroup listed = CollectionGroupLoaderHelper.loadCollectionGroupsList(main, false).get(0);
        // The group is hidden on a copy loaded the way the list loads it, without its members
        // resolved, then saved with false as the second argument.
        listed.setVisible(false);
        listed.save(main, false);
        // Waits until the provider's visibility column reads 0.
        await(() -> rows(TasksContract.CollectionGroups.CONTENT_URI, "collectiongroup_visibility = 0").size() == 1);
        // The members string must equal the one stored before hiding, so this save did not
        // overwrite it.
        assertEquals(members, rows(TasksContract.CollectionGroups.CONTENT_URI, null).get(0).getAsString("collectiongroup_collections"));
    }
}
