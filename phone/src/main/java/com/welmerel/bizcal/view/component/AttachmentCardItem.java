/*
 * Renders one attachment row inside an AttachmentCard and handles its two click targets: removing
 * the attachment and opening it. Removal takes the attachment out of both the item's list and the
 * card's list and deletes its local thumbnail. On the detail screen it then writes the change at
 * once; on the edit screen it queues the attachment in the card's deleted list and waits for the
 * save. Opening asks for storage permission when it is needed, then opens local files by document
 * URI or by path, and sends the user to a document picker when access has been lost. The
 * constructor's context must be a BaseAuthActivity, and setAttachment must run before any click is
 * handled.
 */
package com.welmerel.bizcal.view.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorkerHelper;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPageView;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUtil;
import com.welmerel.bizcal.util.attachments.DrawableThumbnailUtil;
import com.welmerel.bizcal.util.attachments.SAFUtil;

import java.io.File;

public class AttachmentCardItem extends LinearLayout implements View.OnClickListener {

    /**
     * Host activity, first taken from the constructor's context by a cast and then replaced by the
     * activity passed to setAttachment.
     */
    private BaseAuthActivity mActivity = null;
    private Attachment mAttachment;
    private BaseItem mItem;
    private AttachmentCard mAttachmentCard;
    /**
     * True on the edit screen, where removal is deferred until save; false on the detail screen,
     * where removal is written to the database immediately.
     */
    private boolean mEditScreenMode = false;

    /**
     * May be null; when set, removal can tell the page not to inflate the attachment card once no
     * attachments remain.
     */
    private DetailFragmentPageView mPageView;

    private ImageView mThumbnail;
    private TextView mTitle;
    private ImageButton mDownloadHint;
    private ImageButton mRemoveButton;
    private LinearLayout mAttachmentRow;

    public AttachmentCardItem(Context context, BaseItem item, boolean editScreenMode, DetailFragmentPageView pageView) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.comp_attachment_card_item, this, true);

        mAttachmentRow = findViewById(R.id.attachment_card_item_row);
        mThumbnail = findViewById(R.id.attachment_card_item_thumbnail);
        mTitle = findViewById(R.id.attachment_card_item_title);
        mRemoveButton = findViewById(R.id.attachment_card_item_remove);
        mDownloadHint = findViewById(R.id.attachment_card_item_download_hint);

        mItem = item;
        mEditScreenMode = editScreenMode;
        mAttachmentRow.setOnClickListener(this);
        mRemoveButton.setOnClickListener(this);
        // The cast throws ClassCastException if the view is created with any context that is not a
        // BaseAuthActivity.
        mActivity = (BaseAuthActivity) context;
        mPageView = pageView;
        Util.setTooltipText(mRemoveButton, mActivity.getString(R.string.attachment_card_content_description_remove));
    }

    public void setAttachment(AttachmentCard card, Attachment attachment, BaseAuthActivity context) {
        mActivity = context;
        mAttachmentCard = card;
        mAttachment = attachment;

        // A null attachment, or one without a path, leaves the title untouched and hides the
        // remove button.
        if (attachment != null && attachment.getPath() != null) {
            mTitle.setEnabled(true);
            CharSequence formattedTitle = AttachmentUtil.getSpannableFileTitle(mActivity, attachment.getTitle());
            mTitle.setText(formattedTitle);
            // Example: an existing event (non-null id) with attendees, where the user is not the
            // organizer, hides the button; the same event with a null id shows it.
            if (mItem != null && mItem instanceof Event) {
                boolean userIsOrganizer = ((Event) mItem).isOrganizer();
                boolean eventHasAttendees = mAttachmentCard.baseItemHasAttendees(mItem);

                // On an existing event with attendees only the organizer may remove attachments.
                boolean isNewEvent = mItem.getId() == null;
                mRemoveButton.setVisibility(!eventHasAttendees || userIsOrganizer || isNewEvent ? View.VISIBLE : View.GONE);
            } else {
                mRemoveButton.setVisibility(View.VISIBLE);
            }
        } else {
            mRemoveButton.setVisibility(View.GONE);
        }
        // The hint depends only on urlIsContentBytes, independent of the path check above, and
        // clicking the row hides it again.
        if (AttachmentUtil.urlIsContentBytes(mAttachment)) {
            mDownloadHint.setVisibility(VISIBLE);
        } else {
            mDownloadHint.setVisibility(GONE);
        }
    }

    /**
     * Drawable thumbnails are inset by padding equal to the card elevation dimension. The Bitmap
     * overload clears the padding so the image fills the view, so each overload overrides whatever
     * the other set.
     */
    public void setThumbnail(Drawable drawable) {
        int padding = (int) getResources().getDimension(R.dimen.elevation_card);
        mThumbnail.setPadding(padding, padding, padding, padding);
        mThumbnail.setImageDrawable(drawable);
    }

    public void setThumbnail(Bitmap bitmap) {
        mThumbnail.setPadding(0, 0, 0, 0);
        mThumbnail.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // The remove button and the row share this listener, and the view id picks the branch;
        // clicks from any other view are ignored.
        if (v.getId() == mRemoveButton.getId()) {
            // Remove Attachment from baseItem-List
            if (mItem instanceof Event) {
                // The item's own list is edited first, so a later save of the item no longer
                // carries the attachment.
                if (((Event) mItem).getAttachments(mActivity) != null) {
                    ((Event) mItem).getAttachments(mActivity).remove(mAttachment);
                }
            } else if (mItem instanceof Task) {
                if (((Task) mItem).getAttachments(mActivity) != null) {
                    ((Task) mItem).getAttachments(mActivity).remove(mAttachment);
                }
            }

            // Remove Attachment from attachment list
            mAttachmentCard.getAttachments().remove(mAttachment);

            // Delete smallThumb from local storage
            DrawableThumbnailUtil.deleteThumbnailFromLocalStorage(mActivity, mAttachment.getTitle());

            // Detail screen: the database entry is deleted first and the item is saved right away,
            // unlike the edit screen below.
            if (!mEditScreenMode) {
                // Just delete attachment and save item on detail screen

                boolean successfulDeletion= AttachmentUtil.deleteAttachmentFromDb(mAttachment, mItem);
                // The attachment's own delete runs only after the database deletion reports
                // success. Its boolean argument is whether the owning item is an Event.
                if (successfulDeletion) {
                    mAttachment.delete(mActivity, mItem instanceof Event);
                }

                // Saves the item under its existing id even when the database deletion failed, so
                // the edited attachment list is still persisted.
                mItem.save(mActivity, 2, mItem.getId());

                // On the detail screen only subtasks, meaning a non-null parent task id, refresh
                // the card's visibilities.
                if (mItem instanceof Task && ((Task) mItem).getParentTaskId() != null) {
                    mAttachmentCard.updateVisibilities();
                }
            }
            else {
                // It's the edit screen -> do not delete attachment & save item now. Wait for the save button.
                mAttachmentCard.getDeletedAttachments().add(mAttachment);
            }

            // If attachments are not set to always show in detail and this was the last one, the
            // page is told not to inflate the card.
            if (mPageView != null) {
                if (!Settings.Detail.getAttachmentsAlwaysShowCardInDetail(mActivity) && mAttachmentCard.getAttachments().isEmpty()) {
                    mPageView.setInflateAttachmentCard(false);
                }
            }
            // The row is removed from all four storage containers. ViewGroup.removeView does
            // nothing for a view it does not hold, so the row's own container never has to be
            // looked up.
            if (mEditScreenMode) {
                mAttachmentCard.getLocalContainer().removeView(this);
                mAttachmentCard.getDropboxContainer().removeView(this);
                mAttachmentCard.getGoogleDriveContainer().removeView(this);
                mAttachmentCard.getOneDriveContainer().removeView(this);

                mAttachmentCard.updateVisibilities();
            }

            // Remove the attachment on Google Calendar
            if (mAttachment.getCloudStorage().equals("Google Drive")
                    && GoogleAttachmentWorkerHelper.needsPatch(mItem, null)) {
                // The event's owner account serves as the calendar id, and the attachment URL
                // identifies which remote attachment to remove.
                String calendarId = ((Event) mItem).getOwnerAccount();
                GoogleAttachmentWorkerHelper.removeAttachment(mActivity, calendarId, (Event) mItem, mItem.getAccountName(), mAttachment.getUrl());
            }
        } else if (v.getId() == mAttachmentRow.getId()) {
            mDownloadHint.setVisibility(View.GONE);
            // Expected local copy: the public attachments directory constant joined with the
            // title. It is used only to decide whether storage permission is needed.
            File localFile = new File(FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_ATTACHMENTS.concat(mAttachment.getTitle()));
            // Ask for storage permission first if the attachment needs it
            if (!PermissionGroupHelper.hasStoragePermission(mActivity, AttachmentUtil.getStoragePermissionFlagFromAttachment(mAttachment))
                    && AttachmentUtil.attachmentNeedsStoragePermission(mActivity, mAttachment, localFile)) {
                // Opening resumes only from the granted callback; a denial ends the click without
                // opening anything.
                mActivity.requestStoragePermission(null, mActivity.getString(R.string.attachment_error_need_storage_permission), new PermissionGroupHandlerCallback() {
                    @Override
                    public void permissionGranted(String[] permissionList) {
                        openAttachment();
                    }

                    @Override
                    public void permissionNotGranted(String[] permissionList, boolean permanentlyDenied) {

                    }
                }, 0);
            } else {
                openAttachment();
            }
        }
    }

    protected void openAttachment() {
        // Cloud storage "Local" selects the local-file branch; any other value goes straight to
        // AttachmentUtil.openAttachment once the availability check passes.
        boolean isLocalFile = mAttachment.getCloudStorage().equals("Local");
        if (isOpenAttachmentImpossible(mAttachment, isLocalFile)) {
            return;
        }

        if (isLocalFile) {
            Uri uri = Uri.parse(mAttachment.getPath());

            // Document URIs are opened through SAFUtil. A SecurityException there sends the user
            // to reselect the file, with the picker started at the old URI.
            if (DocumentsContract.isDocumentUri(mActivity, uri)) {
                try {
                    SAFUtil.openSAFAttachment(mActivity, mAttachment);
                } catch (SecurityException e) {
                    // The shown flag is stored before the dialog opens, so every later failure
                    // skips the dialog and opens the picker directly.
                    if (!SettingsHelper.Attachments.getAttachmentSAFPickerReselectFileDialogShown(mActivity)) {
                        SettingsHelper.Attachments.setAttachmentSAFPickerReselectFileDialogShown(mActivity);
                        MessageDialogFragment.showDialog(mActivity,
                                null,
                                null, 0,
                                R.string.ok,
                                result -> openSAFPickerToRetainAccess(true),
                                null,
                                mActivity.getString(R.string.reselect_file),
                                mActivity.getString(R.string.select_local_file_again_after_reinstall));
                    } else {
                        openSAFPickerToRetainAccess(true);
                    }
                }
            }
            else {
                // Plain paths are turned into a URI and checked for readability first. Both an
                // unreadable file and a SecurityException lead to the one-time dialog and then the
                // picker, with isSAFFile false so the picker gets no starting URI.
                try {
                    String attachmentPath = mAttachment.getPath();
                    Uri attachmentUri = AttachmentUtil.getUriFromPath(mActivity, attachmentPath);
                    if (!AttachmentUtil.isMediaAccessible(mActivity, attachmentUri)) {
                        if (!SettingsHelper.Attachments.getAttachmentOldAttachmentReselectFileDialogShown(mActivity)) {
                            SettingsHelper.Attachments.setAttachmentOldAttachmentReselectFileDialogShown(mActivity);
                            MessageDialogFragment.showDialog(mActivity,
                                    null,
                                    null, 0,
                                    R.string.ok,
                                    result -> openSAFPickerToRetainAccess(false),
                                    null,
                                    mActivity.getString(R.string.reselect_file),
                                    mActivity.getString(R.string.select_local_file_again_old_attachment));
                        } else {
                            openSAFPickerToRetainAccess(false);
                        }
                    }
                    else {
                        // Only a readable path reaches the normal opener.
                        AttachmentUtil.openAttachment(mActivity, mItem, mAttachment);
                    }

                } catch (SecurityException e) {

                    // Same handling as the unreadable case above, sharing the same shown flag.
                    if (!SettingsHelper.Attachments.getAttachmentOldAttachmentReselectFileDialogShown(mActivity)) {
                        SettingsHelper.Attachments.setAttachmentOldAttachmentReselectFileDialogShown(mActivity);
                        MessageDialogFragment.showDialog(mActivity,
                                null,
                                null, 0,
                                R.string.ok,
                                result -> openSAFPickerToRetainAccess(false),
                                null,
                                mActivity.getString(R.string.reselect_file),
                                mActivity.getString(R.string.select_local_file_again_old_attachment));
                    } else {
                        openSAFPickerToRetainAccess(false);
                    }

                }
            }
        } else {
            // Cloud attachments skip all local access checks.
            AttachmentUtil.openAttachment(mActivity, mItem, mAttachment);
        }
    }

    /**
     * Blocks opening only for a cloud attachment whose app is missing when no browser is installed
     * either; local files always pass. Example: a cloud file with its app absent but one browser
     * installed returns false, and opening goes on.
     */
    protected boolean isOpenAttachmentImpossible(Attachment attachment, boolean isLocalFile) {
        boolean noCloudAppAvailable = !isLocalFile && !AttachmentUtil.isCloudAppInstalled(mActivity, attachment) && AttachmentUtil.getBrowserPackageNameList(mActivity).isEmpty();
        if (noCloudAppAvailable) {
            SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.attachment_error_no_cloud_app_and_no_browser_installed), 0);
            return true;
        }
        return false;
    }

    /**
     * Records this attachment on the card before launching the document picker, so the card holds
     * it when the picker's result comes back.
     */
    private void openSAFPickerToRetainAccess(boolean isSAFFile) {
        // Open filePicker to add access to attachment
        mAttachmentCard.setRetainAccessAttachment(mAttachment);
        // Below API level Q the toast appends a second string on a new line.
        String message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? mActivity.getString(R.string.select_file_to_connect_again) : mActivity.getString(R.string.select_file_to_connect_again) + "\n" + mActivity.getString(R.string.make_sure_to_choose_correct_file);
        SnackbarAndToastUtil.showDarkToast(mActivity, message);

        String attachmentTitle = mAttachment.getTitle();

        Uri uri;
        // Only SAF files pass their old path as the picker's starting URI; path-based attachments,
        // and a null path, pass null.
        if (isSAFFile && mAttachment.getPath() != null ) {
            uri = Uri.parse(mAttachment.getPath());
        }
        else {
            uri = null;
        }

        Intent safIntent = SAFUtil.getImportFilesSAFIntent(attachmentTitle, uri);

        try {
            // The result goes back with request code 98 to the EditActivity itself, or else to the
            // detail page's fragment. Without a page view or fragment, nothing is launched.
            if (mActivity instanceof EditActivity) {
                mActivity.startActivityForResult(safIntent, 98);
            }
            else {
                DetailFragmentPageView pageView = mAttachmentCard.mPageView;
                if (pageView != null) {
                    Fragment fragment = pageView.mFragment;
                    if (fragment != null) {
                        fragment.startActivityForResult(safIntent, 98);
                    }
                }

            }
        } catch (ActivityNotFoundException e) {
            // A device with no activity for the picker intent gets the exception logged and a
            // generic error snackbar.
            LogUtil.logException(e);
            SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(R.string.error), -1);
        }
    }

    public Attachment getAttachment() {
        return mAttachment;
    }
}
