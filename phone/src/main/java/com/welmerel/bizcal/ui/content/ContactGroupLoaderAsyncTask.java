/*
 * Collects the members of one contacts group on a background thread and gives each member's first
 * email address, display name and photo thumbnail to a listener. doInBackground reads the context
 * through a weak reference and queries the Data table for the group's membership rows. For every
 * member it runs a second query on the Email table, and it publishes progress once per member. The
 * finished list goes to the listener's onPostExecute on the UI thread. The listener is optional,
 * and the task returns null when the context is gone or the membership query yields no cursor.
 */
package com.welmerel.bizcal.ui.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactGroupLoaderAsyncTask extends AsyncTask<Boolean, Integer, List<SimpleContact>> {

    /**
     * Held weakly, so the task does not keep the context reachable; once the context is collected,
     * doInBackground returns null without querying.
     */
    private final WeakReference<Context> mContext;
    private final int mGroupId;
    private final ProgressListener mProgressListener;

    public ContactGroupLoaderAsyncTask(Context context, int groupId, ProgressListener progressListener) {

        mContext = new WeakReference<>(context);
        mGroupId = groupId;
        mProgressListener = progressListener;
    }

    /**
     * Returns null, not an empty list, when the membership query yields no cursor. A member with
     * no email row is skipped, and for any other member only the first email row is used.
     */
    private List<SimpleContact> getContactsFromGroupCursorData(Context context, int groupId) {

        String id = ContactsContract.Data.CONTACT_ID;
        String _id = ContactsContract.Data._ID;
        String mime = ContactsContract.Data.MIMETYPE;
        String groupMemberShipType = GroupMembership.CONTENT_ITEM_TYPE;
        String groupData = ContactsContract.Data.DATA1;

        // columns to return
        String[] projection = new String[]{
                _id,
                id
        };

        // which rows to return (filter only the group we are looking up)
        String selection = mime + " = ? AND " + groupData + " = ?";
        // For GroupMembership rows DATA1 holds the group row id, so the id is passed as text; for
        // example, group 7 gives the arguments (membership type, "7").
        String[] selectionArgs = new String[] {
                groupMemberShipType,
                String.valueOf(groupId)
        };

        // create a lookup to the MemberShip content provider
        ContentResolver cr = context.getContentResolver();

        // create a cursor, add the selection
        Cursor groupCursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);


        List<SimpleContact> contacts = null;

        int count = 0;
        if (groupCursor != null) {
            contacts = new ArrayList<>();
            // Places the cursor before the first row, so the moveToNext loop starts at row 0.
            groupCursor.moveToPosition(-1);
            while (groupCursor.moveToNext()) {
                // Column 1 is CONTACT_ID, the second entry of the projection.
                String contactId = String.valueOf(groupCursor.getLong(1));
                String id_email = ContactsContract.CommonDataKinds.Email.CONTACT_ID; //mail, display_name identified by this string


                String[] projectionMail = new String[] {
                        ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.ADDRESS,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI
                };

                String[] selectionArgsMail = new String[] {
                        contactId
                };

                String selectionMail = id_email + " = ?";
                Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projectionMail, selectionMail, selectionArgsMail, null);

                if (emailCursor != null) {

                    if (emailCursor.moveToFirst()) {
                        // Columns 1 to 3 follow projectionMail: address, display name and
                        // thumbnail URI; column 0, the row id, is not read.
                        SimpleContact contact = new SimpleContact(emailCursor.getString(1), emailCursor.getString(2), emailCursor.getString(3));
                        contacts.add(contact);
                    }
                    emailCursor.close();

                    // The count is published before it is incremented, so the first update is 0.
                    // It counts every member whose email query returned a cursor, including
                    // members that added no contact, so it can exceed the size of the list.
                    publishProgress(count);
                    count++;
                }

            }
            groupCursor.close();
        }

        return contacts;
    }

    /**
     * The first argument must be present. When it is true, the whole call is padded to at least
     * 1500 ms; for example, a 400 ms lookup sleeps another 1100 ms. An interrupted sleep is only
     * logged, and the list is still returned.
     */
    @Override
    protected List<SimpleContact> doInBackground(Boolean... boolOnUi) {

        long timestamp = System.currentTimeMillis();

        Context context = mContext.get();
        if (context == null) {
            return null;
        }
        List<SimpleContact> contacts = getContactsFromGroupCursorData(context, mGroupId);

        if (boolOnUi[0]) {
            timestamp = System.currentTimeMillis() - timestamp;

            if (timestamp < 1500) {
                try {
                    Thread.sleep(1500 - timestamp);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return contacts;
    }

    @Override
    protected void onPostExecute(List<SimpleContact> contacts) {
        // Runs on the UI thread; without a listener the result is dropped.
        if (mProgressListener != null) {
            mProgressListener.onPostExecute(contacts);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mProgressListener != null) {
            mProgressListener.onProgressUpdate(progress);
        }
    }

    /**
     * Receives, on the UI thread, the progress values counted in getContactsFromGroupCursorData
     * and then the final list, which may be null.
     */
    public interface ProgressListener {

        void onPostExecute(List<SimpleContact> contacts);
        void onProgressUpdate(Integer... progress);
    }
}
