/*
 * Turns phone numbers and meeting links in a TextView's text into tappable actions and returns
 * them as a list of action strings. updateLinks first adds tel: URLSpans for bare numbers, but
 * only when the device can place calls and no known meeting link is present. It then walks all URL
 * spans in text order and merges a number with its trailing pause or PIN digits into one
 * ClickableSpan that calls dialNumber. getConferenceIdFromActions maps the returned actions to a
 * ConferenceID using the same URL prefixes that actionIsConference checks, so the two prefix lists
 * must change together.
 */
package com.welmerel.bizcal.util.parsing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PatternParseUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ConferenceUtil {

    /**
     * Matches the first character that cannot be part of a dial string, so everything before it
     * counts as conference digits; for ",,1234# room" the match is the space at index 7.
     */
    private final static Pattern PATTERN_END_OF_NUMBER = Pattern.compile("[^;,#0123456789]");
    /**
     * Whole-string check for pause or wait characters followed by a PIN: ",,123456#" and
     * ";123#,,45#" match, but "#" or ",," alone do not, because at least one digit must follow the
     * separators.
     */
    private final static Pattern PATTERN_CONFERENCE_INFO = Pattern.compile("[,;]+\\d+#?,*\\d*#?");
    /**
     * A digit followed by one or more '#', marking the end of a PIN written later in the text.
     */
    private final static Pattern PATTERN_GOOGLE_MEET_INFO = Pattern.compile("\\d#+");

    /**
     * Returns one action string per URL span that survives, in order of span start; a tel: action
     * may carry ",PIN" or ";PIN#" so a dialer receives the whole sequence.
     */
    public static ArrayList<String> updateLinks(TextView textView, final Activity activity) {
        final boolean canMakePhoneCalls = Util.canMakePhoneCalls(activity);

        Spannable spannable = ((Spannable) textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        if (canMakePhoneCalls && !urlSpanContainsConference(spans)) {

            // Add tel:<number> URLSpans for numbers that don't overlap an existing URL span
            Matcher matcher = PatternParseUtil.PATTERN_SIMPLE_NUMBER_NEW.matcher(spannable.toString());
            boolean addNewSpan;
            while (matcher.find()) {
                addNewSpan = true;
                int start = matcher.start();
                int end = matcher.end();

                for (URLSpan span : spans) {
                    int spanStart = spannable.getSpanStart(span);
                    int spanEnd = spannable.getSpanEnd(span);
                    // The bounds are inclusive, so a number that merely touches an existing link
                    // (spanEnd == start) is also skipped.
                    if ((spanStart <= end) && (spanEnd >= start)) {
                        addNewSpan = false;
                        break;
                    }
                }

                if (addNewSpan) {
                    String number = Util.normalizeNumber(spannable.toString().substring(matcher.start(), matcher.end()));
                    String actionNumber = "tel:" + number;
                    spannable.setSpan(new URLSpan(actionNumber), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        URLSpan[] newSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        // The link movement method is installed only when the text had no URL spans before and now
        // has some.
        if (spans.length == 0 && newSpans.length > 0) {
            Util.addLinkMovementMethod(textView);
        }

        // Sorting by start is required because conferenceEnd only grows forward; spans swallowed
        // by an earlier conference range are then found and removed in the loop.
        Arrays.sort(newSpans, Comparator.comparingInt(spannable::getSpanStart));

        ArrayList<String> actions = new ArrayList<>();
        int conferenceEnd = 0;

        List<URLSpan> urlSpanList = new ArrayList<>(Arrays.asList(newSpans));
        for (Iterator<URLSpan> iterator = urlSpanList.iterator(); iterator.hasNext(); ) {
            URLSpan span = iterator.next();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            // This span lies inside digits already merged into a previous conference span, so it
            // is dropped rather than linked twice.
            if (start < conferenceEnd) {
                spannable.removeSpan(span);
                iterator.remove();
                continue;
            }

            final String actionNumber = span.getURL();

            if (actionNumber.contains("tel:") && canMakePhoneCalls) {
                // The text after the number, where pause and PIN characters would follow.
                String textUntilSpaceOrEnd = spannable.toString().substring(end);
                Matcher matcher = PATTERN_END_OF_NUMBER.matcher(textUntilSpaceOrEnd);
                int endOfNumber = matcher.find() ? matcher.start() : -1;
                String conferenceNumber = endOfNumber != -1 ? textUntilSpaceOrEnd.substring(0, endOfNumber) : textUntilSpaceOrEnd;
                // The character right after the number cannot be dialed (for example a space), so
                // a PIN written further on is searched for instead.
                if (conferenceNumber.isEmpty()) {
                    // Special handling for Google Meet
                    int searchEnd = textUntilSpaceOrEnd.length();
                    for (URLSpan other : newSpans) {
                        int otherStart = spannable.getSpanStart(other);
                        if (otherStart >= end) {
                            // searchEnd is relative to the text after this span, so the search
                            // stops where the next link begins. Spans removed earlier report a
                            // start of -1 and never qualify.
                            searchEnd = Math.min(searchEnd, otherStart - end);
                            break;
                        }
                    }
                    matcher = PATTERN_GOOGLE_MEET_INFO.matcher(textUntilSpaceOrEnd).region(0, searchEnd);
                    // Finds the first digit followed by '#' later in the text, before the next
                    // link. For example, " PIN: 123 456#" gives ";123456#" after the number.
                    int endOfConferenceInfo = matcher.find() ? matcher.end() : -1;
                    if (endOfConferenceInfo != -1) {
                        textUntilSpaceOrEnd = textUntilSpaceOrEnd.substring(0, endOfConferenceInfo);
                    }
                    if (endOfConferenceInfo != -1 && !textUntilSpaceOrEnd.isEmpty()) {
                        // All non-digits are stripped, so " PIN: 123 456#" becomes "123456" and
                        // the action becomes "tel:N;123456#". No span is changed in this branch.
                        String numberWithConferenceInfo = textUntilSpaceOrEnd.replaceAll("\\D+", "");
                        actions.add(actionNumber.concat(";").concat(numberWithConferenceInfo).concat("#"));
                    } else {
                        // No conference
                        actions.add(actionNumber);
                    }
                } else {
                    matcher = PATTERN_CONFERENCE_INFO.matcher(conferenceNumber);
                    if (matcher.matches()) {
                        // Conference
                        spannable.removeSpan(span);

                        if (endOfNumber != -1) {
                            // endOfNumber is relative to end, so with end 20 and ",,1234# room"
                            // after it, the conference span ends at 27.
                            conferenceEnd = end + endOfNumber;
                        } else {
                            conferenceEnd = spannable.length();
                        }
                        // Captured for the click handler so that tapping dials the number together
                        // with its pause and PIN characters.
                        final String dialableNumber = actionNumber.concat(conferenceNumber);
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ConferenceUtil.dialNumber(dialableNumber, activity);
                            }
                        }, start, conferenceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        actions.add(actionNumber.concat(conferenceNumber));
                    } else {
                        // No conference
                        actions.add(actionNumber);
                    }
                }
            } else {
                actions.add(actionNumber);
            }
        }

        return actions;
    }

    /**
     * Strips the tel: scheme and treats any ',' or ';' as conference info that the dialer may not
     * carry through, in which case the number is also copied to the clipboard.
     */
    public static void dialNumber(String number, Activity activity) {
        number = number.replace("tel:", "");
        boolean phoneNumberContainsConferenceInfo = number.contains(",") || number.contains(";");

        // On this maker a no-chooser view intent is tried first. Any exception falls back to
        // ACTION_DIAL, which then copies the number and shows a toast.
        if (Build.MANUFACTURER.contains("samsung")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel-action-no-chooser:" + number));
            try {
                activity.startActivity(intent);
                if (phoneNumberContainsConferenceInfo) {
                    copyNumberToClipboard(number, false, activity);
                }
            } catch (Exception e) {
                //try again with dial
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
                activity.startActivity(intent);
                if (phoneNumberContainsConferenceInfo) {
                    copyNumberToClipboard(number, true, activity);
                }
            }
        } else {
            // Uri.encode escapes ',', ';' and '#', so the pause and PIN characters stay in the
            // tel: URI instead of being read as URI syntax.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.logException(e);
            }
            // The clipboard copy and toast are skipped only on makers or models listed in
            // conferenceNumbersAreWorking.
            if (phoneNumberContainsConferenceInfo && !conferenceNumbersAreWorking()) {
                copyNumberToClipboard(number, true, activity);
            }
        }
    }

    private static void copyNumberToClipboard(String number, boolean showToast, Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip is set only if the clipboard service is available. The toast below is shown
            // whenever showToast is true, even if nothing was copied.
            ClipData clip = ClipData.newPlainText(activity.getString(R.string.phone_number), number);
            clipboard.setPrimaryClip(clip);
        }
        if (showToast) {
            Toast.makeText(activity, activity.getString(R.string.number_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean conferenceNumbersAreWorking() {
        return Build.MANUFACTURER.contains("HTC") || Build.MANUFACTURER.contains("Sony") || Build.MODEL.contains("Nexus");
    }

    /**
     * Null-tolerant prefix test; its prefixes must stay in step with getConferenceFromAction, or a
     * link could count as a meeting yet map to NO_CONFERENCE.
     */
    private static boolean actionIsConference(String action) {
        return action != null && (action.startsWith("https://hangouts.google.com/hangouts/_/calendar/")
                || action.startsWith("https://us04web.zoom.us/j/")
                || action.startsWith("https://my-company.zoom")
                || action.startsWith("https://bluejeans.com/")
                || action.startsWith("https://meetingsemea8.webex.com/")
                || action.startsWith("https://meet.google.com/")
                || action.startsWith("https://meet.lync.com")
                || action.startsWith("https://teams.microsoft.com"));
    }

    public static ConferenceID getConferenceFromAction(String action) {
        if (action.startsWith("https://hangouts.google.com/hangouts/_/calendar/")) {
            return ConferenceID.HANGOUTS;
        }
        if (action.startsWith("https://meet.google.com/")) {
            return ConferenceID.GOOGLE_MEET;
        }
        if (action.startsWith("https://us04web.zoom.us/j/") || action.startsWith("https://my-company.zoom")) {
            return ConferenceID.ZOOM;
        }
        if (action.startsWith("https://bluejeans.com/")) {
            return ConferenceID.BLUE_JEANS;
        }
        if (action.startsWith("https://meetingsemea8.webex.com/")) {
            return ConferenceID.CISCO_WEB_EX;
        }
        if (action.startsWith("https://meet.lync.com")) {
            return ConferenceID.SKYPE;
        }
        if (action.startsWith("https://teams.microsoft.com")) {
            return ConferenceID.MICROSOFT_TEAMS;
        }
        return ConferenceID.NO_CONFERENCE;
    }

    /**
     * Returns the ID for the first action that is a meeting link, in list order (text order when
     * the list comes from updateLinks); an empty list gives NO_CONFERENCE.
     */
    public static ConferenceID getConferenceIdFromActions(ArrayList<String> actions) {
        for (String action : actions) {
            if (actionIsConference(action)) {
                return ConferenceUtil.getConferenceFromAction(action);
            }
        }
        return ConferenceID.NO_CONFERENCE;
    }

    /**
     * A null array is treated as containing no meeting link.
     */
    private static boolean urlSpanContainsConference(URLSpan[] spans) {
        if (spans != null) {
            for (URLSpan span : spans) {
                if (actionIsConference(span.getURL())) {
                    return true;
                }
            }
        }
        return false;
    }
}
