package com.welmerel.bizcal.util.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.configuration.importexport.ImportExportDialog;
import com.welmerel.bizcal.data.model.attachments.Attachment;
import com.welmerel.bizcal.ui.settings.importexport.ImportCalendarsFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportSettingsFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportTasksFragment;
import com.welmerel.bizcal.ui.settings.importexport.birthdays.ImportBirthdaysFragment;
import com.welmerel.bizcal.util.FileUtil;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Files picked with the storage access framework (the system file picker): the picker intents of
 * the import screens and of local attachments, the check of a picked file's type, a local copy of
 * it and opening a picked attachment.
 */
public final class SAFUtil {

    private SAFUtil() {
    }

    /**
     * The picker's type filter for an import screen. The backup files have extensions of their
     * own (no mime type), so every type is offered and {@link #getSafPickedFileWarningText} checks
     * the picked name.
     */
    public static String getPickImportFileFromSafIntentType(Object importer) {
        return "*/*";
    }

    /** Opens the system picker for one file of the type. */
    public static Intent getImportFilesSAFIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * Opens the picker again for a local attachment whose access was lost: the type of its title,
     * starting at its old location when known.
     */
    public static Intent getImportFilesSAFIntent(String attachmentTitle, Uri initialUri) {
        String mime = attachmentTitle == null ? null : BaseUtil.getMimeType(attachmentTitle);
        Intent intent = getImportFilesSAFIntent(mime);
        if (initialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        return intent;
    }

    /** The extensions an import screen takes (lower case, with the dot), or null for any. */
    private static String[] getExtensions(Object importer) {
        if (importer instanceof ImportExportDialog) {
            return new String[]{".bcw"};
        } else if (importer instanceof ImportCalendarsFragment) {
            return new String[]{".ics", ".icalendar", ".ical", ".icl"};
        } else if (importer instanceof ImportSettingsFragment) {
            return new String[]{".bc2", ".bcs"};
        } else if (importer instanceof ImportTasksFragment) {
            return new String[]{".bc2t"};
        } else if (importer instanceof ImportBirthdaysFragment) {
            return new String[]{".bc2b"};
        }
        return null;
    }

    /**
     * Null when the picked file name fits the import screen, else the text telling which type to
     * pick.
     */
    public static String getSafPickedFileWarningText(Context context, Object importer, String filename) {
        String[] extensions = getExtensions(importer);
        if (extensions == null) {
            return null;
        }
        String name = filename == null ? "" : filename.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return null;
            }
        }
        return context.getString(R.string.base_import_pick_file_from_saf_error_wrong_filetype, TextUtils.join(" / ", extensions));
    }

    /**
     * Copies the picked document into the app's cache folder (into the given folder when one is
     * named) under its own name.
     *
     * @return the copy, or null when it can not be read
     */
    public static File copySAFPickedFile(Context context, Uri uri, File folder) {
        if (context == null || uri == null) {
            return null;
        }
        String name = FileUtil.getFileNameFromUri(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = "picked_" + System.currentTimeMillis();
        }
        File dir = folder != null ? folder : new File(context.getCacheDir(), "saf");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException | SecurityException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Opens a local attachment picked with the file picker in an app for its type.
     *
     * @throws SecurityException when the app has lost its access to the document
     */
    public static void openSAFAttachment(Activity activity, Attachment attachment) {
        Uri uri = Uri.parse(attachment.getPath());
        // fails with a SecurityException when the grant is gone
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new SecurityException("no access to " + uri);
            }
        } catch (IOException e) {
            throw new SecurityException("no access to " + uri, e);
        }
        String mime = activity.getContentResolver().getType(uri);
        if (mime == null) {
            mime = BaseUtil.getMimeType(attachment.getTitle());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, attachment.getTitle()));
        } catch (ActivityNotFoundException e) {
            LogUtil.logException(e);
            BaseUtil.showExtendedSnackbar(activity, activity.getString(R.string.attachment_error_file_does_not_exists), com.google.android.material.snackbar.Snackbar.LENGTH_SHORT);
        }
    }
}
