/*
 * Static helpers for calendar-item attachments: whether an item or calendar can carry them, upload
 * and local paths, conversion between picker results and Attachment objects, duplicate removal,
 * MIME lookup, intents that open a file or cloud link, store searches and snackbars.
 * getTmpAttachmentToIntent packs five parallel string lists under the keys "file_title",
 * "file_path", "file_url", "file_storage" and "file_mail", and getAttachmentsFromIntent unpacks
 * those same keys index by index into Attachment objects. Opening runs openAttachment →
 * getOpenFileIntent → canOpenFile → startActivity, with a MediaStore image fallback and snackbars
 * for each failure. The only shared state is mPhotoPath, which getPhotoIntent overwrites on each
 * successful call. Paths use the "|noos-sep|" separator, which buildUploadPath and
 * getTitleFromPath both rely on.
 */
package com.welmerel.bizcal.util.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.attachments.GetAttachmentShareLinkTask;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.cloudstorage.CloudStorage;
import com.welmerel.cloudstorage.CloudStorageFileData;
import com.welmerel.cloudstorage.client.android.AndroidLocalStorageService;
import com.welmerel.cloudstorage.dropbox.DropboxStorageService;
import com.welmerel.cloudstorage.googledrive.GoogleDriveStorageService;
import com.dorderex.noos.auth.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract and holding only static members, so callers use it without an instance.
 */
public abstract class BaseUtil {
    /**
     * Absolute path of the photo file prepared by the latest getPhotoIntent call; a later call
     * replaces it, so it always refers to the most recent capture target.
     */
    public static String mPhotoPath;

    /**
     * True only when the attachment is stored on "Google Drive" and the item belongs to a
     * "com.google" account; a null attachment, storage or item gives false.
     */
    public static boolean addAttachmentToDb(Attachment attachment, BaseItem baseItem) {
        return attachment != null && attachment.getCloudStorage() != null
                && attachment.getCloudStorage().equals("Google Drive")
                && baseItem != null && baseItem.getAccountType().equals("com.google");
    }

    /**
     * Null items and birthdays give false; a task gives true only when it has no parent task id,
     * so subtasks are excluded; every other item type gives true.
     */
    public static boolean baseItemSupportsAttachments(BaseItem baseItem) {
        if (baseItem == null) {
            return false;
        }

        if (baseItem instanceof Task) {
            return ((Task) baseItem).getParentTaskId() == null;
        }

        return !(baseItem instanceof Birthday);
    }

    /**
     * Joins the file's viewable path with "/" and prefixes the local Android top folder defined by
     * CloudStorage.
     */
    public static String buildLocalAndroidPath(CloudStorageFileData cfd) {
        String viewPath = cfd.getViewablePath("/");
        return buildLocalAndroidPath(viewPath);
    }

    private static String buildLocalAndroidPath(String viewPath) {
        return CloudStorage.Companion.getTOP_FOLDER_LOCAL_ANDROID().concat(viewPath);
    }

    /**
     * Joins the upload folder path and the title with "|noos-sep|"; the folder is the per-account
     * setting stored as CloudStorageFileData JSON, or the default folder when that setting is
     * empty or parses to null. With the default folder and title "a.pdf" the result is
     * "|noos-sep|Business Calendar 2|noos-sep|a.pdf". serviceUser must be non-null because its id
     * keys the setting.
     */
    public static String buildUploadPath(Context context, User serviceUser, String title) {
        String uploadFolderConfig = SettingsHelper.Attachments.getUploadFolderPathForAccount(context, serviceUser.getId());

        if (!TextUtils.isEmpty(uploadFolderConfig)) {
            CloudStorageFileData uploadFolderCfd = Util.getGson().fromJson(uploadFolderConfig, CloudStorageFileData.class);
            if (uploadFolderCfd != null) {
                return uploadFolderCfd.getPath().concat("|noos-sep|").concat(title);
            } else {
                // upload folder config can be null
                CloudStorageFileData folderCfd = getDefaultUploadFolderCfd();
                return folderCfd.getPath().concat("|noos-sep|").concat(title);
            }
        } else {
            CloudStorageFileData folderCfd = getDefaultUploadFolderCfd();
            return folderCfd.getPath().concat("|noos-sep|").concat(title);
        }
    }

    /**
     * An extension-less path gives true without a lookup; otherwise it builds an ACTION_VIEW
     * intent typed by the extension's MIME and reports whether any installed activity resolves it.
     * Local paths are used as they are, while remote ones are looked up as a file in the cache dir
     * named by the path's title.
     */
    public static boolean canOpenFile(Context context, String filepath, boolean isLocal) {
        String fileType = getExtension(filepath);
        if (fileType == null) {
            return true;
        }
        String type = getMimeType(filepath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = null;
        if (isLocal) {
            file = new File(filepath);
        } else {
            String fileTitle = getTitleFromPath(filepath);
            if (fileTitle != null) {
                file = new File(context.getCacheDir().getPath() + "/" + fileTitle);
            }
        }
        // When a remote path yields no title, no data is set and resolution runs on the action
        // alone.
        if (file != null) {
            try {
                Uri uri = FileProvider.getUriForFile(context, "com.welmerel.bizcal.fileprovider2", file);
                intent.setDataAndType(uri, type);
            } catch (IllegalArgumentException e) {
                LogUtil.logException(e);
                try {
                    Uri uri = getImageContentUri(context, file);
                    intent.setDataAndType(uri, type);
                } catch (Exception e2) {
                    LogUtil.logException(e2);
                    return false;
                }
            }
        }
        // A null component means no installed app handles this action, data and type.
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        return cn != null;
    }

    /**
     * Only Google CalendarModel collections with access level at least 200 qualify, and only when
     * the owner account is absent, is a group calendar address, the collection is primary, or the
     * owner equals the account name.
     */
    public static boolean collectionCanSyncAttachments(BaseCollection baseCollection) {
        return baseCollection instanceof CalendarModel
                && baseCollection.getAccountType() != null && baseCollection.getAccountType().equals("com.google")
                && baseCollection.getAccessLevel() >= 200
                && (((CalendarModel) baseCollection).getOwnerAccount() == null
                || ((CalendarModel) baseCollection).getOwnerAccount().contains("group.calendar.google.com")
                || baseCollection.isPrimary()
                || baseCollection.getAccountName().equals(((CalendarModel) baseCollection).getOwnerAccount()));
    }

    /**
     * Searches for input as a whole word inside keyword, so ("my report", "report") is true but
     * ("reports", "report") is false; input is placed into the regex unescaped, so its special
     * characters act as regex syntax.
     */
    public static boolean containsExactly(String keyword, String input) {
        Pattern p = Pattern.compile("\\b" + input + "\\b");
        Matcher m = p.matcher(keyword);
        return m.find();
    }

    /**
     * Case-insensitive membership test; the first equal entry ends the scan.
     */
    static boolean containsInsensitive(String b, List<String> list) {
        for (String s : list) {
            if (s.equalsIgnoreCase(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy the input <code>uri</code> to a destination <code>file</code>.
     *
     * @param context   The calling context to use the content resolver.
     * @param uri       The input uri.
     * @param dstFile   The destination file.
     */
    public static void copy(@NonNull Context context, @NonNull Uri uri, @NonNull File dstFile) {
        // Try-with-resources closes both streams even when the copy fails.
        try (InputStream inputStream = context.getContentResolver()
                    .openInputStream(uri)) {
            // A resolver that returns no stream leaves dstFile untouched and creates nothing.
            if (inputStream == null) {
                return;
            }
            try (OutputStream outputStream = new FileOutputStream(dstFile)) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            dstFile.delete();
        }
    }

    /**
     * Takes the first run of 25 or more word characters or hyphens enclosed by slashes and strips
     * the slashes; for ".../file/d/abcdefghijklmnopqrstuvwxyz12/view" it returns
     * "abcdefghijklmnopqrstuvwxyz12", while short segments such as "/d/" never match. No match
     * gives null.
     */
    private static String extractFileIdFromUrl(String link) {
        if (link == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("/[-\\w]{25,}/");
        Matcher matcher = pattern.matcher(link);
        if (matcher.find()) {
            return matcher.group().replaceAll("/", "");
        } else {
            return null;
        }
    }

    /**
     * Writes the UUID's upper 64 bits in decimal and removes the minus sign, so the id is digits
     * only; -123 becomes "123".
     */
    public static String generateAttachmentId() {
        return Long.toString(UUID.randomUUID().getMostSignificantBits()).replace("-", "");
    }

    /**
     * Index i of every list describes the same file, so "file_title" must be present and the other
     * four lists at least as long as it. MIME comes from the title's extension and is null when
     * the extension is missing or unknown.
     */
    public static ArrayList<Attachment> getAttachmentsFromIntent(Intent data, BaseItem baseItem) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (data != null && baseItem != null) {
            ArrayList<String> titleList =  data.getStringArrayListExtra("file_title");
            ArrayList<String> pathList =  data.getStringArrayListExtra("file_path");
            ArrayList<String> linkList =  data.getStringArrayListExtra("file_url");
            ArrayList<String> storageList =  data.getStringArrayListExtra("file_storage");
            ArrayList<String> mailList =  data.getStringArrayListExtra("file_mail");

            for (int i = 0; i < titleList.size(); i++) {
                Attachment tmpAttachment = new Attachment();
                tmpAttachment.setItemId(baseItem.getItemId());
                tmpAttachment.setTitle(titleList.get(i));
                String fileType = BaseUtil.getExtension(titleList.get(i));
                tmpAttachment.setMime(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
                tmpAttachment.setUrl(linkList.get(i));
                tmpAttachment.setIconLink("");
                tmpAttachment.setCloudStorage(storageList.get(i));
                tmpAttachment.setMail(mailList.get(i));
                tmpAttachment.setPath(pathList.get(i));
                // -2 is the same value getAttendeeAccessFromAttachments returns for an empty list.
                tmpAttachment.setAttendeeAccess(-2);
                attachments.add(tmpAttachment);
            }
        }

        return attachments;
    }

    /**
     * Keeps first occurrences in order with a pairwise scan over the kept list; the first
     * attachment is always kept. A later one is dropped when its storage or path is null, when a
     * kept one has a null path, when it is "Local" and a kept one has the same path, or when it is
     * not local and a kept one has the same non-null url. Two Drive attachments with one url and
     * different paths therefore keep only the first.
     */
    public static ArrayList<Attachment> getAttachmentsWithoutDuplicates(List<Attachment> attachments) {
        ArrayList<Attachment> uploadedAttachments = new ArrayList<>();
        boolean uniqueAttachment;
        if (attachments != null) {
            for (Attachment newAttachment : attachments) {
                if (uploadedAttachments.size() == 0) {
                    uploadedAttachments.add(newAttachment);
                } else {
                    uniqueAttachment = true;
                    for (Attachment alreadyAdded : uploadedAttachments) {
                        if (newAttachment.getCloudStorage() == null || newAttachment.getPath() == null || alreadyAdded.getPath() == null
                                || ((newAttachment.getCloudStorage().equals("Local") && alreadyAdded.getPath().equals(newAttachment.getPath())))
                                || (!newAttachment.getCloudStorage().equals("Local") && alreadyAdded.getUrl() != null && newAttachment.getUrl() != null && alreadyAdded.getUrl().equals(newAttachment.getUrl()))) {
                            uniqueAttachment = false;
                        }
                    }
                    if (uniqueAttachment) {
                        uploadedAttachments.add(newAttachment);
                    }
                }
            }
        }
        return uploadedAttachments;
    }

    /**
     * A null or empty list gives -2.
     */
    public static int getAttendeeAccessFromAttachments(List<Attachment> attachments) {
        if (attachments != null && attachments.size() > 0) {
            // the first attachment's access is taken for all of them
            return attachments.get(0).getAttendeeAccess();
        }

        return -2;
    }

    /**
     * For events, returns the attendee access of the first attachment stored on "Google Drive"; 0
     * for non-events, events without attachments, or events with no Drive attachment.
     */
    public static int getAttendeeAccessModeFromBaseItem(Context context, BaseItem baseItem) {
        if (baseItem instanceof Event) {
            Event mEvent = (Event) baseItem;
            if (mEvent.getAttachments(context) == null || mEvent.getAttachments(context).size() == 0) {
                return 0;
            } else {
                for (Attachment attachment : (List<Attachment>) mEvent.getAttachments(context)) {
                    if (attachment.getCloudStorage().equals("Google Drive")) {
                        return attachment.getAttendeeAccess();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Collects event attendee emails, skipping null ones, the item's own account name and group
     * calendar addresses; non-event items give an empty list.
     */
    public static ArrayList<String> getAttendeeMails(BaseItem baseItem) {
        ArrayList<String> result = new ArrayList<>();
        if (baseItem instanceof Event) {
            Event mEvent = (Event) baseItem;
            for (EventAttendee eventAttendee : mEvent.getAttendees()) {
                if (eventAttendee.getEmail() != null && !eventAttendee.getEmail().equals(baseItem.getAccountName())
                        && !eventAttendee.getEmail().contains("group.calendar.google.com")) {
                    result.add(eventAttendee.getEmail());
                }
            }
        }

        return result;
    }

    /**
     * Returns the recording intent only when at least one activity can handle it, otherwise null.
     */
    public static Intent getAudioIntent(Context context) {
        Intent recordingIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(recordingIntent, 0);
        if (infos.size() > 0) {
            return recordingIntent;
        } else {
            return null;
        }
    }

    // Play Store link to an audio recorder app, only known for Samsung devices
    public static Intent getAudioRecorderAppPlayStoreIntent() {
        // Every other manufacturer gets null. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
        // start the result.
        Intent i;

        if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sec.android.app.voicenote"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return i;
        }

        return null;
    }

    /**
     * Lists package names of the activities that handle an http ACTION_VIEW; on M and later
     * MATCH_ALL also includes matches outside the default category. A package with several
     * matching activities appears once per activity, and the list can be empty.
     */
    public static ArrayList<String> getBrowserPackageNameList(Context context) {
        ArrayList<String> mList = new ArrayList<>();
        PackageManager mPackageManager = context.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("http://www.google.com"));
        List<ResolveInfo> lcs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lcs = mPackageManager.queryIntentActivities(mIntent, PackageManager.MATCH_ALL);
        } else {
            lcs = mPackageManager.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        for (ResolveInfo res : lcs) {
            mList.add(res.activityInfo.packageName);
        }

        return mList;
    }

    /**
     * Builds a file (not folder) entry from the given id, which may be null, plus the attachment's
     * path and title, a MIME derived from the title and the existing url as share link.
     */
    private static CloudStorageFileData getCfdFromAttachment(Attachment attachment, String attachmentFileId) {
        CloudStorageFileData cfd = new CloudStorageFileData(attachmentFileId, attachment.getPath(), attachment.getTitle());
        cfd.setFolder(false);
        cfd.setMimeType(getMimeType(attachment.getTitle()));
        cfd.setShareLink(attachment.getUrl());

        return cfd;
    }

    /**
     * The default folder has an empty id and sits directly under the root: path
     * "|noos-sep|Business Calendar 2".
     */
    public static CloudStorageFileData getDefaultUploadFolderCfd() {
        String mainFolderName = "Business Calendar 2";
        return new CloudStorageFileData("", "|noos-sep|".concat(mainFolderName), mainFolderName);
    }

    /**
     * Maps substrings of the share link to a service label, checked in order "Local", "dropbox",
     * "google", so a link containing both "dropbox" and "google" gives "Dropbox". Matching is
     * case-sensitive; a null link or no match logs an error and returns null.
     */
    public static String getDescriptionServiceTitleFromCfd(CloudStorageFileData fileData) {
        String servicePrefix = null;
        if (fileData == null) {
            return null;
        } else {
            if (fileData.getShareLink() != null) {
                String mShareLink = fileData.getShareLink();
                if (mShareLink.contains("Local")) {
                    servicePrefix = "Local";
                } else if (mShareLink.contains("dropbox")) {
                    servicePrefix = "Dropbox";
                } else if (mShareLink.contains("google")) {
                    servicePrefix = "Google Drive";
                } else {
                    LogUtil.logE("BaseUtil", "share link is NOT null, but can't get matching service for " +
                            "shareLink!");
                }
            } else {
                LogUtil.logE("BaseUtil", "share link is null on finish attach which should never happen!");
            }

            return servicePrefix;
        }
    }

    /**
     * Builds the snackbar on the window's content view with up to five text lines, forcing
     * right-to-left layout and text when the activity is RTL; returns null without a window, and
     * the caller must show it.
     */
    public static Snackbar getExtendedSnackbar(Activity activity, String msg, int length) {
        if (activity.getWindow() != null) {
            // Make rich snackbar
            Snackbar mSnackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), msg, length);
            TextView mInnerSnackbarText = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);
            if (Util.isRightToLeft(activity)) {
                mInnerSnackbarText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                mInnerSnackbarText.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            mInnerSnackbarText.setMaxLines(5);
            return mSnackbar;
        } else {
            return null;
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
     * without a dot or a null name gives null.
     */
    public static String getExtension(String filename) {
        if (filename != null) {
            int lastPointPos = filename.lastIndexOf(".");
            if (lastPointPos == -1) {
                return null;
            } else {
                return filename.substring(lastPointPos + 1);
            }
        } else {
            return null;
        }
    }

    /**
     * Takes the last segment of the URI path, so ".../audio/media/42" gives "42"; null when the
     * path is missing or has no slash.
     */
    private static String getFileNameFromUri(Uri audioUri) {
        String filename = null;
        if (audioUri != null && audioUri.getPath() != null) {
            String path = audioUri.getPath();
            int cut = path.lastIndexOf('/');
            if (cut != -1) {
                filename = path.substring(cut + 1);
            }
        }

        return filename;
    }

    public static Intent getGalleryIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*, video/*");
        Intent chooserIntent = Intent.createChooser(activity.getIntent(), "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{intent});
        return intent;
    }

    /**
     * Only "Google Drive" attachments with a url become entries; their id is extracted from the
     * url and is null when the url has no matching segment.
     */
    public static List<CloudStorageFileData> getGoogleDriveCfdsFromAttachments(List<Attachment> googleDriveAttachments) {
        List<CloudStorageFileData> cfdList = new ArrayList<>();
        String attachmentFileId;
        for (Attachment attachment : googleDriveAttachments) {
            if (attachment.getCloudStorage().equals("Google Drive")){
                if (attachment.getUrl() != null) {
                    attachmentFileId = extractFileIdFromUrl(attachment.getUrl());
                    cfdList.add(getCfdFromAttachment(attachment, attachmentFileId));
                }
            }
        }

        return cfdList;
    }

    /**
     * Null when the name has no extension or the extension is unknown to MimeTypeMap.
     */
    public static String getMimeType(String filename) {
        String fileType = getExtension(filename);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
    }

    /**
     * Picks one of three paths: the local account treats link as a file path, a known cloud user
     * is routed by service, and with no user the link text decides. An unrecognised link without a
     * user yields an intent with only its action.
     */
    private static Intent getOpenFileIntent(Context context, String link, User serviceUser,
                                            Attachment attachment) {
        Uri identifier = Uri.parse(link);
        Intent openFileIntent = new Intent();
        openFileIntent.setAction(Intent.ACTION_VIEW);
        ArrayList<String> browserPackageNameList = getBrowserPackageNameList(context);
        // A missing local file returns null, which openAttachment reports as a file that does not
        // exist.
        if (serviceUser != null && serviceUser.getId().equals("local_account")) {
            File file = new File(link);
            Uri mUri;
            if (!file.exists()) {
                return null;
            }
            try {
                mUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.welmerel.bizcal.fileprovider2", file);
            } catch (IllegalArgumentException e) {
                mUri = Uri.fromFile(file);
                if (mUri == null) {
                    e.printStackTrace();
                    return null;
                } else {
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    openFileIntent.setData(mUri);
                    return openFileIntent;
                }
            }
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (link.matches("(.*/)*.+(\\.(?i)(jpe?g|png|gif|bmp))$")) {
                openFileIntent.setDataAndType(mUri, "image/*");
            } else {
                openFileIntent.setData(mUri);
            }
        } else if (serviceUser != null) {
            // requireNonNull throws when the user maps to no service; any service other than the
            // three cases leaves the intent with only its action.
            switch (Objects.requireNonNull(AttachmentUserUtil.getAttachmentUserServiceFromUser(serviceUser))) {
                case MICROSOFT_ONE_DRIVE:
                    openFileIntent.setData(identifier);
                    if (isPackageInstalled("com.microsoft.skydrive", context.getPackageManager())) {
                        openFileIntent.setPackage("com.microsoft.skydrive");
                    }
                    break;

                // Prefers the Dropbox app, then Chrome, then the first browser found; that last
                // step requires getBrowserPackageNameList to return at least one entry.
                case DROPBOX_FULL:
                    openFileIntent.setData(identifier);
                    if (isPackageInstalled("com.dropbox.android", context.getPackageManager())) {
                        openFileIntent.setPackage("com.dropbox.android");
                    } else if (browserPackageNameList.contains("com.android.chrome")) {
                        openFileIntent.setPackage("com.android.chrome");
                    } else {
                        openFileIntent.setPackage(browserPackageNameList.get(0));
                    }
                    break;

                // No package is forced, so the system chooses the handler; the user's email
                // travels in the "accountName" extra.
                case GOOGLE_DRIVE:
                    openFileIntent.putExtra("accountName", serviceUser.getEmail());
                    openFileIntent.setData(identifier);
                    break;
            }
        } else {
            // Without a user, "dropbox" links follow the same app, Chrome, first-browser order,
            // and "drive.google" links carry the attachment's mail as "accountName" when an
            // attachment is given.
            if (link.contains("dropbox")) {
                openFileIntent.setData(identifier);
                if (isPackageInstalled("com.dropbox.android", context.getPackageManager())) {
                    openFileIntent.setPackage("com.dropbox.android");
                } else if (browserPackageNameList.contains("com.android.chrome")) {
                    openFileIntent.setPackage("com.android.chrome");
                } else {
                    openFileIntent.setPackage(browserPackageNameList.get(0));
                }
            } else if (link.contains("drive.google")) {
                if (attachment != null) {
                    openFileIntent.putExtra("accountName", attachment.getMail());
                }
                openFileIntent.setData(identifier);
            }
        }

        return openFileIntent;
    }

    /**
     * Only files indexed in MediaStore images yield an intent; all others give null.
     */
    public static Intent getOpenImageIntentFallback(Context context, File file) {
        Uri data = BaseUtil.getImageContentUri(context, file);
        if (data != null) {
            // Then file is an image
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setData(data);
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Copies the audio into the cache dir under the URI's last path segment, replacing any cache
     * file of that name, and returns its absolute path when the file exists after the copy; a
     * failed copy deletes the file, so the result is null.
     */
    public static String getPathFromAudioURI(Context context, Uri audioUri) {
        if (audioUri == null) {
            return null;
        }

        String filename = getFileNameFromUri(audioUri);
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(context.getCacheDir().getPath() + File.separator + filename);
            BaseUtil.copy(context, audioUri, file);
            return file.exists() ? file.getAbsolutePath() : null;
        } else {
            return null;
        }
    }

    /**
     * Reads the DATA column of the first row; null when the cursor is null, lacks that column or
     * has no rows. The cursor is closed before returning.
     */
    public static String getPathFromAudioUriSpecial(Context context, Uri audioUri) {
        if (audioUri == null) {
            return null;
        }

        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(audioUri, projection, null, null,
                null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return path;
        } else {
            return null;
        }
    }

    /**
     * Null when the query gives no cursor or no DATA column; the cursor is closed on both paths.
     */
    public static String getPathFromImageUri(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String path;

        Cursor cursor = context.getContentResolver()
                .query(uri, projection, null, null,
                        null);

        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            path = null;
        }
        return path;
    }

    /**
     * Creates "BusinessCalendar2" under the external storage root when needed and names the file
     * "BC2_" plus a local yyyyMMdd_HHmmss timestamp and ".png", so two calls in the same second
     * reuse one name. A failed mkdirs or a null provider uri gives null.
     */
    public static Intent getPhotoIntent(Context context) {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = dateFormat.format(new Date());
        boolean success = true;
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + "BusinessCalendar2");
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (success) {
            File photoFile = new File(folder, "BC2_" + timestamp + ".png");
            // Stored before the intent is returned so the caller can find the written file after
            // the camera finishes.
            mPhotoPath = photoFile.getAbsolutePath();
            Uri photoUri = FileProvider.getUriForFile(context, "com.welmerel.bizcal.fileprovider2", photoFile);
            if (photoUri != null) {
                // the camera writes the photo to this uri
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                return photoIntent;
            }
        }
        return null;
    }

    // File size handling
    public static String getReadableByteCount(long bytes, boolean si) {
        // Zero gives an empty string and values below one unit give plain bytes; otherwise exp is
        // the floor of log(bytes)/log(unit) and picks the prefix from "KMGTPE", with "i" added for
        // binary units. For 1536 bytes with si false, exp is 1 and 1536/1024 = 1.5, giving "1.5
        // KiB", with the decimal separator taken from the default locale.
        if (bytes == 0) {
            return "";
        }

        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Styles the entry's name through the String overload.
     */
    public static Spannable getSpannableFileTitle(Context context, CloudStorageFileData attachment) {
        return getSpannableFileTitle(context, attachment.getName());
    }

    /**
     * Styles the extension, dot included, in the themed color, bold and at 80% size, but only when
     * the last dot lies within the final five characters. "report.pdf" (dot at 6, length 10, 6 ≥
     * 5) is styled; "archive.backup" (dot at 7, length 14, 7 < 9) is not.
     */
    public static Spannable getSpannableFileTitle(Context context, String filename) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, resourceId holds the color resource the theme attribute points
        // to, which getColor below needs.
        context.getTheme().resolveAttribute(R.attr.attachments_file_picker_extension, typedValue, true);

        Spannable mSpannableTitle = new SpannableStringBuilder(filename);
        int lastPointPos = filename.lastIndexOf(".");
        int textLength = mSpannableTitle.length();
        if (lastPointPos != -1 && lastPointPos >= textLength - 5) {
            mSpannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    typedValue.resourceId)), lastPointPos, textLength, 0);
            mSpannableTitle.setSpan(new StyleSpan(Typeface.BOLD), lastPointPos, textLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mSpannableTitle.setSpan(new RelativeSizeSpan(0.8f), lastPointPos, textLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return mSpannableTitle;
    }

    /**
     * Finds the MediaStore image whose DATA equals the file's absolute path and returns the images
     * content uri with its _ID appended; null when the cursor is null or no row matches.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            return null;
        }
    }

    /**
     * Maps the storage implementation to its localized label; other implementations give null.
     */
    private static String getStorageTitleFromStorage(Context context, CloudStorage storage) {
        if (storage instanceof GoogleDriveStorageService) {
            return context.getString(R.string.sync_account_services_google_drive);
        } else if (storage instanceof DropboxStorageService) {
            return context.getString(R.string.sync_account_services_dropbox);
        } else if (storage instanceof AndroidLocalStorageService) {
            return context.getString(R.string.local);
        } else {
            return null;
        }
    }

    /**
     * Takes the text after the last "/", or, when there is none, after the last "|noos-sep|";
     * "a/b/c.txt" gives "c.txt", "|noos-sep|Docs|noos-sep|x.pdf" gives "x.pdf", and "plain" gives
     * null. A "/" anywhere wins over the separator.
     */
    public static String getTitleFromPath(String viewPath) {
        if (viewPath == null) {
            return null;
        } else {
            if (viewPath.lastIndexOf("/") == -1) {
                if (viewPath.lastIndexOf("|noos-sep|") == -1) {
                    return null;
                } else {
                    return viewPath.substring(viewPath.lastIndexOf("|noos-sep|") + "|noos-sep|".length());
                }
            } else {
                return viewPath.substring(viewPath.lastIndexOf("/") + 1);
            }
        }
    }

    /**
     * Builds the picker result read by getAttachmentsFromIntent, one entry per path in each of the
     * five lists; a null item or list gives null. Local or missing users get link "Local" and keep
     * their paths, while cloud users get link "url_placeholder" and a path inside their upload
     * folder.
     */
    public static Intent getTmpAttachmentToIntent(Context context, ArrayList<String> mTmpAttachmentList,
                                                  BaseItem item, User serviceUser) {
        if (item != null && mTmpAttachmentList != null) {
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> pathList = new ArrayList<>();
            ArrayList<String> linkList = new ArrayList<>();
            ArrayList<String> storageList = new ArrayList<>();
            ArrayList<String> mailList = new ArrayList<>();
            for (String mTmpAttachmentPath : mTmpAttachmentList) {
                titleList.add(BaseUtil.getTitleFromPath(mTmpAttachmentPath));
                String defaultUrl = "Local";
                if (serviceUser != null && !serviceUser.getId().equals("local_account")) {
                    defaultUrl = "url_placeholder";
                }
                linkList.add(defaultUrl);
            }
            // No user or the local account keeps the original file paths unchanged.
            if (serviceUser == null || serviceUser.getId().equals("local_account")) {
                pathList.addAll(mTmpAttachmentList);
            } else {
                for (String title : titleList) {
                    // The upload folder setting is re-read for every title; Gson returns null for
                    // a null or "null" string, which falls back to the default folder.
                    String uploadFolderConfig = SettingsHelper.Attachments.getUploadFolderPathForAccount(context, serviceUser.getId());
                    CloudStorageFileData uploadFolderCfd = Util.getGson().fromJson(uploadFolderConfig, CloudStorageFileData.class);
                    if (uploadFolderCfd == null) {
                        uploadFolderCfd = getDefaultUploadFolderCfd();
                    }
                    // The title is appended directly to the folder's "/"-joined viewable path.
                    String cloudUploadFileViewPath = uploadFolderCfd.getViewablePath("/");
                    pathList.add(cloudUploadFileViewPath.concat(title));
                }
            }

            for (int i = 0; i < mTmpAttachmentList.size(); i++) {
                // Each entry repeats the user's storage label, and the user's email or "Local"
                // when there is no user.
                storageList.add(AttachmentUserUtil.getDescriptionStorageTitleFromUser(serviceUser));
                mailList.add(serviceUser != null ? serviceUser.getEmail() : "Local");
            }

            Intent mData = new Intent();
            mData.putStringArrayListExtra("file_title", titleList);
            mData.putStringArrayListExtra("file_path", pathList);
            mData.putStringArrayListExtra("file_url", linkList);
            mData.putStringArrayListExtra("file_storage", storageList);
            mData.putStringArrayListExtra("file_mail", mailList);

            return mData;
        }

        return null;
    }

    /**
     * Null for a null path or for a file outside the provider's configured roots; the exception is
     * logged.
     */
    public static Uri getUriFromPath(Context context, String filepath) {
        if (filepath == null) {
            return null;
        }

        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, "com.welmerel.bizcal.fileprovider2", new File(filepath));
        } catch (IllegalArgumentException e) {
            LogUtil.logException(e);
            uri = null;
        }

        return uri;
    }

    // Check for Event and Task
    public static boolean hasIncompatibleAttachments(Context context, BaseItem baseItem) {
        if (baseItem instanceof Event) {
            ArrayList<Attachment> mAttachments = ((Event) baseItem).getAttachments(context);
            String mUploadUserJson = SettingsHelper.Attachments.getDefaultUploadUser(context);
            if (mUploadUserJson == null) {
                return false;
            }
            User mUploadServiceUser = Util.getGson().fromJson(mUploadUserJson, User.class);
            for (Attachment attachment : mAttachments) {
                if (!attachment.getCloudStorage().equals("Local")
                        && !AttachmentUserUtil.getDescriptionStorageTitleFromUser(mUploadServiceUser).equals(attachment.getCloudStorage())) {
                    return true;
                }
            }
        } else if (baseItem instanceof Task) {
            ArrayList<Attachment> mAttachments = ((Task) baseItem).getAttachments();
            String mUploadUserJson = SettingsHelper.Attachments.getDefaultUploadUser(context);
            if (mUploadUserJson == null) {
                return false;
            }
            for (Attachment attachment : mAttachments) {
                if (!attachment.getCloudStorage().equals("Local")
                        && !mUploadUserJson.contains(attachment.getCloudStorage())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null gives false, an empty list gives true, and any non-Drive attachment gives false.
     */
    public static boolean hasOnlyGoogleDriveAttachment(ArrayList<Attachment> attachments) {
        if (attachments == null) {
            return false;
        }

        for (Attachment attachment : attachments) {
            if (!attachment.getCloudStorage().equals("Google Drive")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Local attachments give false; otherwise it checks the app for the attachment's service, and
     * requireNonNull throws when no service matches.
     */
    public static boolean isCloudAppInstalled(Context context, Attachment attachment) {
        if (attachment.getCloudStorage().equals("Local")) {
            return false;
        }

        switch (Objects.requireNonNull(AttachmentUserUtil.getAttachmentUserServiceFromAttachment(attachment))) {
            case MICROSOFT_ONE_DRIVE:
                return isPackageInstalled("com.microsoft.skydrive", context.getPackageManager());
            case DROPBOX_FULL:
                return isPackageInstalled("com.dropbox.android", context.getPackageManager());
            case GOOGLE_DRIVE:
                return isPackageInstalled("com.google.android.apps.docs", context.getPackageManager());
            default:
                return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false; a null manager also gives false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        if (packageManager != null) {
            try {
                packageManager.getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the attachment's user among the view model's attachment users; only the local account
     * opens by path, all others by url. A null intent shows "file does not exist", and a file no
     * app can open shows a long snackbar with an action that searches the store for its extension.
     */
    public static void openAttachment(BaseAuthActivity activity, Attachment attachment) {
        User user = AttachmentUserUtil.getUserFromAttachment(activity.mUserServiceViewModel.getAttachmentUsers(), attachment);

        String link;
        if (user == null) {
            link = attachment.getUrl();
        } else if (user.getId().equals("local_account")) {
            link = attachment.getPath();
        } else {
            link = attachment.getUrl();
        }

        Intent openFileIntent = getOpenFileIntent(activity, link, user, attachment);
        if (openFileIntent != null) {
            boolean localAndroid = user != null && user.getId().equals("local_account");
            // Checks attachment.getPath() rather than link, so remote attachments are checked
            // through a cached file named by their title.
            if (canOpenFile(activity, attachment.getPath(), localAndroid)) {
                try {
                    activity.startActivity(openFileIntent);
                } catch (Exception e) {
                    // FileUriExposedException exists only from N, so the instanceof check runs
                    // only there; for local files it retries through the MediaStore image uri,
                    // else it shows an error.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && e instanceof FileUriExposedException && localAndroid) {
                        Intent openImageIntentFallback = getOpenImageIntentFallback(activity, new File(link));
                        if (openImageIntentFallback != null) {
                            activity.startActivity(openImageIntentFallback);
                        } else {
                            BaseUtil.showExtendedSnackbar(activity, activity.getString(R.string.error), Snackbar.LENGTH_SHORT);
                        }
                    } else {
                        LogUtil.logException(e);
                        BaseUtil.showExtendedSnackbar(activity, activity.getString(R.string.error), Snackbar.LENGTH_SHORT);
                    }
                }
            } else {
                Snackbar mSnackbar = BaseUtil.getExtendedSnackbar(activity, activity.getString(R.string.attachment_error_can_not_open_attachment, BaseUtil.getExtension(attachment.getTitle())), Snackbar.LENGTH_LONG);
                if (mSnackbar != null) {
                    // The action searches the store for the attachment's extension, for example
                    // "pdf".
                    mSnackbar.setAction(activity.getString(R.string.attachment_error_can_not_open_attachment_search_app), view -> {
                        BaseUtil.openPlayStoreWithQuery(activity, BaseUtil.getExtension(attachment.getTitle()));
                    });
                    mSnackbar.show();
                }
            }
        } else {
            BaseUtil.showExtendedSnackbar(activity,activity.getString(R.string.attachment_error_file_does_not_exists), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Local users get a storage built with no type and an empty token; others use their type and
     * the view model's token. GetAttachmentShareLinkTask then fetches a share link, which is
     * stored in cfd before getOpenFileIntent builds the intent; a failed fetch is only logged.
     * user must be non-null.
     */
    public static void openCfd(final BaseAuthActivity activity, final User user, final CloudStorageFileData cfd) {
        CloudStorage storage;
        if (user.getId().equals("local_account")) {
            storage = CloudStorage.Companion.service(null, "");
        } else {
            storage = CloudStorage.Companion.service(
                    user.getType(),
                    activity.mUserServiceViewModel.getAttachmentToken(user));
        }

        if (storage != null) {
            GetAttachmentShareLinkTask.OnAsyncTaskMethodsCalledListener onAsyncTaskMethodsCalledListener = new GetAttachmentShareLinkTask.OnAsyncTaskMethodsCalledListener() {
                @Override
                public void onPostExecuteCalled(String shareLink, Exception e) {
                    if (e == null) {
                        cfd.setShareLink(shareLink);
                        // No attachment is passed, so Drive links opened here carry no
                        // "accountName" from an attachment.
                        Intent openFileIntent = getOpenFileIntent(activity, cfd.getShareLink(), user, null);
                        if (openFileIntent != null) {
                            activity.startActivity(openFileIntent);
                        } else {
                            BaseUtil.showExtendedSnackbar(activity, activity.getString(R.string.attachment_error_file_does_not_exists), Snackbar.LENGTH_SHORT);
                        }
                    } else {
                        LogUtil.logE("BC2_AttachmentActivity", "Exception on creating share link for dropbox: " + e);
                    }
                }


                @Override
                public void onPreExecuteCalled(CloudStorage taskStorage) {
                    // Only Dropbox files without a share link show the "opening in" toast, named
                    // by getStorageTitleFromStorage.
                    if (storage instanceof DropboxStorageService && cfd.getShareLink() == null) {
                        Toast.makeText(activity,
                                activity.getString(R.string.attachment_file_picker_opening_in, BaseUtil.getStorageTitleFromStorage(activity, storage)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // A null storage skips the task and logs an error.
            GetAttachmentShareLinkTask.runTask(storage, cfd, onAsyncTaskMethodsCalledListener);
        } else {
            LogUtil.logE("BC2_AttachmentActivity", "Storage null on opening Dropbox file!");
        }
    }

    /**
     * Targets the AppGallery main activity explicitly; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it. A missing app is logged and shown as an error snackbar when context is an
     * Activity.
     */
    private static void openHuaweiAppGallery(Context context){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        ComponentName componentName = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(componentName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);
            if (context instanceof Activity) {
                showExtendedSnackbar(((Activity)context), context.getString(R.string.error), Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Starts the recorder store intent and retries once on ActivityNotFoundException; a second
     * failure shows an error snackbar when context is an Activity.
     */
    public static void openPlayStoreSite(Context context) {
        try {
            // Open "play audio recorder" link
            context.startActivity(BaseUtil.getAudioRecorderAppPlayStoreIntent());
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);

            try {
                context.startActivity(getAudioRecorderAppPlayStoreIntent());
            } catch (ActivityNotFoundException exception) {
                LogUtil.logException(exception);

                if (context instanceof Activity) {
                    showExtendedSnackbar(((Activity)context), context.getString(R.string.error), Snackbar.LENGTH_SHORT);
                }
            }
        }
    }

    public static void openPlayStoreWithQuery(Context context, String query) {
        if (StoreUtil.getActiveStore() == 7) {
            BaseUtil.openHuaweiAppGallery(context);
            return;
        }

        try {
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q="+query)
                    )
            );
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);

            try {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/search?q="+query)
                        )
                );
            } catch (ActivityNotFoundException exception) {
                LogUtil.logException(exception);

                if (context instanceof Activity) {
                    showExtendedSnackbar((Activity) context, context.getString(R.string.error), Snackbar.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Nothing is shown when the activity has no window, since getExtendedSnackbar returns null
     * then.
     */
    public static void showExtendedSnackbar(Activity activity, String msg, int length) {
        Snackbar mSnackbar = getExtendedSnackbar(activity, msg, length);
        if (mSnackbar != null) {
            mSnackbar.show();
        }
    }
}
