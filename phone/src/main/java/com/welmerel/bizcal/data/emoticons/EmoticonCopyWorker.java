/*
 * Copies the emoticon images bundled as drawables into local storage in a background WorkManager
 * job, and records the outcome in setup settings. enqueueWork decides whether a copy is needed.
 * doWork runs copyEmoticonsDrawablesToStorage and then always marks emoticons as downloaded, but
 * sets load-from-storage only when the copy succeeded. runAgain reads those two flags, so after a
 * failed copy the next enqueueWork call schedules it again.
 */
package com.welmerel.bizcal.data.emoticons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.EmoticonsUtil;
import com.welmerel.bizcal.util.FlurryUtil;
import com.welmerel.bizcal.util.Util;

import java.io.IOException;

public class EmoticonCopyWorker extends Worker {

    public EmoticonCopyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueWork(Context context) {
        // Enqueues only when nothing was copied yet or the last copy failed, no download is
        // running, and emoticons are turned on.
        if ((!SettingsHelper.Setup.getEmoticonsDownloaded(context) || runAgain(context))
                && !EmoticonDownloadWorker.downloadInProgress(context)
                && Settings.UiEmoticons.getEmoticonsEnabled(context)) {

            OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                    .Builder(EmoticonCopyWorker.class)
                    .addTag("BC2_EmoticonCopyWorker").build();
            // KEEP with a unique name ignores this request while an earlier copy is still pending
            // or running.
            WorkManager.getInstance(context).enqueueUniqueWork(
                    EmoticonCopyWorker.class.getName(), ExistingWorkPolicy.KEEP, workRequest);
        }
    }

    private static boolean runAgain(Context context) {
        return SettingsHelper.Setup.getEmoticonsDownloaded(context)
                && !SettingsHelper.Setup.getEmoticonsLoadFromStorage(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Exception exception = copyEmoticonsDrawablesToStorage(context);
        SettingsHelper.Setup.setEmoticonsDownloaded(context, true);
        SettingsHelper.Setup.setEmoticonsLoadFromStorage(context, exception == null);
        if (exception != null) {
            FlurryUtil.sendEvent("Emoticons", "Emoticons Storage",
                    "Copy failed: " + exception.getMessage());
        } else {
            FlurryUtil.sendEvent("Emoticons", "Emoticons Storage", "Copy successful");
        }
        // Success is returned even after a failure, so WorkManager does not retry; the cleared
        // load-from-storage flag makes runAgain true instead.
        return Result.success();
    }

    @Nullable
    public static Exception copyEmoticonsDrawablesToStorage(Context context) {
        // Tries names category+1, category+2 and so on, and moves to the next category at the
        // first missing number. For example, a category holding images 1 and 2 finds 3 missing and
        // restarts at 1 in the next category.
        String currentEmoticonCategory = EmoticonDownloadWorker.getNextEmoticonCategory(null);
        int i = 1;
        boolean saved;

        do {
            saved = false;
            if (currentEmoticonCategory.equals("emoticon_end_of_categories")) {
                break;
            } else {
                String currentEmoticon = currentEmoticonCategory + i;
                Drawable drawable = EmoticonsUtil.getEmoticonDrawableFromDrawables(context, currentEmoticon);
                if (drawable != null) {
                    Bitmap bitmap = Util.drawableToBitmap(drawable, 0f);
                    try {
                        EmoticonsUtil.saveEmoticonToLocalStorage(context, bitmap, currentEmoticon);
                        saved = true;
                    } catch (IOException e) {
                        // Images saved before the failing one stay in storage.
                        return e;
                    }
                }
                if (!saved) {
                    currentEmoticonCategory = EmoticonDownloadWorker.getNextEmoticonCategory(currentEmoticonCategory);
                    i = 1;
                    // Setting saved here keeps the loop going, so it ends only at the end marker
                    // or on an IOException.
                    saved = true;
                } else {
                    i++;
                }
            }

        } while (saved);
        return null;
    }
}
