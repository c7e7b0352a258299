package com.welmerel.bizcal.appwidgets.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Hands the big drawn widget images (month and week grids) to the launcher as content URIs.
 * A bitmap put straight into RemoteViews counts against the widget update's size limit, an image
 * URI does not. Files live in the cache folder "widget_images". This class is the app's one file
 * provider (authority "com.welmerel.bizcal.fileprovider2", paths in res/xml/widget_file_paths.xml),
 * which also serves the attachments, exports and reminder sounds shared through
 * androidx FileProvider.getUriForFile with that authority.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    public static final String AUTHORITY = "com.welmerel.bizcal.fileprovider2";
    static final String IMAGE_FOLDER = "widget_images";

    /** Receives the saved image's URI, or null when it could not be saved or shared. */
    public interface OnWidgetImageSavedListener {
        void onWidgetImageSaved(@Nullable Uri uri);
    }

    /**
     * Writes the bitmap as PNG and calls back (on the calling thread) with its content URI, which
     * the launcher may read. Each save uses a new file name and removes the widget's older image
     * of the same type: an ImageView does not reload a URI it already shows.
     */
    public static void saveWidgetImage(Context context, Bitmap bitmap, WidgetType widgetType, int appWidgetId,
                                       OnWidgetImageSavedListener listener) {
        Uri uri = null;
        if (context != null && bitmap != null && widgetType != null) {
            try {
                File folder = new File(context.getCacheDir(), IMAGE_FOLDER);
                if (!folder.exists() && !folder.mkdirs()) {
                    throw new IOException("cannot create " + folder);
                }
                String prefix = widgetType.name().toLowerCase(java.util.Locale.US) + "_" + appWidgetId + "_";
                File file = new File(folder, prefix + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("cannot write " + file);
                    }
                }
                deleteOlderImages(folder, prefix, file);

                uri = getUriForFile(context, AUTHORITY, file);
                grantToWidgetHosts(context, uri);
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                LogUtil.logException(e);
                uri = null;
            }
        }
        if (listener != null) {
            listener.onWidgetImageSaved(uri);
        }
    }

    private static void deleteOlderImages(File folder, String prefix, File keep) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(prefix) && !f.equals(keep)) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /** The widget host is the home screen app; read access goes to each home app found. */
    private static void grantToWidgetHosts(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : homes) {
            if (info.activityInfo != null) {
                String pkg = info.activityInfo.packageName;
                if (!pkg.equals(context.getPackageName())) {
                    context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
    }
}
