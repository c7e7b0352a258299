/*
 * Downloads emoticon images as zip archives in the background through WorkManager and unpacks them
 * into an "Emoticons" folder under the app's files directory. enqueueWork schedules the job only
 * if emoticons are enabled and the last update is old enough, and it queues a single unique job
 * that needs a network connection. doWork fetches the basic archive until it has succeeded once,
 * then tries the extra archive. downloadZip holds a whole archive in memory, writes it to disk and
 * passes it to unzip, which extracts missing entries and deletes the archive. The downloaded flag
 * and the last-update stamp in setup settings link the scheduling check to the worker.
 */
package com.welmerel.bizcal.data.emoticons;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoticonDownloadWorker extends Worker {

    public static void enqueueWork(Context context) {
        // Nothing is queued while emoticons are turned off, so no download ever runs for users who
        // disabled them.
        if (!Settings.UiEmoticons.getEmoticonsEnabled(context)) {
            return;
        }

        // The window is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds the int range,
        // hence the long literal. A failed basic download clears the downloaded flag, so the next
        // call queues again regardless of the time.
        if (SettingsHelper.Setup.getEmoticonsDownloaded(context) && System.currentTimeMillis() - SettingsHelper.Setup.getEmoticonsLastUpdate(context) <= 30L * 24 * 60 * 60 * 1000) {
            // emoticons were downloaded within the last 30 days
            return;
        }

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EmoticonDownloadWorker.class)
                .setConstraints(getConstraints())
                .addTag("BC2_EmoticonWorker")
                .build();
        // With the unique name and KEEP, a call made while an earlier request is still pending or
        // running drops the new request instead of starting a second download.
        WorkManager.getInstance(context).enqueueUniqueWork(EmoticonDownloadWorker.class.getName(), ExistingWorkPolicy.KEEP, request);
    }

    /** The categories in the order of the picker's pages; the copy walks them up to the end marker. */
    private static final String[] CATEGORIES = {"emoticon_vehicle_", "emoticon_work_", "emoticon_family_", "emoticon_food_",
            "emoticon_sport_", "emoticon_smiley_", "emoticon_symbol_j_", "emoticon_symbol_", "emoticon_end_of_categories"};

    /** The category after the given one (the first one for null); "emoticon_end_of_categories" after the last. */
    public static String getNextEmoticonCategory(String category) {
        // indexOf returns -1 for unknown names, so they yield the first entry, like null. For
        // example, "emoticon_symbol_" at index 7 gives the end marker at 8, and the end marker
        // itself gives min(9, 8) = 8 again.
        int index = category == null ? -1 : Arrays.asList(CATEGORIES).indexOf(category);
        return CATEGORIES[Math.min(index + 1, CATEGORIES.length - 1)];
    }

    /** True while the download is enqueued or running (EmoticonCopyWorker waits for it). */
    public static boolean downloadInProgress(Context context) {
        try {
            // get() blocks the calling thread until WorkManager returns the list; an empty list,
            // meaning nothing was ever queued, and any failure both end in false.
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(EmoticonDownloadWorker.class.getName()).get()) {
                if (!info.getState().isFinished()) {
                    return true;
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            LogUtil.logException(e);
        }
        return false;
    }

    private static Constraints getConstraints() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }

    public EmoticonDownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        boolean success;
        // Once the basic set has succeeded it is never fetched again; only the extra archive is
        // tried on later runs.
        if (SettingsHelper.Setup.getEmoticonsDownloaded(context)) {
            // we already have the basic emoticons
            success = true;
        } else {
            // download the basic emoticons
            success = downloadZip(context, "emoticons_basic.zip");
        }
        // Storing the outcome either way means a failure resets both flags, so enqueueWork
        // schedules again on its next call.
        SettingsHelper.Setup.setEmoticonsDownloaded(context, success);
        SettingsHelper.Setup.setEmoticonsLoadFromStorage(context, success);

        if (success) {
            // the result of the extra emoticons download is not used
            downloadZip(context, "emoticons_extra.zip");
        }

        // The stamp is written after both downloads, so the next run compares the extra archive's
        // modification time against the end of this run.
        SettingsHelper.Setup.setEmoticonsLastUpdate(context, System.currentTimeMillis());
        LogUtil.log("Emoticon", EmoticonDownloadWorker.class.getSimpleName() + " | Was the download of all Emoticons successful: " + SettingsHelper.Setup.getEmoticonsLoadFromStorage(context));

        // The job reports success even when downloads fail; new attempts come from enqueueWork,
        // not from WorkManager's retry policy.
        return Result.success();
    }

    private boolean downloadZip(Context context, String filename) {
        LogUtil.log("Emoticons", filename + " start download at: " + System.currentTimeMillis());
        URL url;
        try {
            // The base location can be overridden through the bizcal.emoticons.url system
            // property; the file name is appended directly, so the base must end with a slash.
            url = new URL(System.getProperty("bizcal.emoticons.url", "https://downloads.example/files/emoticons/") + filename);

            // Open a connection to that URL.
            URLConnection ucon = url.openConnection();
            if (filename.equals("emoticons_extra.zip")) {
                long lastModified = ucon.getLastModified();
                LogUtil.log("Emoticons", filename + " modified at: " + lastModified);
                // getLastModified returns 0 when the server sends no Last-Modified header. That
                // lies before any positive stored stamp, so such a response counts as nothing to
                // download.
                if (lastModified < SettingsHelper.Setup.getEmoticonsLastUpdate(context)) {
                    // the zip was last changed before the emoticons were last downloaded: no download needed
                    return true;
                }
            }
            int lengthOfFile = ucon.getContentLength();

            // Define an InputStream to read from the URL.
            DataInputStream dis = new DataInputStream(url.openStream());
            byte[] buffer;
            try {
                // A known length sizes the array exactly, and readFully throws EOFException if the
                // stream ends early, which the outer catch turns into false. A value of -1 means
                // the server sent no length.
                if (lengthOfFile >= 0) {
                    buffer = new byte[lengthOfFile];

                    // read bytes
                    dis.readFully(buffer);
                } else {
                    // the length is unknown: read bytes until the end of the stream
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = dis.read(chunk)) != -1) {
                        bos.write(chunk, 0, read);
                    }
                    buffer = bos.toByteArray();
                }
            } finally {
                // close streams
                dis.close();
            }
            LogUtil.log("Emoticons", filename + ": end download at: " + System.currentTimeMillis());

            // Create a new file output stream
            File directory = new File(context.getFilesDir().getPath() + "/Emoticons/");
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return false;
                }
            }

            File file = new File(directory, filename);
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            try {
                dos.write(buffer);
                dos.flush();
            } finally {
                dos.close();
            }

            return unzip(context, file);
        } catch (IOException e) {
            LogUtil.logException(e);
        }

        return false;
    }

    public boolean unzip(Context context, File file) {
        LogUtil.log("Emoticons", file.getName() + ": start unzip at: " + System.currentTimeMillis());
        boolean success = true;
        try (FileInputStream fis = new FileInputStream(file);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                // strip the file ending from the file name
                String name = ze.getName().substring(0, ze.getName().indexOf("."));

                // Files already on disk are kept, so a newer archive never replaces an existing
                // emoticon of the same name; getNextEntry moves past the unread data of a skipped
                // entry.
                if (emoticonExists(context, name)) {
                    // skip emoticons that are already stored
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(context.getFilesDir().getPath() + "/Emoticons/" + name);
                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                try {
                    byte[] buffer = new byte[8192];
                    int read = 0;
                    while ((read = zis.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }

                    zis.closeEntry();
                } finally {
                    bufout.close();
                    fout.close();
                }
            }

        } catch (Exception e) {
            LogUtil.logException(e);
            success = false;
        }
        LogUtil.log("Emoticons", file.getName() + ": end unzip at: " + System.currentTimeMillis());

        // Delete the .zip file
        file.delete();

        return success;
    }

    private boolean emoticonExists(Context context, String name) {
        File directory = new File(context.getFilesDir().getPath() + "/Emoticons/");
        // Checking an entry also creates the folder if needed. If the folder cannot be created,
        // the entry counts as missing and the write that follows fails inside unzip's catch.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return new File(directory, name).exists();
    }
}
