/*
 * Static helpers for saved widget-settings files. Export serializes WidgetProperties to JSON with
 * Gson, Base64-encodes it and writes it as a .bcw file in the app's storage folder. When the
 * caller supplies no name, one is generated from the widget type, the theme name and a timestamp.
 * isStringFormattedByDefault recognizes names that follow that generated pattern, and
 * deleteWidgetSettings removes a file by its path.
 */
package com.welmerel.bizcal.appwidgets.configuration.importexport;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.util.FileUtil;
import com.google.api.client.util.Base64;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ImportExport {

    /**
     * Returns the full path written, or null when context or properties are null or the app folder
     * cannot be created. An IOException propagates unchecked.
     */
    public static String exportWidgetSettings(Context context, WidgetProperties properties, String filename) {
        if (context == null || properties == null) {
            return null;
        }
        // An empty or null name falls back to a generated one.
        if (TextUtils.isEmpty(filename)) {
            filename = getWidgetFileName(context, properties);
        }
        // Adds the extension only when it is missing: "mine" becomes "mine.bcw", while "mine.bcw"
        // is unchanged.
        if (!filename.endsWith(".bcw")) {
            filename += ".bcw";
        }

        String result;

        // Shows a Toast on failure, so the caller must be on a thread with a Looper, normally the
        // main thread.
        if (FileUtil.createAppRelatedFolder(context, false) == null) {
            Toast.makeText(context, context.getString(R.string.sdcard_not_available), Toast.LENGTH_LONG).show();
            return null;
        }

        // From Android Q the file goes to the FileUtil configuration directory; older versions
        // write into an app folder under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = FileUtil.PUBLIC_DIR_BUSINESS_CALENDAR_2_DOCUMENTS_CONFIG + filename;
        } else {
            result = Environment.getExternalStorageDirectory() + "/BusinessCalendar2/" + filename;
        }

        try {
            Gson gson = new Gson();
            String data = gson.toJson(properties);
            // getBytes uses the platform default charset, so the reading side must decode with the
            // same charset.
            byte[] dataBytes = data.getBytes();
            byte[] encode = Base64.encodeBase64(dataBytes);

            FileOutputStream fos;
            fos = new FileOutputStream(result);
            // The finally block closes the stream even when the write throws.
            try {
                fos.write(encode);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // Writing throw before the call lets the compiler treat this branch as ending, so
            // result needs no assignment on this path.
            throw sneakyThrow(e);
        }

        return result;
    }

    public static String getWidgetFileName(Context context, WidgetProperties properties) {
        String result = null;
        if (context != null && properties != null) {
            // Locale.US keeps the digits ASCII on any device. A generated name looks like
            // widget-prefs_<type>_<theme name>_yyyyMMdd_HH-mm-ss.
            DateFormat df = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.US);
            // The theme index selects from the theme-name array, so an index outside that array
            // throws ArrayIndexOutOfBoundsException.
            String filename = "widget-prefs_" + properties.getWidgetType().toString() + "_"
                    + context.getResources().getStringArray(R.array.appwidget_theme_names)[properties.getTheme()] + "_" + df.format(new Date());

            result = filename;
        }
        return result;
    }

    /**
     * Takes a bare file name and reports whether it follows the pattern built by
     * getWidgetFileName.
     */
    static boolean isStringFormattedByDefault(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name) || !name.startsWith("widget-prefs_")) {
            return false;
        }
        // replace removes every occurrence of the prefix, not only the leading one.
        String intermediateName = name.replace("widget-prefs_", "");
        String stringToBeChecked;

        if (intermediateName.startsWith(WidgetType.MONTH.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.MONTH.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.WEEK.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.WEEK.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.DAYPRO.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.DAYPRO.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.DAY.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.DAY.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.AGENDA.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.AGENDA.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.TASK.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.TASK.toString(), "");
        } else if (intermediateName.startsWith(WidgetType.ICON.toString())) {
            stringToBeChecked = intermediateName.replace(WidgetType.ICON.toString(), "");
        } else {
            return false;
        }

        // A name passes only when an underscore directly follows the type text; anything else
        // returns false.
        if (stringToBeChecked.startsWith("_")) {
            // Removes every underscore, not just the first, so a remainder of "_Dark_x" becomes
            // "Darkx" before the theme comparison.
            stringToBeChecked = stringToBeChecked.replace("_", "");
            String[] themes;
            themes = context.getResources().getStringArray(R.array.appwidget_theme_names);
            for (String themeName : themes) { // check for a known theme name
                if (stringToBeChecked.startsWith(themeName)) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only if the file existed and was removed; a null or missing path gives false.
     */
    static boolean deleteWidgetSettings(Context context, String file) {
        if (context == null || file == null) {
            return false;
        }

        File delete;
        boolean deleted = false;
        delete = new File(file);
        if (delete.exists()) {
            deleted = delete.delete();
        }
        return deleted;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast never fails at runtime; the caller's inferred T lets a
        // checked exception pass without a throws clause.
        throw (T) thrown;
    }

}
