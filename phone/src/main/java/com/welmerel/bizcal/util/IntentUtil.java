/*
 * Creates Intents for the app's own screens and for outside apps. Calls into the app name
 * activities by class, so they always reach this package. The three private item-type codes pick
 * the content Uri for detail and edit views, and getIntentItemTypeExtra maps a model item to the
 * code that callers pass back into those builders. The remaining methods wrap maps, mail, dialer,
 * SMS, contacts, a weather web page, a messaging app, a browser and account setup. Most of them
 * add FLAG_ACTIVITY_NEW_TASK, so they can be started from a non-activity context.
 */
package com.welmerel.bizcal.util;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import androidx.core.text.util.LinkifyCompat;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.MainActivity;
import com.google.android.gms.maps.model.LatLng;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class IntentUtil {

    // item type values passed with detail and edit intents
    private static final int EVENT = 12399712;
    private static final int TASK = 34672342;
    private static final int BIRTHDAY = 12399720;

    /**
     * Passing -1 for both arguments fails both checks below, so there is neither a time path nor a
     * view extra.
     */
    public static Intent getIntentAppView() {
        return getIntentAppView(-1, -1);
    }

    /**
     * A positive time appends "time/<millis>" to the calendar content Uri. extraMessage is sent as
     * "extra_view" only when it lies between 0 and 10 inclusive.
     */
    public static Intent getIntentAppView(int extraMessage, long timeInMillis) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        if (timeInMillis > 0) {
            builder.appendPath("time");
            ContentUris.appendId(builder, timeInMillis);
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(builder.build());
        i.setClassName("com.welmerel.bizcal", "com.welmerel.bizcal.LaunchActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (extraMessage >= 0 && extraMessage <= 10) {
            i.putExtra("extra_view", extraMessage);
        }
        return i;
    }

    /**
     * The data Uri is the item type's content Uri with itemId appended. The begin and end times
     * are added as extras only when they are positive.
     */
    public static Intent getIntentDetailView(int itemViewType, String itemId, long beginTime, long endTime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.welmerel.bizcal", "com.welmerel.bizcal.EventActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_close_main_app", true);
        intent.putExtra("extra_is_detail_view_intent", true);

        if (itemViewType == EVENT) {
            Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
            builder.appendPath(itemId);
            intent.setData(builder.build());
        } else if (itemViewType == TASK) {
            Uri.Builder builder = TasksContract.Tasks.CONTENT_URI.buildUpon();
            builder.appendPath(itemId);
            intent.setData(builder.build());
        } else if (itemViewType == BIRTHDAY) {
            Uri.Builder builder = TasksContract.Birthdays.CONTENT_URI.buildUpon();
            builder.appendPath(itemId);
            intent.setData(builder.build());
        }
        if (beginTime > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        }
        if (endTime > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        }
        return intent;
    }

    /**
     * For events, a beginTime of 0 is replaced by today's midnight, which is then passed through
     * MainActivity.addHoursToCalendar. For tasks, 0 becomes -1, so the time extra is still sent
     * but holds no real time. Any other type gets no builder and so no data Uri.
     */
    public static Intent getIntentEditView(Context context, int itemViewType, String itemId, long beginTime, boolean putTimeInIntent) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setClassName("com.welmerel.bizcal", "com.welmerel.bizcal.EditActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Uri.Builder builder = null;

        if (itemViewType == EVENT) {
            builder = CalendarContract.Events.CONTENT_URI.buildUpon();
            if (beginTime == 0) {
                beginTime = SharedDateTimeUtil.setToMidnight(Calendar.getInstance()).getTimeInMillis();
                beginTime = MainActivity.addHoursToCalendar(context, beginTime, false);
            }
        } else if (itemViewType == TASK) {
            builder = TasksContract.Tasks.CONTENT_URI.buildUpon();
            intent.putExtra("extra_create_task", true);

            if (beginTime == 0) {
                beginTime = -1;
            }
        }

        if (builder != null) {
            // A null itemId leaves the bare collection Uri.
            if (itemId != null) {
                builder.appendPath(itemId);
            }
            intent.setData(builder.build());
        }

        // By this point beginTime can be 0 only for a type other than event or task.
        if (beginTime != 0 && putTimeInIntent) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        }
        return intent;
    }

    /**
     * Always includes the begin time. CLEAR_TASK together with the NEW_TASK flag set in
     * getIntentEditView clears the existing task before EditActivity starts.
     */
    public static Intent getIntentEditViewAndCloseMain(Context context, int itemViewType, String itemId, long beginTime, boolean allTasklistsSelected, String selectedTasklistId) {
        Intent intent = getIntentEditView(context, itemViewType, itemId, beginTime, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_close_main_app", true);
        intent.putExtra("extra_chosen_collection_id", selectedTasklistId);
        intent.putExtra("extra_show_all_tasklists", allTasklistsSelected);
        return intent;
    }

    public static Intent getIntentWidgetConfig(Context context, int widgetId) {
        Intent conf = new Intent(context, WidgetConfigureActivity.class);
        conf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An invalid widget id is left out rather than sent.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            conf.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return conf;
    }

    /**
     * A null location gives a bare ACTION_VIEW intent. A short maps link is opened directly. Any
     * other text becomes a geo search.
     */
    public static Intent getIntentMaps(String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (location != null) {
            boolean useLinkAsLocation = false;

            if (location.contains("goo.gl/maps/")) {
                SpannableString s = new SpannableString(location);
                boolean linkFound = LinkifyCompat.addLinks(s, Linkify.WEB_URLS);
                if (linkFound) {
                    URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
                    if (spans.length == 1) {
                        URLSpan link = spans[0];
                        if (link != null && location.replace("goo.gl/maps/", "").replace("https://", "").replace("http://", "").replace("http", "").trim().length() == 12) {
                            useLinkAsLocation = true;
                            location = link.getURL();
                        }
                    }
                }
            }
            if (useLinkAsLocation) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            } else {
                // The two parts are built separately and joined, which gives "geo:0,0?q=..." with
                // the location encoded as a query parameter.
                String geoUri = new Uri.Builder().scheme("geo").encodedOpaquePart("0,0").toString();
                String query = new Uri.Builder().appendQueryParameter("q", location).toString();
                intent.setData(Uri.parse(geoUri.concat(query)));
            }
        }
        // setFlags replaces any earlier flags with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getIntentEmail(String mailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The address is inserted as given, without encoding.
        intent.setData(Uri.parse("mailto:" + mailAddress));
        return intent;
    }

    public static Intent getIntentCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        intent.setData(Uri.parse("tel:" + number));
        return intent;
    }

    public static Intent getIntentSms(String number) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("sms:" + number));
        return intent;
    }

    public static Intent getIntentContact(Uri uri) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        return intent;
    }

    public static Intent getIntentWeather(Context context, String locationString) {
        String unit = "metric";
        // A unit setting of 0 or -1 means metric. Any other value selects "us".
        if (Settings.Day.getDayWeatherUnit(context) != 0 && Settings.Day.getDayWeatherUnit(context) != -1) {
            unit = "us";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // locationString goes into the URL path as given, without encoding.
        intent.setData(Uri.parse("https://www.visualcrossing.com/weather-forecast/" + locationString + "/" + unit));
        return intent;
    }

    public static Intent getIntentWhatsapp(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
        // A number without a country code is parsed with the user's two-letter country and
        // formatted as E.164. For example, "030 123456" with country "de" becomes "+4930123456".
        // If the country code is not two letters long, the number is used unchanged.
        if (!Util.isPhoneNumberContainsCountryCode(context, phoneNumber)) {
            try {
                String userCountry = LocationUtil.getUserCountry(context);
                if (userCountry.length() == 2) {
                    phoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, userCountry.toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
                // Any parsing error yields null, so callers must handle a null intent.
                return null;
            }
        }
        String number = "https://api.whatsapp.com/send?phone=".concat(phoneNumber);

        // Limiting the intent to this package keeps other apps from handling the link.
        intent.setPackage("com.whatsapp");

        intent.setData(Uri.parse(number));
        return intent;
    }

    public static Intent getIntentWebsite(String url) {
        String validUrl = url;
        if (!url.contains("http")) {
            validUrl = "http://".concat(url);
        }
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(validUrl));
        return browserIntent;
    }

    /**
     * Returns true only for a text/plain intent whose action is one of the two AUTO_SEND actions.
     * A null intent gives false.
     */
    public static boolean isIntentTakeANote(Intent intent) {
        boolean takeANoteIntent = false;
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            if ("text/plain".equals(type)) {
                if ("com.google.android.gm.action.AUTO_SEND".equals(action) || "com.google.android.voicesearch.action.AUTO_SEND".equals(action)) {
                    takeANoteIntent = true;
                }
            }
        }
        return takeANoteIntent;
    }

    /**
     * Fire devices get a separate email add-account action. Elsewhere, the account picker is
     * limited to the types enabled by the flags; if both flags are false, an empty array is
     * passed.
     */
    public static Intent getIntentAddAccount(boolean googleProviderEnabled, boolean exchangeProviderEnabled) {
        Intent intent;
        if (Util.isKindleFireDevice()) {
            intent = getIntentAddAccountOnFireTablets();
        } else {
            intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
            ArrayList<String> accountTypes = new ArrayList<>();
            if (googleProviderEnabled) {
                accountTypes.add("com.google");
            }
            if (exchangeProviderEnabled) {
                accountTypes.add("com.google.android.gm.exchange");
                accountTypes.add("com.samsung.android.exchange");
                accountTypes.add("com.ninefolders.hd3");
                accountTypes.add("com.android.exchange");
                accountTypes.add("com.android.email.exchange");
                accountTypes.add("com.microsoft.office.outlook.USER_ACCOUNT");
            }
            intent.putExtra(android.provider.Settings.EXTRA_ACCOUNT_TYPES, accountTypes.toArray(new String[0]));
        }
        return intent;
    }

    public static Intent getIntentAddAccountOnFireTablets() {
        return new Intent("com.android.email" + ".ADD_ACCOUNT");
    }

    /**
     * Unlike most of the intents above, this one and the coordinate variant below carry no
     * NEW_TASK flag.
     */
    public static Intent getIntentMapsNavigation(String location) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mapIntent;
    }

    public static Intent getIntentMaps(LatLng position, String locationTitle) {
        // Builds a query such as "geo:0,0?q=52.5,13.4(Office)". The title is appended without
        // encoding.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + position.latitude + "," + position.longitude + "(" + locationTitle + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mapIntent;
    }

    /**
     * Task and Birthday are checked first; anything else, including null, is treated as an event.
     */
    public static int getIntentItemTypeExtra(BaseItem item) {
        int type;
        if (item instanceof Task) {
            type = IntentUtil.TASK;
        } else if (item instanceof Birthday) {
            type = IntentUtil.BIRTHDAY;
        } else {
            type = IntentUtil.EVENT;
        }
        return type;
    }
}
