/*
 * Seeds one event through ViewTestSupport, writes an attachment block into its description through
 * the content resolver, then starts MainActivity and follows the agenda into the detail view. The
 * agenda row is clicked by calling the fragment's item-click handler with the row's position. The
 * test then waits for the attachment card to show and checks the single row in its Dropbox
 * container. Two helpers run first: one empties FileProvider's static path cache, the other
 * registers an activity that accepts view intents.
 */
package com.welmerel.bizcal.ui.content;

import static com.welmerel.bizcal.ui.content.ViewTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.view.component.AttachmentCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Through MainActivity: an event's attachment (as the attach screen writes it into the description) is listed
 * on the detail view's attachment card under its storage, with the thumbnail of its type, and a tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentDetailJobsTest {
    /**
     * The link written into the description, expected back as the data of the view intent the tap
     * starts.
     */
    private static final String LINK = "https://www.dropbox.com/s/abc123/agenda.pdf?dl=0";

    @Test
    public void dropboxAttachmentIsListedWithItsThumbnailAndOpensItsLink() throws ReflectiveOperationException {
        // The path cache is cleared before the app touches any file of this test.
        fileProviderPathsOfThisTest();
        ViewTestSupport device = new ViewTestSupport();
        // A matching activity is registered so the app finds something to open the link with.
        browserInstalled();
        long id = device.event("Board meeting", dayAt(1, 9, 0), dayAt(1, 10, 0));
        ContentValues v = new ContentValues();
        // The block follows the note text after a blank line, one key per line; its title line
        // supplies the row's title and its URL line the link the tap opens.
        v.put(CalendarContract.Events.DESCRIPTION, "Agenda attached\n\nBC2-Attachment\nTitle: agenda.pdf\nDropbox: /Business Calendar/agenda.pdf\n"
                + "Url: " + LINK + "\nEmail: me@example.com\nAccess: -1\n");
        // The description is written onto the event by the id device.event returned.
        PhoneStartSetup.app().getContentResolver().update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), v, null, null);
        MainActivity main = device.start();
        AgendaFragment agenda = open(main, AGENDA);
        // The lambda gives null until the agenda adapter holds the event.
        await("agenda", () -> titles(agenda.mAdapter.getEvents()).contains("Board meeting") ? true : null);
        // The matching position is passed as both position and id; the handler is called without a
        // view or parent.
        for (int i = 0; i < agenda.mListView.getCount(); i++) {
            Object item = agenda.mListView.getItemAtPosition(i);
            if (item instanceof BaseItem && "Board meeting".equals(((BaseItem) item).getTitle())) {
                agenda.onItemClick(null, null, i, i);
                break;
            }
        }
        idle();
        // After the click the main activity's content fragment is the event's detail view.
        DetailFragment detail = (DetailFragment) main.mContentFragment;
        // The card is only returned once the detail view exists and the card is visible.
        AttachmentCard card = await("attachment card", () -> {
            AttachmentCard c = detail.getView() == null ? null : detail.getView().findViewById(R.id.detail_attachment_card);
            return c != null && c.getVisibility() == View.VISIBLE ? c : null;
        });

        ViewGroup dropbox = card.getDropboxContainer();
        // One child means exactly one Dropbox attachment was parsed from the description.
        assertEquals(1, dropbox.getChildCount());
        View row = dropbox.getChildAt(0);
        assertEquals("agenda.pdf", ((TextView) row.findViewById(R.id.attachment_card_item_title)).getText().toString());
        assertNotNull("thumbnail", ((ImageView) row.findViewById(R.id.attachment_card_item_thumbnail)).getDrawable());
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the start opened before (not the tap)
        row.findViewById(R.id.attachment_card_item_row).performClick();
        // With the queue drained above, the next started intent is the one from the tap.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }

    /**
     * FileProvider keeps the folders it resolved in a static map; under Robolectric an earlier test's temp folders
     * would stay there (each test has folders of its own), so the app's file checks would fail on paths of this test.
     */
    private static void fileProviderPathsOfThisTest() throws ReflectiveOperationException {
        // sCache is private and static, so it is opened reflectively and read with a null
        // instance.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        // The map is cleared while holding its own lock.
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /** A browser on the device that views web links and files. */
    private static void browserInstalled() {
        // The activity exists only in the package manager, as the target for the filters below.
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        shadowOf(PhoneStartSetup.app().getPackageManager()).addActivityIfNotPresent(browser);
        // The first filter accepts view intents for http and https links.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(PhoneStartSetup.app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // The second filter accepts view intents for content URIs of any MIME type.
        IntentFilter files = new IntentFilter(Intent.ACTION_VIEW);
        files.addCategory(Intent.CATEGORY_DEFAULT);
        files.addDataScheme("content");
        try {
            files.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(PhoneStartSetup.app().getPackageManager()).addIntentFilterForActivity(browser, files);
    }
}
