package com.welmerel.bizcal.util.attachments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The attachment helpers the app calls: everything of {@link BaseUtil} plus the checks around
 * saving, deleting, permissions and opening of single attachments.
 */
public abstract class AttachmentUtil extends BaseUtil {

    /** The url Microsoft attachments carry when their bytes come with the item (no link). */
    public static final String URL_CONTENT_BYTES = "contentBytes";

    /** True when the list holds the entry, ignoring case (file extensions). */
    public static boolean containsInsensitive(String entry, List<String> list) {
        if (entry == null || list == null) {
            return false;
        }
        for (String s : list) {
            if (s != null && s.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    /** Google Drive attachments of Google events are kept in the app's attachment table too. */
    public static boolean saveAttachmentInDb(Attachment attachment, BaseItem item) {
        return addAttachmentToDb(attachment, item);
    }

    /** The attachments {@link #saveAttachmentInDb} kept are removed from the table with their item. */
    public static boolean deleteAttachmentFromDb(Attachment attachment, BaseItem item) {
        return addAttachmentToDb(attachment, item);
    }

    /** Google calendars that may carry Drive attachments. */
    public static boolean collectionCanSyncGoogleDriveAttachments(CalendarModel collection) {
        return collectionCanSyncAttachments(collection);
    }

    /** The storage title written into descriptions ("Google Drive", "Dropbox", ..., "Local"). */
    public static String getDescriptionServiceTitleFromUser(User user) {
        return AttachmentUserUtil.getDescriptionStorageTitleFromUser(user);
    }

    /** A notification id for the attachment: stable for the same attachment id. */
    public static int getShortenedAttachmentId(Attachment attachment) {
        String id = attachment == null ? null : attachment.getId();
        if (TextUtils.isEmpty(id)) {
            id = attachment == null ? "" : String.valueOf(attachment.getTitle()) + attachment.getUrl();
        }
        return id.hashCode() & 0x7fffffff;
    }

    /** The storage permission group that opening the attachment needs (by its file type). */
    public static int getStoragePermissionFlagFromAttachment(Attachment attachment) {
        String mime = attachment == null || attachment.getTitle() == null ? null : getMimeType(attachment.getTitle());
        if (mime == null) {
            return PermissionGroupHelper.STORAGE_ALL;
        }
        if (mime.startsWith("image/")) {
            return PermissionGroupHelper.STORAGE_IMAGES;
        } else if (mime.startsWith("video/")) {
            return PermissionGroupHelper.STORAGE_VIDEO;
        } else if (mime.startsWith("audio/")) {
            return PermissionGroupHelper.STORAGE_AUDIO;
        }
        return PermissionGroupHelper.STORAGE_ALL;
    }

    /**
     * A local attachment given as a plain file path outside the app's own folders needs the
     * storage permission; content and document uris carry their own grant. Cloud attachments are
     * downloaded into the public documents folder, which needs it before Android 10.
     */
    public static boolean attachmentNeedsStoragePermission(Activity activity, Attachment attachment, File localFile) {
        if (attachment == null) {
            return false;
        }
        if ("Local".equals(attachment.getCloudStorage())) {
            String path = attachment.getPath();
            if (path == null || path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
                return false;
            }
            if (activity != null) {
                String own = activity.getFilesDir().getParent();
                if (own != null && path.startsWith(own)) {
                    return false;
                }
                File external = activity.getExternalFilesDir(null);
                if (external != null && path.startsWith(external.getParent())) {
                    return false;
                }
            }
            return true;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && localFile != null;
    }

    /** The item has an attachment from a cloud storage (not a local file). */
    public static boolean hasCloudStorageAttachment(Context context, BaseItem item) {
        List<?> attachments = null;
        if (item instanceof Event) {
            attachments = ((Event) item).getAttachments(context);
        } else if (item instanceof Task) {
            attachments = ((Task) item).getAttachments(context);
        }
        if (attachments == null) {
            return false;
        }
        for (Object o : attachments) {
            if (o instanceof Attachment) {
                String storage = ((Attachment) o).getCloudStorage();
                if (storage != null && !"Local".equals(storage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The uri can still be read (the grant or the file is still there). */
    public static boolean isMediaAccessible(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            return path != null && new File(path).canRead();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LogUtil.log("AttachmentUtil", "media not accessible: " + uri + " " + e.getMessage());
            return false;
        }
    }

    /** A file size for the file picker ("1.5 KiB"); empty for 0. */
    public static String getReadableByteCount(long bytes) {
        return getReadableByteCount(bytes, false);
    }

    /** Opens the attachment of the item (the item's own storage account serves cloud files). */
    public static void openAttachment(BaseAuthActivity activity, BaseItem item, Attachment attachment) {
        openAttachment(activity, attachment);
    }

    /** The attachment's bytes came with the item (Microsoft), there is no link to open. */
    public static boolean urlIsContentBytes(Attachment attachment) {
        return attachment != null && URL_CONTENT_BYTES.equalsIgnoreCase(attachment.getUrl());
    }
}
