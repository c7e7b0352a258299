/*
 * Drives an email autocomplete dropdown for attendees. runQueryOnBackgroundThread collects past
 * attendees from the history store, and, only with contacts permission, contact groups and contact
 * emails. It merges them into one MergeCursor in that order and records the lowercased input used
 * later to bold matches. bindView tells row kinds apart by which column names the current cursor
 * exposes and fills one shared row layout accordingly. convertToString turns a chosen contact or
 * group row into an RFC 822 token. Emails given to setEmailsToDisable are shown dimmed.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.util.Rfc822Token;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.anonymous.AnonUtil;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.view.CircularTextView;
import com.welmerel.bizcal.view.IconImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactsEmailAdapter extends CursorAdapter {

    /**
     * Column order matters: convertToString and bindContactView read indexes 1 (name), 2 (email)
     * and 3 (thumbnail).
     */
    public static final String[] CURSOR_PROJECTION_CONTACTS = new String[] {
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI};

    /**
     * Read by index: 0 is the id, 1 the title and 2 the member count.
     */
    public static final String[] CURSOR_PROJECTION_GROUP = new String[] {
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.SUMMARY_COUNT};

    /**
     * Null means nothing is disabled; setEmailsToDisable stores an empty list as null.
     */
    private List mEmailsToDisable;
    private final Context mContext;
    /**
     * Written by the background query and read later while rows are bound, so matches are bolded
     * against the latest query.
     */
    private String mConstraintLowerCase;

    public ContactsEmailAdapter(@NonNull Context context, @Nullable List emailsToDisable) {
        // Starts without a cursor; filtering supplies the cursors later.
        super(context, null, true);
        mContext = context;
        setEmailsToDisable(emailsToDisable);
    }

    @Override
    public final String convertToString(Cursor cursor) {
        if (cursor != null) {
            // Contact rows become a token with the display name and email. Group rows put the
            // group id, as a string, in the name slot and the title in the address slot. Rows
            // matching neither test give an empty string.
            if (isCursorOfTypeContact(cursor)) {
                return new Rfc822Token(
                        cursor.getString(1), cursor.getString(2), null).toString();
            } else if (isCursorOfTypeGroup(cursor)) {
                return new Rfc822Token(String.valueOf(cursor.getInt(0)),
                        cursor.getString(1), null).toString();
            }
        }
        return "";
    }

    @Override
    public @NonNull Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint is treated as an empty string, and the queries still run with it.
        String query = constraint == null ? "" : constraint.toString();
        mConstraintLowerCase = query.toLowerCase();

        Cursor groupCursor = null;
        Cursor contactCursor = null;
        Cursor attendeeCursor = null;

        // Without contacts permission only the history cursor is queried.
        if (PermissionGroupHelper.hasContactsPermission(mContext)) {
            // get group cursor:
            groupCursor = loadGroupDataFromName(mContext, query);
            // get contacts cursor:
            contactCursor = loadContactDataFromEmail(mContext, query);
        }

        // get attendee cursor:
        if (contactCursor != null && contactCursor.getCount() > 0) {
            // Collects every matched contact email and passes them to the history lookup. The
            // cursor is then reset to before the first row so the merged cursor reads it from the
            // start.
            List emails = null;
            if (contactCursor.moveToFirst()) {
                emails = new ArrayList();
                do {
                    emails.add(contactCursor.getString(2));
                } while(contactCursor.moveToNext());
                contactCursor.moveToPosition(-1);
            }
            attendeeCursor = loadAttendeeDataFromHistory(mContext, query, emails);
        } else {
            attendeeCursor = loadAttendeeDataFromHistory(mContext, query, null);
        }

        List<Cursor> cursors = new ArrayList();
        // Sets the dropdown order: history first, then groups, then contacts. Empty group and
        // contact cursors are closed instead of merged.
        if (attendeeCursor != null && attendeeCursor.getCount() > 0) cursors.add(attendeeCursor);
        if (groupCursor != null && groupCursor.getCount() > 0) cursors.add(groupCursor);
        else if (groupCursor != null) groupCursor.close();
        if (contactCursor != null && contactCursor.getCount() > 0) cursors.add(contactCursor);
        else if (contactCursor != null) contactCursor.close();

        // With no rows this is an empty MergeCursor over the (empty) history cursor, never null:
        // a MergeCursor needs at least one entry.
        if (cursors.isEmpty()) cursors.add(attendeeCursor);
        else if (attendeeCursor != null && attendeeCursor.getCount() == 0) attendeeCursor.close();
        return new MergeCursor(cursors.toArray(new Cursor[0]));
    }

    /**
     * Returns null when the context or the input is null.
     */
    public static Cursor loadAttendeeDataFromHistory(Context context, String userInput, List alreadyAddedEmails) {
        Cursor cursor = null;
        if (context != null && userInput != null) {
            HistoryManager historyManager = new HistoryManager(context);
            cursor = historyManager.getAttendeesCursor(0, userInput, alreadyAddedEmails);
        }
        return cursor;
    }

    public static Cursor loadContactDataFromEmail(Context context, String userInput) {
        Cursor cursor = null;
        if (context != null && userInput != null) {
            // The filter URI takes the encoded input. Results are sorted by times_contacted,
            // highest first, then by display name.
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                    Uri.encode(userInput));
            cursor = context.getContentResolver().query(uri, CURSOR_PROJECTION_CONTACTS, null, null,
                    "times_contacted DESC, " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
        }
        return cursor;
    }

    private static Cursor loadGroupDataFromName(Context context, String userInput) {
        Cursor cursor = null;
        if (context != null && userInput != null) {
            Uri uri = ContactsContract.Groups.CONTENT_SUMMARY_URI;
            // The LIKE pattern %input% matches the title anywhere, so % or _ typed by the user act
            // as wildcards. SUMMARY_COUNT NOT LIKE '0' leaves out groups with no members.
            String where = ContactsContract.Groups.TITLE + " LIKE ? AND " +
                    ContactsContract.Groups.SUMMARY_COUNT + " NOT LIKE '0'";
            String[] whereArgs = new String[] {"%" + userInput + "%"};
            cursor = context.getContentResolver().query(uri , CURSOR_PROJECTION_GROUP, where, whereArgs,
                    ContactsContract.Groups.TITLE);
        }
        return cursor;
    }

    /**
     * Row kinds are detected by column presence, and bindView tests the attendee kind first.
     */
    public static boolean isCursorOfTypeAttendee(Cursor cursor) {
        return cursor.getColumnIndex("content") != -1;
    }

    public static boolean isCursorOfTypeContact(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME) != -1;
    }

    public static boolean isCursorOfTypeGroup(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Groups.TITLE) != -1;
    }

    /**
     * All three row kinds use this one layout; each binder sets which image views are visible.
     */
    public View newView(Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_editevent_attendee_dropdown,
                parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (ContactsEmailAdapter.isCursorOfTypeAttendee(cursor)) {
            bindAttendeeView(view, cursor);
        } else if (ContactsEmailAdapter.isCursorOfTypeContact(cursor)) {
            bindContactView(view, context, cursor);
        } else if (ContactsEmailAdapter.isCursorOfTypeGroup(cursor)) {
            bindGroupView(view, context, cursor);
        }
    }

    private void bindAttendeeView(View view, Cursor cursor) {
        // The name and email are both taken from the history item's content.
        HistoryItem historyItem = new HistoryItem().fromCursor(cursor);
        LinearLayout layout = view.findViewById(R.id.editevent_event_attendee_layout);
        // If the layout is not found, the whole row is left unbound.
        if (layout != null) {
            ImageView image = view.findViewById(R.id.editevent_event_attendee_image);
            IconImageView historyImage = view.findViewById(R.id.editevent_event_history_attendee_image);
            CircularTextView imageText = view.findViewById(R.id.editevent_event_attendee_image_text);
            TextView name = view.findViewById(R.id.editevent_event_attendee_name);
            TextView curEmail = view.findViewById(R.id.editevent_event_attendee_email);

            image.setVisibility(View.GONE);
            imageText.setVisibility(View.GONE);
            historyImage.setVisibility(View.VISIBLE);
            String email = historyItem.getEmailFromContent();
            curEmail.setText(email);

            drawFilterBoldInName(name, historyItem.getNameFromContent());

            if (isItemDisabled(email)) {
                // An alpha of 0.35 dims emails that are disabled; every other row is reset to 1
                // because views are recycled.
                layout.setAlpha(0.35f);
            } else {
                layout.setAlpha(1f);
            }
        }
    }

    private void bindContactView(View view, Context context, Cursor cursor) {
        LinearLayout layout = view.findViewById(R.id.editevent_event_attendee_layout);
        ImageView image = view.findViewById(R.id.editevent_event_attendee_image);
        CircularTextView imageText = view.findViewById(R.id.editevent_event_attendee_image_text);
        IconImageView historyImage = view.findViewById(R.id.editevent_event_history_attendee_image);
        TextView name = view.findViewById(R.id.editevent_event_attendee_name);
        TextView curEmail = view.findViewById(R.id.editevent_event_attendee_email);

        // Clears any image left over from a recycled row before a new one is loaded.
        image.setImageDrawable(null);
        historyImage.setVisibility(View.GONE);

        String curName = cursor.getString(1);
        String curPicture = cursor.getString(3);

        if (curPicture != null) {
            image.setVisibility(View.VISIBLE);
            imageText.setVisibility(View.GONE);
            try {
                // Glide loads the thumbnail URI with a themed anonymous placeholder. An
                // IllegalArgumentException is logged, and the row keeps the cleared image.
                RequestBuilder requestBuilder = Glide.with(context).load(curPicture);
                ((RequestBuilder) requestBuilder.placeholder(AnonUtil.loadThemedAnonymousDrawable(context, true)))
                        .into(image);
            } catch (IllegalArgumentException e) {
                LogUtil.logException(e);
            }
        } else {
            image.setVisibility(View.GONE);
            imageText.setVisibility(View.VISIBLE);

            // Shows the first character of the name. The circle color is derived from the name
            // string, so the same name always gets the same color.
            imageText.setText(String.valueOf(curName.charAt(0)));
            int color = android.graphics.Color.parseColor(ColorUtil.convertRandomStringToHexColor(curName));
            imageText.setSolidColor(color);
            imageText.calculateTextColorFromSolidColor();
        }

        drawFilterBoldInName(name, curName);

        String email = cursor.getString(2);
        curEmail.setVisibility(View.VISIBLE);
        curEmail.setText(email);

        if (isItemDisabled(email)) {
            layout.setAlpha(0.35f);
        } else {
            layout.setAlpha(1f);
        }
    }

    /**
     * Bolds the typed text where the name starts with it or where a later word starts with it. For
     * example, "Anna Berg" with input "be" finds " be" at index 4, so characters 5 to 6 ("Be") are
     * bolded. Matches in the middle of a word are not bolded.
     */
    private void drawFilterBoldInName(TextView name, String itemName) {
        String itemNameLowerCase = itemName.toLowerCase();
        String constraint = mConstraintLowerCase;
        int curIndex = -1;

        if(itemNameLowerCase.startsWith(constraint)) {
            curIndex = 0;
        } else if(itemNameLowerCase.contains(" " + constraint)) {
            curIndex = itemNameLowerCase.indexOf((" " + constraint)) + 1;

        }
        if (curIndex != -1) {
            name.setText(getSpannable(itemName, curIndex, constraint.length()));
        } else {
            name.setText(itemName);
        }
    }

    private void bindGroupView(View view, Context context, Cursor cursor) {
        LinearLayout layout = view.findViewById(R.id.editevent_event_attendee_layout);
        ImageView image = view.findViewById(R.id.editevent_event_attendee_image);
        CircularTextView imageText = view.findViewById(R.id.editevent_event_attendee_image_text);
        IconImageView historyImage = view.findViewById(R.id.editevent_event_history_attendee_image);
        TextView name = view.findViewById(R.id.editevent_event_attendee_name);
        TextView curEmail = view.findViewById(R.id.editevent_event_attendee_email);

        imageText.setVisibility(View.GONE);
        image.setImageDrawable(null);
        image.setVisibility(View.VISIBLE);
        historyImage.setVisibility(View.GONE);
        image.setImageDrawable(AnonUtil.loadThemedGroupDrawable(context, true));
        name.setText(cursor.getString(1));
        // SUMMARY_COUNT is read as a string and parsed, then used both to pick the plural form and
        // to fill in the number.
        int numberOfContacts = Integer.parseInt(cursor.getString(2));
        curEmail.setText(context.getResources().getQuantityString(R.plurals.number_contacts, numberOfContacts, numberOfContacts));

        // Group rows are never dimmed.
        layout.setAlpha(1f);
    }

    private Spannable getSpannable(String text, int indexStart, int length) {
        SpannableString str = new SpannableString(text);
        // The bold span covers [indexStart, indexStart + length).
        str.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexStart + length, 0);

        return str;
    }

    /**
     * Uses an exact, case-sensitive string comparison and skips null entries.
     */
    public boolean isItemDisabled(String email) {
        if (mEmailsToDisable != null) {
            for (String disabledEmail : (List<String>) mEmailsToDisable) {
                if (disabledEmail != null && disabledEmail.equals(email)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setEmailsToDisable(@Nullable List emailsToDisable) {
        // A null or empty list disables nothing.
        if (emailsToDisable != null && emailsToDisable.size() > 0) {
            mEmailsToDisable = emailsToDisable;
        } else {
            mEmailsToDisable = null;
        }
    }
}
