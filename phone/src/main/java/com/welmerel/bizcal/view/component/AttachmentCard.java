package com.welmerel.bizcal.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.attachments.AttachmentActivity;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPageView;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of an item, in one group per storage (local files, Dropbox, Google Drive,
 * OneDrive); a group is shown only while it has rows. Each row is an {@link AttachmentCardItem}.
 * In the edit screen removed attachments are collected (getDeletedAttachments) and saved with the
 * item; in the detail view the row deletes them itself. The card also takes the file picker's
 * result when the user reconnects a file whose access was lost (request code 98). In the edit
 * screen its add buttons attach a cloud file (the attach screen, request code 100), a picture of
 * the gallery (101), a photo (102) or a recording (103).
 */
public class AttachmentCard extends LinearLayout {

    public static final int REQUEST_CODE_RETAIN_ACCESS = 98;
    /** The attach screen (AttachmentActivity answers with result code 100). */
    public static final int REQUEST_CODE_FILE_PICKER = 100;

    /** The detail page this card is on, or null in the edit screen. */
    public DetailFragmentPageView mPageView;

    private final LinearLayout mLocalContainer;
    private final LinearLayout mDropboxContainer;
    private final LinearLayout mGoogleDriveContainer;
    private final LinearLayout mOneDriveContainer;
    private final View mLocalLayouts;
    private final View mDropboxLayouts;
    private final View mGoogleDriveLayouts;
    private final View mOneDriveLayouts;
    private final View mAddDivider;
    private final View mAddLayout;

    private BaseAuthActivity mActivity;
    private BaseItem mItem;
    private boolean mEditScreenMode;
    private ArrayList<Attachment> mAttachments = new ArrayList<>();
    private final ArrayList<Attachment> mDeletedAttachments = new ArrayList<>();
    private Attachment mRetainAccessAttachment;

    public AttachmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comp_attachment_card, this, true);
        mLocalContainer = findViewById(R.id.attachment_card_local_container);
        mDropboxContainer = findViewById(R.id.attachment_card_dropbox_container);
        mGoogleDriveContainer = findViewById(R.id.attachment_card_googledrive_container);
        mOneDriveContainer = findViewById(R.id.attachment_card_one_drive_container);
        mLocalLayouts = findViewById(R.id.attachment_card_local_layouts);
        mDropboxLayouts = findViewById(R.id.attachment_card_dropbox_layouts);
        mGoogleDriveLayouts = findViewById(R.id.attachment_card_googledrive_layouts);
        mOneDriveLayouts = findViewById(R.id.attachment_card_one_drive_layouts);
        mAddDivider = findViewById(R.id.attachment_card_divider);
        mAddLayout = findViewById(R.id.attachment_card_add);
        findViewById(R.id.attachment_card_add_attachment).setOnClickListener(v -> mActivity.startActivityForResult(
                AttachmentActivity.getIntent(mActivity, mItem, AttachmentActivity.FILE_PICKER_MODE_BROWSE, null), REQUEST_CODE_FILE_PICKER));
        findViewById(R.id.attachment_card_add_local_attachment).setOnClickListener(v -> AttachmentUserUtil.continueAfterPermissionGranted(mActivity, 1));
        findViewById(R.id.attachment_card_capture_photo).setOnClickListener(v -> AttachmentUserUtil.continueAfterPermissionGranted(mActivity, 2));
        findViewById(R.id.attachment_card_capture_audio).setOnClickListener(v -> AttachmentUserUtil.continueAfterPermissionGranted(mActivity, 3));
    }

    /**
     * Shows the attachments of item.
     *
     * @param pageView the detail page, or null in the edit screen
     */
    public void setItem(BaseAuthActivity activity, BaseItem item, List<Attachment> attachments,
                        boolean editScreenMode, DetailFragmentPageView pageView) {
        mActivity = activity;
        mItem = item;
        mEditScreenMode = editScreenMode;
        mPageView = pageView;
        mAttachments = attachments != null ? new ArrayList<>(attachments) : new ArrayList<>();
        mDeletedAttachments.clear();
        mAddDivider.setVisibility(editScreenMode ? VISIBLE : GONE);
        mAddLayout.setVisibility(editScreenMode ? VISIBLE : GONE);
        rebuild();
    }

    /**
     * Adds a new attachment (e.g. one just picked) to the card.
     */
    public void addAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        mAttachments.add(attachment);
        addRow(attachment);
        updateVisibilities();
    }

    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }

    public ArrayList<Attachment> getDeletedAttachments() {
        return mDeletedAttachments;
    }

    public LinearLayout getLocalContainer() {
        return mLocalContainer;
    }

    public LinearLayout getDropboxContainer() {
        return mDropboxContainer;
    }

    public LinearLayout getGoogleDriveContainer() {
        return mGoogleDriveContainer;
    }

    public LinearLayout getOneDriveContainer() {
        return mOneDriveContainer;
    }

    /**
     * True for an event that has attendees (attachments then are shared with them).
     */
    public boolean baseItemHasAttendees(BaseItem item) {
        return item instanceof Event && ((Event) item).isHasAttendees();
    }

    /**
     * Remembers the attachment whose file the user is about to pick again.
     */
    public void setRetainAccessAttachment(Attachment attachment) {
        mRetainAccessAttachment = attachment;
    }

    /**
     * Shows each storage group only while it has rows.
     */
    public void updateVisibilities() {
        setGroupVisibility(mLocalLayouts, mLocalContainer);
        setGroupVisibility(mDropboxLayouts, mDropboxContainer);
        setGroupVisibility(mGoogleDriveLayouts, mGoogleDriveContainer);
        setGroupVisibility(mOneDriveLayouts, mOneDriveContainer);
    }

    /**
     * Takes the result of the file picker started to reconnect an attachment, or of the attach
     * screen, gallery, camera or recorder started by the add buttons; true when handled.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (mEditScreenMode && requestCode == REQUEST_CODE_FILE_PICKER) {
            if (resultCode == 100) {
                addAttachments(AttachmentUtil.getAttachmentsFromIntent(data, mItem));
            }
            return true;
        }
        if (mEditScreenMode && requestCode >= 101 && requestCode <= 103) {
            String path = resultCode == Activity.RESULT_OK ? localPath(requestCode, data) : null;
            if (path != null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                addAttachments(AttachmentUtil.getAttachmentsFromIntent(AttachmentUtil.getTmpAttachmentToIntent(getContext(),
                        paths, mItem, AttachmentUserUtil.generateLocalUser()), mItem));
            }
            return true;
        }
        if (requestCode != REQUEST_CODE_RETAIN_ACCESS) {
            return false;
        }
        Attachment attachment = mRetainAccessAttachment;
        mRetainAccessAttachment = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || attachment == null) {
            return true;
        }
        Uri uri = data.getData();
        Context context = getContext();
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            LogUtil.logException(e);
        }
        attachment.setPath(uri.toString());
        if (!mEditScreenMode) {
            attachment.save(context, mItem instanceof Event);
        }
        rebuild();
        return true;
    }

    /**
     * The file of the gallery's picture (its path, else its uri), the camera's photo or the
     * recorder's recording (copied into the cache).
     */
    private String localPath(int requestCode, Intent data) {
        if (requestCode == 102) {
            return AttachmentUtil.mPhotoPath;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        if (requestCode == 101) {
            String path = AttachmentUtil.getPathFromImageUri(getContext(), uri);
            return path != null ? path : uri.toString();
        }
        return AttachmentUtil.getPathFromAudioURI(getContext(), uri);
    }

    private void addAttachments(List<Attachment> attachments) {
        for (Attachment attachment : attachments) {
            addAttachment(attachment);
        }
    }

    private void rebuild() {
        mLocalContainer.removeAllViews();
        mDropboxContainer.removeAllViews();
        mGoogleDriveContainer.removeAllViews();
        mOneDriveContainer.removeAllViews();
        for (Attachment attachment : mAttachments) {
            addRow(attachment);
        }
        updateVisibilities();
    }

    private void addRow(Attachment attachment) {
        AttachmentCardItem row = new AttachmentCardItem(mActivity != null ? mActivity : getContext(),
                mItem, mEditScreenMode, mPageView);
        row.setAttachment(this, attachment, mActivity);
        // the stored thumbnail of the file (keyed by its title), else the icon of its type
        android.graphics.Bitmap thumbnail = DrawableThumbnailUtil.getThumbnailFromLocalStorage(getContext(), attachment.getTitle());
        if (thumbnail != null) {
            row.setThumbnail(thumbnail);
        } else {
            row.setThumbnail(DrawableThumbnailUtil.getAttachmentDrawable(getContext(), attachment.getTitle()));
        }
        containerFor(attachment).addView(row);
    }

    private LinearLayout containerFor(Attachment attachment) {
        String storage = attachment.getCloudStorage();
        if (storage == null) {
            return mLocalContainer;
        }
        switch (storage) {
            case "Dropbox":
                return mDropboxContainer;
            case "Google Drive":
                return mGoogleDriveContainer;
            case "One Drive Business":
            case "One Drive Consumer":
                return mOneDriveContainer;
            default:
                return mLocalContainer;
        }
    }

    private static void setGroupVisibility(View group, LinearLayout container) {
        boolean hasRows = container.getChildCount() > 0;
        container.setVisibility(hasRows ? VISIBLE : GONE);
        if (group != null) {
            group.setVisibility(hasRows ? VISIBLE : GONE);
        }
    }
}
