/*
 * Holds a contact attached to an item and moves it between four forms: a JSON block wrapped in
 * marker tags inside an event description, rows of the Android contacts provider, a Parcel, and
 * plain fields. The provider lookups first build a contact from the Contacts or PhoneLookup table,
 * then call loadDetails to fill phone, e-mail and address from the Data table, so the contact id
 * must be set before that second query. loadContactImage reads the photo from the stored thumbnail
 * uri or, failing that, from the contact id. The Gson passed to the description methods is
 * optional; a fresh one is made when it is null.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.util.Objects;

/**
 * A contact linked to an item. Tasks and birthdays store it as JSON in their own column; events
 * keep it in the description between {@link #DESCRIPTION_START} and {@link #DESCRIPTION_END}
 * (see {@link #toDescription(String, Gson)}).
 */
public class LinkedContact implements Parcelable {

    /** Marks the start of the contact's JSON inside an event description. */
    public static final String DESCRIPTION_START = "[bc-contact]";
    /** Marks the end of the contact's JSON inside an event description. */
    public static final String DESCRIPTION_END = "[/bc-contact]";

    private String name;
    /**
     * Provider id of the contact; 0 when unknown or unparsable, in which case loadContactImage
     * does not use it to find a photo.
     */
    private long contactId;
    private String lookUp;
    /**
     * Tried first when loading the photo; the contact id is the fallback only when this is empty.
     */
    private String photoThumbUri;
    private String phone;
    private String email;
    private String address;
    private String accountName;
    private String accountType;
    private String sourceId;

    /**
     * Empty contact used by Gson and by the provider lookups, which then set the fields directly.
     */
    public LinkedContact() {
    }

    /**
     * Leaves the lookup key, phone, e-mail, address and account fields null.
     */
    public LinkedContact(String name, long contactId, String photoThumbUri) {
        this.name = name;
        this.contactId = contactId;
        this.photoThumbUri = photoThumbUri;
    }

    /**
     * From the four stored strings of the former settings format: name, contact id, photo uri,
     * lookup key.
     */
    public LinkedContact(String name, String contactId, String photoThumbUri, String lookUp) {
        this.name = name;
        // A null id, or text that is not a whole number after trimming, leaves the id at 0 instead
        // of throwing; " 42 " gives 42.
        try {
            this.contactId = contactId != null ? Long.parseLong(contactId.trim()) : 0;
        } catch (NumberFormatException e) {
            this.contactId = 0;
        }
        this.photoThumbUri = photoThumbUri;
        this.lookUp = lookUp;
    }

    /*
     * ---------------- description format ----------------
     */

    /** The contact stored in a description, or null. */
    public static LinkedContact fromDescription(String description, Gson gson) {
        if (description == null) {
            return null;
        }
        // The end tag is searched for only after the start tag, so an end tag that appears earlier
        // in the text is ignored; when the start tag is missing, the search from index 0 does not
        // matter, as the check below rejects it.
        int start = description.indexOf(DESCRIPTION_START);
        int end = description.indexOf(DESCRIPTION_END, start + 1);
        if (start == -1 || end == -1) {
            return null;
        }
        // Takes only the text between the tags, e.g. Notes, two newlines, then
        // [bc-contact]{"name":"Ann"}[/bc-contact] yields {"name":"Ann"}.
        String json = description.substring(start + DESCRIPTION_START.length(), end);
        try {
            // Malformed JSON is logged and gives null rather than an exception, so callers see the
            // same result as for a description without a contact.
            return (gson != null ? gson : new Gson()).fromJson(json, LinkedContact.class);
        } catch (JsonSyntaxException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /** The description without the stored contact. */
    public static String getDescriptionWithoutContact(String description) {
        if (description == null) {
            return null;
        }
        // Only the first tagged block is removed; any later block stays in the text.
        int start = description.indexOf(DESCRIPTION_START);
        int end = description.indexOf(DESCRIPTION_END, start + 1);
        if (start == -1 || end == -1) {
            return description;
        }
        String before = description.substring(0, start);
        // Drops the blank-line separator that toDescription puts before the block, so Notes plus
        // two newlines plus the block becomes just Notes; text after the end tag is kept as it is.
        if (before.endsWith("\n\n")) {
            before = before.substring(0, before.length() - 2);
        }
        return before + description.substring(end + DESCRIPTION_END.length());
    }

    /** The description with this contact appended (an earlier stored contact is replaced). */
    public String toDescription(String description, Gson gson) {
        // Removing any existing block first keeps a repeated call from stacking a second block
        // after the first.
        String text = getDescriptionWithoutContact(description);
        if (text == null) {
            text = "";
        }
        String json = (gson != null ? gson : new Gson()).toJson(this);
        // No separator is added to an empty or null description, so the result then starts with
        // the start tag.
        return text + (text.isEmpty() ? "" : "\n\n") + DESCRIPTION_START + json + DESCRIPTION_END;
    }

    /*
     * ---------------- contacts provider ----------------
     */

    /** The contact picked with ACTION_PICK (data.getData() is a contact uri), or null. */
    public static LinkedContact getLinkedContactFromIntent(Context context, Intent data) {
        // Returns null for missing input without querying the provider.
        if (context == null || data == null || data.getData() == null) {
            return null;
        }
        Uri contactUri = data.getData();
        LinkedContact contact = null;
        // The cursor is read by position, so the order here must match the indices 0 to 3 used
        // below.
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
        // try-with-resources closes the cursor; a missing permission or a bad uri is logged and
        // leaves contact null.
        try (Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null)) {
            // Only the first row is used.
            if (c != null && c.moveToFirst()) {
                contact = new LinkedContact();
                contact.contactId = c.getLong(0);
                contact.name = c.getString(1);
                contact.lookUp = c.getString(2);
                contact.photoThumbUri = c.getString(3);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logException(e);
        }
        // loadDetails runs after the cursor is closed and only when a row was found; it issues its
        // own query keyed by the id read here.
        if (contact != null) {
            contact.loadDetails(context);
        }
        return contact;
    }

    /** The contact with this phone number (needs the contacts permission), or null. */
    public static LinkedContact getLinkedContactFromPhoneNumber(Context context, String number) {
        // The permission check comes before the query, so a missing permission returns null
        // without reaching the SecurityException handler.
        if (context == null || TextUtils.isEmpty(number) || !PermissionGroupHelper.hasContactsPermission(context)) {
            return null;
        }
        // Uri.encode keeps characters such as + or # in the number from being read as uri syntax
        // when the number becomes a path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI};
        LinkedContact contact = null;
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                contact = new LinkedContact();
                contact.contactId = c.getLong(0);
                contact.name = c.getString(1);
                contact.lookUp = c.getString(2);
                contact.photoThumbUri = c.getString(3);
                // Setting phone to the searched number before loadDetails means the Data rows
                // cannot replace it, since loadDetails fills only empty fields.
                contact.phone = number;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logException(e);
        }
        if (contact != null) {
            contact.loadDetails(context);
        }
        return contact;
    }

    /** Fills phone, e-mail and address from the contact's data rows where they are still empty. */
    private void loadDetails(Context context) {
        String[] projection = {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        // Selects every data row of this contact id, in provider order.
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                String mime = c.getString(0);
                String value = c.getString(1);
                // Each field takes the first row of its mime type; the null checks keep later rows
                // from overwriting it and leave values already set by the caller untouched.
                if (phone == null && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    phone = value;
                } else if (email == null && ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    email = value;
                } else if (address == null && ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    address = value;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Errors are logged; fields filled before the error keep their values.
            LogUtil.logException(e);
        }
    }

    public Bitmap loadContactImage(Context context, boolean round) {
        // Keeps the stored size and passes round for both shape flags.
        return loadContactImage(context, 0, round, round);
    }

    /**
     * The contact's photo, scaled to size (0: as stored) and cut to a circle when round or
     * circular is set; null when the contact has no photo.
     */
    public Bitmap loadContactImage(Context context, int size, boolean round, boolean circular) {
        if (context == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = null;
            // The thumbnail uri wins over the contact id; with neither, in stays null and the
            // method returns null.
            if (!TextUtils.isEmpty(photoThumbUri)) {
                in = context.getContentResolver().openInputStream(Uri.parse(photoThumbUri));
            } else if (contactId > 0) {
                in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            }
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // Any failure while opening or decoding the stream gives null.
            LogUtil.logException(e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // Scales to a size by size square without keeping the aspect ratio, e.g. a 96x128 photo
        // with size 64 becomes 64x64; size 0, or a photo already at that size, skips scaling.
        if (size > 0 && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        if (round || circular) {
            // Draws an opaque oval over the whole bitmap, then paints the photo with SRC_IN so
            // only pixels inside the oval remain; a square input gives a circle, a non-square one
            // an ellipse. round and circular have the same effect here.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawOval(new RectF(rect), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap = output;
        }
        return bitmap;
    }

    /*
     * ---------------- comparison ----------------
     */

    /** Same contact data; the contact id is not compared (it changes when contacts are re-synced). */
    public boolean equalsIgnoreId(LinkedContact other) {
        // TextUtils.equals treats two nulls as equal, so fields that neither side has set do not
        // make the contacts differ.
        return other != null
                && TextUtils.equals(name, other.name)
                && TextUtils.equals(lookUp, other.lookUp)
                && TextUtils.equals(photoThumbUri, other.photoThumbUri)
                && TextUtils.equals(phone, other.phone)
                && TextUtils.equals(email, other.email)
                && TextUtils.equals(address, other.address)
                && TextUtils.equals(accountName, other.accountName)
                && TextUtils.equals(accountType, other.accountType)
                && TextUtils.equals(sourceId, other.sourceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LinkedContact)) {
            return false;
        }
        LinkedContact other = (LinkedContact) o;
        // Equal only when the ids match and every field checked by equalsIgnoreId matches too.
        return contactId == other.contactId && equalsIgnoreId(other);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal contacts always get equal hashes.
        return Objects.hash(name, contactId, lookUp);
    }

    /*
     * ---------------- accessors ----------------
     */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getLookUp() {
        return lookUp;
    }

    public void setLookUp(String lookUp) {
        this.lookUp = lookUp;
    }

    public String getPhotoThumbUri() {
        return photoThumbUri;
    }

    public void setPhotoThumbUri(String photoThumbUri) {
        this.photoThumbUri = photoThumbUri;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /*
     * ---------------- parcel ----------------
     */

    protected LinkedContact(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a new field must be added
        // to both methods at the same position.
        name = in.readString();
        contactId = in.readLong();
        lookUp = in.readString();
        photoThumbUri = in.readString();
        phone = in.readString();
        email = in.readString();
        address = in.readString();
        accountName = in.readString();
        accountType = in.readString();
        sourceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString keeps null, so readString gives null back.
        dest.writeString(name);
        dest.writeLong(contactId);
        dest.writeString(lookUp);
        dest.writeString(photoThumbUri);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(accountName);
        dest.writeString(accountType);
        dest.writeString(sourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable uses this to rebuild the object through the Parcel constructor, e.g. when it
     * travels in an Intent or Bundle.
     */
    public static final Creator<LinkedContact> CREATOR = new Creator<LinkedContact>() {
        @Override
        public LinkedContact createFromParcel(Parcel in) {
            return new LinkedContact(in);
        }

        @Override
        public LinkedContact[] newArray(int size) {
            return new LinkedContact[size];
        }
    };
}
