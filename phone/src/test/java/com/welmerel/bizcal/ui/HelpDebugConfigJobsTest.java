/*
 * Tests the help centre, the debug screen and the daily remote config download under Robolectric.
 * The help tests open HelpActivity and follow its fragment container after each tap. For the web
 * pages, the test does the browser's part: it fetches the server's HTML over HTTP, pulls out links
 * or the title with regexes, and hands the result as JSON to the web view's JavaScript callback.
 * setUp installs a WorkManager backed by a SynchronousExecutor before each test. Server-backed
 * tests open their server in try-with-resources, so it is closed even when an assertion fails.
 */
package com.welmerel.bizcal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.config.RemoteConfigDataDownloadWorker;
import com.welmerel.bizcal.config.RemoteConfigHost;
import com.welmerel.bizcal.data.api.HelpCenterHost;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.help.FeaturebasePublicArticleFragment;
import com.welmerel.bizcal.ui.help.FeaturebasePublicTopicFragment;
import com.welmerel.bizcal.ui.help.HelpActivity;
import com.welmerel.bizcal.util.ItemGenerator;
import com.welmerel.hosts.HelpCenterServer;
import com.welmerel.hosts.RemoteConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The help centre against its replacement server, the debug screen, the daily remote config. */
@RunWith(RobolectricTestRunner.class)
public class HelpDebugConfigJobsTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps the product in long arithmetic.
     */
    static final long DAY = 24 * 3600_000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A SynchronousExecutor runs work on the calling thread, so the remote config test can
        // read the server's request count right after enqueueWork returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * A blocking GET that returns the body decoded as UTF-8. HttpURLConnection.getInputStream
     * throws for error statuses, so a missing page fails the test. The finally block disconnects
     * even when reading fails.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Idles the main looper first, so fragment transactions started by a tap or by setup are
     * committed. Then it returns whatever fragment sits in the help container, or null if there is
     * none.
     */
    static Fragment shown(HelpActivity help) {
        shadowOf(Looper.getMainLooper()).idle();
        return help.getSupportFragmentManager().findFragmentById(R.id.help_fragment_container);
    }

    @Test
    public void helpTopicListsTheArticlesOfTheReplacementServerAndOpensOne() throws Exception {
        try (HelpCenterServer server = new HelpCenterServer()) {
            server.addCollection("9796343-first-setup", "First setup");
            server.addArticle(new HelpCenterServer.Article(1, 1, 1, "Add your first calendar",
                    "<p>Tap the plus button.</p>", "111-add-your-first-calendar", "9796343-first-setup"));
            HelpCenterHost.setBaseUrl(app, server.getBaseUrl());
            ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, HelpActivity.getLaunchIntent(app, 1)).setup().get();
            // Taps the first knowledge-base entry on the opening page, which should replace it
            // with the topic fragment.
            shown(help).getView().findViewById(R.id.help_knowledge_base_one).performClick();

            // The topic page reads the collection page in a hidden web view; this test is its browser.
            Fragment topic = shown(help);
            assertEquals(FeaturebasePublicTopicFragment.class, topic.getClass());
            // mScraper is private, so reflection reads the hidden web view that loads the
            // collection page.
            java.lang.reflect.Field scraperField = FeaturebasePublicTopicFragment.class.getDeclaredField("mScraper");
            scraperField.setAccessible(true);
            WebView scraper = (WebView) scraperField.get(topic);
            String collectionUrl = server.getBaseUrl() + "/help/collections/9796343-first-setup";
            assertEquals(collectionUrl, shadowOf(scraper).getLastLoadedUrl());
            JsonArray links = new JsonArray();
            // Group 1 captures the relative article href and group 2 the row title. Each match
            // becomes a {title, url} object with the server's base URL prepended, the shape the
            // topic fragment's callback is fed.
            Matcher row = Pattern.compile("<a href=\"(/help/articles/[^\"]+)\"><span class=\"hc-coll-row__title\">([^<]+)</span>")
                    .matcher(get(collectionUrl));
            while (row.find()) {
                JsonObject link = new JsonObject();
                link.addProperty("title", row.group(2));
                link.addProperty("url", server.getBaseUrl() + row.group(1));
                links.add(link);
            }
            // Finishing the page makes the fragment evaluate its script, so the callback read on
            // the next line belongs to that evaluation.
            shadowOf(scraper).getWebViewClient().onPageFinished(scraper, collectionUrl);
            // links.toString() is JSON array text, and toJson wraps it again as a JSON string
            // literal. The array [{"title":…}] thus arrives as "[{\"title\":…}]", the quoted form
            // in which evaluateJavascript returns a string result.
            shadowOf(scraper).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(links.toString()));
            // Lets the fragment build its article rows from the delivered list.
            shadowOf(Looper.getMainLooper()).idle();

            ViewGroup list = topic.getView().findViewById(R.id.help_articles_container);
            // The container's first child is expected to be the TextView row for the only article
            // the server holds.
            TextView first = (TextView) list.getChildAt(0);
            assertEquals("Add your first calendar", first.getText().toString());
            first.performClick();

            Fragment article = shown(help);
            assertEquals(FeaturebasePublicArticleFragment.class, article.getClass());
            WebView page = article.getView().findViewById(R.id.help_public_article_web_view);
            String articleUrl = server.getBaseUrl() + "/help/articles/111-add-your-first-calendar";
            assertEquals(articleUrl, shadowOf(page).getLastLoadedUrl());
            String html = get(articleUrl);
            // The article's headline is read from the h1 with id hc-title in the fetched page.
            Matcher title = Pattern.compile("<h1 id=\"hc-title\">([^<]+)</h1>").matcher(html);
            assertTrue(title.find());
            JsonObject content = new JsonObject();
            content.addProperty("title", title.group(1));
            content.addProperty("hasTitle", false);
            content.addProperty("html", html);
            shadowOf(page).getWebViewClient().onPageFinished(page, articleUrl);
            // Wrapped a second time in the same way as the link list, because the callback
            // receives a JSON string literal.
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(content.toString()));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Add your first calendar",
                    ((TextView) article.getView().findViewById(R.id.help_public_article_headline)).getText().toString());
            // The article HTML must be loaded with the article URL as its base, so relative links
            // in it resolve against the server.
            ShadowWebView.LoadDataWithBaseURL shownPage = shadowOf(page).getLastLoadDataWithBaseURL();
            assertEquals(articleUrl, shownPage.baseUrl);
            assertTrue(shownPage.data.contains("Tap the plus button."));
        }
    }

    @Test
    public void anArticleLinkNoAppOpensIsTakenWithoutACrash() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, HelpActivity.getLaunchIntent(app, 1)).setup().get();
        // commitNow puts the article fragment in place synchronously, without going through the
        // topic page.
        help.getSupportFragmentManager().beginTransaction().replace(R.id.help_fragment_container,
                FeaturebasePublicArticleFragment.newInstance("Contact", "https://docs-portal.example/help/articles/7-contact")).commitNow();
        WebView page = shown(help).getView().findViewById(R.id.help_public_article_web_view);
        // a device without a mail app: nothing handles the article's mail link
        shadowOf(app).checkActivities(true);
        // The mail link below is what the article's web view client is asked to open. With
        // checkActivities(true) Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent. This test passes only if the client returns true and lets no
        // exception escape.
        android.net.Uri mail = android.net.Uri.parse("mailto:support@example.com");

        // Only getUrl carries data; the other methods exist because WebResourceRequest declares
        // them.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return mail; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        }));
    }

    /**
     * Counts events whose title starts with the generator's prefix, using LIKE with a trailing %.
     * A null cursor gives -1, which fails both the check for 3 and the wait for 0.
     */
    static int generatedEvents() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.TITLE + " LIKE ?",
                new String[]{ItemGenerator.EVENT_TITLE_PREFIX + "%"}, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    @Test
    public void helpMenuOpensTheTourTheProTourTheChangelogTheLicensesAndTheStorePage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, HelpActivity.getLaunchIntent(app, 1)).setup().get();
        shown(help);
        android.view.Menu menu = help.getToolbar().getMenu();

        // performIdentifierAction returns true only when the item exists and is handled.
        // getNextStartedActivity pops started intents in order, so each assertion checks the
        // intent of the item tapped just before it.
        assertTrue(menu.performIdentifierAction(R.id.help_tour, 0));
        assertEquals(com.welmerel.bizcal.ui.tour.TourActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.help_tour_pro, 0));
        android.content.Intent proTour = shadowOf(help).getNextStartedActivity();
        assertEquals(com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity.class.getName(), proTour.getComponent().getClassName());
        assertEquals(6, proTour.getIntExtra("mode", 0));
        assertTrue(menu.performIdentifierAction(R.id.help_changelog, 0));
        assertEquals(com.welmerel.bizcal.ui.changelog.ChangelogActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.help_store, 0));
        assertEquals(com.welmerel.bizcal.util.StoreUtil.getLinkToStore(), shadowOf(help).getNextStartedActivity().getDataString());
        // The licenses item opens an AlertDialog rather than an activity, so it is recognised by
        // the dialog's title.
        assertTrue(menu.performIdentifierAction(R.id.help_licenses, 0));
        assertEquals(app.getString(R.string.open_source_licenses),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void debugScreenGeneratesEventsAndDeletesThem() throws Exception {
        // The generator needs a writable calendar and the calendar permission to insert events.
        PhoneStartSetup.calendarProvider().addCalendar("local", "My calendar", 0xFF3F51B5);
        PhoneStartSetup.grantCalendarPermission();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        ((EditText) debug.findViewById(R.id.activity_debug_edit_item_number)).setText("3");
        debug.findViewById(R.id.activity_debug_btn_items).performClick();
        // The count is checked right after the click, so generation has finished by the time
        // performClick returns. Deletion, below, is awaited instead.
        assertEquals(3, generatedEvents());

        debug.findViewById(R.id.activity_debug_btn_delete_items).performClick();
        // settle reports whether the condition held within its time limit, so a deletion that
        // never finishes fails with the message "deleted".
        assertTrue("deleted", PhoneStartSetup.settle(() -> generatedEvents() == 0));
    }

    @Test
    public void remoteConfigIsDownloadedFromItsServerAtMostOnceADay() throws Exception {
        try (RemoteConfigServer server = new RemoteConfigServer()) {
            // Flipping show_for_all makes the downloaded config differ from the defaults, so the
            // pro-app button setting proves the download was applied.
            server.setConfigJson(RemoteConfigServer.DEFAULT_CONFIG.replace("\"show_for_all\":false", "\"show_for_all\":true"));
            RemoteConfigHost.setBaseUrl(app, server.getBaseUrl());
            Activity main = Robolectric.buildActivity(Activity.class).setup().get();

            RemoteConfigDataDownloadWorker.enqueueWork(main);
            assertEquals(1, server.getRequestCount());
            assertTrue("the config's pro-app button setting is taken over", SettingsHelper.Setup.getShowProAppButton(app));

            RemoteConfigDataDownloadWorker.enqueueWork(main);
            assertEquals("not again the same day", 1, server.getRequestCount());

            // Sets the last download to 24 hours and 60,000 ms ago, just past one day, so the next
            // enqueue contacts the server again.
            SettingsHelper.Setup.setRemoteConfigDataLastTimeDownloadedInMillis(app, System.currentTimeMillis() - DAY - 60_000L);
            RemoteConfigDataDownloadWorker.enqueueWork(main);
            assertEquals("a day later", 2, server.getRequestCount());
        }
    }
}
