/*
 * Recognises video-conference links by URL prefix and makes phone numbers in event text dialable,
 * including dial-in codes that follow them. updateLinks links plain numbers in a TextView's
 * Spannable text, then walks the links in text order. It merges a trailing code such as ",,987#"
 * into one ClickableSpan that calls dialNumber, removes links that fall inside such a merged
 * range, and returns each remaining URL with any code appended. getConferenceIdFromActions maps
 * the first conference URL in that list to a provider id. dialNumber opens the dialer and may copy
 * a number that contains pauses to the clipboard.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ConferenceUtil {

    /**
     * Finds the first character that cannot belong to a dial string, i.e. anything other than a
     * digit, ',', ';' or '#'.
     */
    private static final Pattern PATTERN_END_OF_NUMBER = Pattern.compile("[^;,#0123456789]");
    /**
     * The whole trailing run must be pause characters, digits and an optional '#', optionally
     * followed by more commas, digits and '#', e.g. ",,123456#" or ";123#,,456#".
     */
    private static final Pattern PATTERN_CONFERENCE_INFO = Pattern.compile("[,;]+\\d+#?,*\\d*#?");
    /**
     * A digit followed by one or more '#'; the end of the match marks where a PIN ends.
     */
    private static final Pattern PATTERN_GOOGLE_MEET_INFO = Pattern.compile("\\d#+");

    /**
     * Null gives false; the prefixes are the same ones that getConferenceFromAction maps to ids.
     */
    private static boolean actionIsConference(String action) {
        return action != null && (action.startsWith("https://hangouts.google.com/hangouts/_/calendar/")
                || action.startsWith("https://us04web.zoom.us/j/") || action.startsWith("https://my-company.zoom")
                || action.startsWith("https://bluejeans.com/") || action.startsWith("https://meetingsemea8.webex.com/")
                || action.startsWith("https://meet.google.com/") || action.startsWith("https://meet.lync.com") || action.startsWith("https://teams.microsoft.com"));
    }

    /**
     * When this is true, the non-Samsung path in dialNumber skips the clipboard copy.
     */
    private static boolean conferenceNumbersAreWorking() {
        return Build.MANUFACTURER.contains("HTC") || Build.MANUFACTURER.contains("Sony") || Build.MODEL.contains("Nexus");
    }

    /**
     * If there is no clipboard service the copy is skipped quietly, but the toast is still shown
     * when requested.
     */
    private static void copyNumberToClipboard(String number, boolean showToast, Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null) {
            ClipData clip = ClipData.newPlainText(activity.getString(R.string.phone_number), number);
            clipboard.setPrimaryClip(clip);
        }
        if (showToast)
            Toast.makeText(activity, activity.getString(R.string.number_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * number must be non-null; every "tel:" is removed. A ',' or ';' marks pauses, which triggers
     * the clipboard copy.
     */
    public static void dialNumber(String number, Activity activity) {
        number = number.replace("tel:", "");
        boolean copyToClipboard = number.contains(",") || number.contains(";");

        // On Samsung the raw number is first tried with the "tel-action-no-chooser:" scheme. If
        // that throws, it falls back to ACTION_DIAL, and only then is the copy announced with a
        // toast.
        if (Build.MANUFACTURER.contains("samsung")) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel-action-no-chooser:" + number));
            try {
                activity.startActivity(callIntent);
                if (copyToClipboard) {
                    copyNumberToClipboard(number, false, activity);
                }
            } catch (Exception e) {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
                if (copyToClipboard) {
                    copyNumberToClipboard(number, true, activity);
                }
            }
        }
        else {
            // Uri.encode percent-encodes ',', ';' and '#' so they stay part of the tel URI.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
            try {
                activity.startActivity(callIntent);
            }
            catch (ActivityNotFoundException e) {
                LogUtil.logException(e);
            }
            if (copyToClipboard && !conferenceNumbersAreWorking()) {
                copyNumberToClipboard(number, true, activity);
            }
        }
    }

    public static int getConferenceFromAction(String action) {
        if(action.startsWith("https://hangouts.google.com/hangouts/_/calendar/")) {
            return 1;
        }
        else if(action.startsWith("https://meet.google.com/")) {
            return 2;
        }
        else if (action.startsWith("https://us04web.zoom.us/j/") || action.startsWith("https://my-company.zoom")) {
            return 3;
        }
        else if (action.startsWith("https://bluejeans.com/")) {
            return 4;
        }
        else if (action.startsWith("https://meetingsemea8.webex.com/")) {
            return 5;
        }
        else if (action.startsWith("https://meet.lync.com")) {
            return 6;
        }
        else if (action.startsWith("https://teams.microsoft.com")) {
            return 7;
        }
        return 0;
    }

    /**
     * Returns the id of the first conference URL in list order, or 0. Dial codes appended by
     * updateLinks come after the URL, so they do not change its prefix.
     */
    public static int getConferenceIdFromActions(ArrayList<String> simpleUrlsToProviderId) {
        for(String action : simpleUrlsToProviderId) {
            if(actionIsConference(action)) {
                return ConferenceUtil.getConferenceFromAction(action);
            }
        }
        return 0;
    }

    /**
     * The TextView's text must be a Spannable or the cast throws. The returned list follows text
     * order and includes every link kept, with any dial code merged into it.
     */
    public static ArrayList<String> updateLinks(final TextView textView, final Activity activity) {
        boolean showDialDialog = Util.canMakePhoneCalls(activity);

        // Spans are added to and removed from this object directly, so the changes show on the
        // TextView.
        final Spannable text = (Spannable) textView.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

        // Number linking is skipped entirely when the device cannot place calls or when an
        // existing link is already a conference URL.
        if (showDialDialog && !urlSpanContainsConference(spans)) {
            // Link plain phone numbers in the text, but only where they don't overlap an existing link
            Matcher matcher = LocationUtil.PATTERN_SIMPLE_NUMBER.matcher(text.toString());
            while (matcher.find()) {

                int presetStart = matcher.start();
                int presetEnd = matcher.end();

                boolean isInsideAnchor = false;

                // Only the original links are compared; matches from one matcher never overlap
                // each other.
                for (URLSpan span : spans) {
                    int anchorStart = text.getSpanStart(span);
                    int anchorEnd = text.getSpanEnd(span);

                    // Skips the match if an existing link starts or ends within it, with both
                    // bounds inclusive, or if an existing link contains it.
                    boolean startIsInside = (anchorEnd >= presetStart && anchorEnd <= presetEnd);
                    boolean endIsInside = (anchorStart >= presetStart && anchorStart <= presetEnd);

                    if (startIsInside || endIsInside || (anchorStart <= presetStart && anchorEnd >= presetEnd)) {
                        isInsideAnchor = true;
                        break;
                    }
                }

                if (!isInsideAnchor) {
                    String sanitizedPhone = Util.normalizeNumber(text.toString().substring(matcher.start(), matcher.end()));

                    text.setSpan(new URLSpan("tel:" + sanitizedPhone), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // re-check urls
        URLSpan[] updatedSpans = text.getSpans(0, text.length(), URLSpan.class);

        // The movement method is added only when the text went from no links to some.
        if (spans.length == 0 && updatedSpans.length > 0) {
            Util.addLinkMovementMethod(textView);
        }

        // sort by place in text
        Arrays.sort(updatedSpans, (span1, span2) -> {
            int span1Start = text.getSpanStart(span1);
            int span2Start = text.getSpanStart(span2);

            return Integer.compare(span1Start, span2Start);
        });

        ArrayList<String> simpleUrlsToProviderId = new ArrayList<>();
        // The iterator walks a copy, so removing from it leaves updatedSpans intact for the
        // next-link search.
        Iterator<URLSpan> spanIterator = new ArrayList<>(Arrays.asList(updatedSpans)).iterator();
        int lastLinkEnd = 0;

        while (spanIterator.hasNext()) {
            final URLSpan span = spanIterator.next();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // A link that starts inside a range already taken by a merged ClickableSpan is removed
            // from the text and left out of the result.
            if (start < lastLinkEnd) {
                text.removeSpan(span);
                spanIterator.remove();
                continue;
            }
            String simpleUrl = span.getURL();

            if(simpleUrl.contains("tel:") && showDialDialog) {
                // Everything after the link.
                String endOfText = text.toString().substring(end);
                Matcher matcher = PATTERN_END_OF_NUMBER.matcher(endOfText);

                // charAt is the length of the dialable run right after the link. E.g. ",,987#
                // more" gives charAt 6 and conferenceData ",,987#"; when the text ends in dial
                // characters, charAt is -1 and the whole rest is used.
                int charAt = matcher.find() ? matcher.start() : -1;
                final String conferenceData = (charAt != -1) ? endOfText.substring(0, charAt) : endOfText;

                if(conferenceData.length() == 0) {
                    // Nothing dialable follows the link directly, so look further on, up to the
                    // next link, for a PIN ended by '#'. Only its digits are kept, and ";digits#"
                    // is appended, e.g. " PIN: 123 456#" gives url + ";123456#".
                    int searchEnd = endOfText.length();
                    // searchEnd is relative to endOfText, e.g. a next link starting 20 characters
                    // after this one's end gives 20; with no later link the whole rest is
                    // searched.
                    for (URLSpan other : updatedSpans) {
                        if (text.getSpanStart(other) >= end) {
                            searchEnd = text.getSpanStart(other) - end;
                            break;
                        }
                    }
                    // The region stops the PIN search before the next link, so one link cannot
                    // take another's code.
                    Matcher meetInfoMatcher = PATTERN_GOOGLE_MEET_INFO.matcher(endOfText).region(0, searchEnd);
                    charAt = meetInfoMatcher.find() ? meetInfoMatcher.end() : -1;
                    String meetInfo = (charAt != -1) ? endOfText.substring(0, charAt) : endOfText;

                    if(charAt != -1 && meetInfo.length() > 0) {
                        meetInfo = meetInfo.replaceAll("\\D+", "");
                        simpleUrlsToProviderId.add(simpleUrl.concat(";").concat(meetInfo).concat("#"));
                    }
                    else {
                        simpleUrlsToProviderId.add(simpleUrl);
                    }
                }
                else {
                    Matcher conferenceMatcher = PATTERN_CONFERENCE_INFO.matcher(conferenceData);
                    // matches() needs the whole run to fit, so a run starting with '#' or a digit
                    // is not merged.
                    if (conferenceMatcher.matches()) {
                        text.removeSpan(span);

                        // lastLinkEnd is absolute: e.g. a link ending at 21 with charAt 6 gives
                        // 27; with no terminating character it runs to the end of the text.
                        lastLinkEnd = charAt != -1 ? end + charAt : text.length();
                        final String sincePhoneNumber = conferenceData;
                        final String finalSimpleUrl = simpleUrl;
                        // The click dials the URL plus the code, e.g. "tel:5551234,,987#";
                        // dialNumber removes the "tel:" prefix.
                        text.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ConferenceUtil.dialNumber(finalSimpleUrl.concat(sincePhoneNumber), activity);
                            }
                        }, start, lastLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        simpleUrlsToProviderId.add(simpleUrl.concat(conferenceData));
                    } else {
                        simpleUrlsToProviderId.add(simpleUrl);
                    }
                }
            }
            else {
                // Links other than tel, and tel links on devices that cannot place calls, are
                // returned unchanged.
                simpleUrlsToProviderId.add(simpleUrl);
            }
        }

        return simpleUrlsToProviderId;
    }

    private static boolean urlSpanContainsConference(URLSpan[] urlSpans) {
        // Null or empty gives false.
        if(urlSpans == null || urlSpans.length == 0) {
            return false;
        }
        for(URLSpan span : urlSpans) {
            if(actionIsConference(span.getURL())) {
                return true;
            }
        }
        return false;
    }
}
