/*
 * Lists .bc2b files and checks a chosen file by fully parsing it. An import then parses the file
 * again, collects the distinct birthday-type indices it uses and opens the progress dialog with an
 * import bundle. readBirthdays serves both steps, and any read, decode or parse failure, or an
 * incomplete entry, ends in the same wrong-file toast.
 */
package com.welmerel.bizcal.ui.settings.importexport.birthdays;

import android.os.Bundle;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.ImportExportProgressDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.BaseImportFragment;
import com.welmerel.bizcal.ui.settings.importexport.FileBaseAdapter;
import com.welmerel.bizcal.util.LogUtil;
import android.util.Base64;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Imports birthdays from a .bc2b file (ImportExportActivity mode 7), as ImportExportBirthdaysTask
 * writes them: the birthdays as Gson JSON, Base64 encoded. A file that does not read so is
 * refused. All birthday types of the file are imported; the task does the work in
 * ImportExportProgressDialogFragment.
 */
public class ImportBirthdaysFragment extends BaseImportFragment {

    @Override
    protected int getHeadline() {
        return R.string.import_birthdays;
    }

    @Override
    protected String[] searchFileExtensions() {
        return new String[]{".bc2b"};
    }

    @Override
    protected boolean shouldShowFile(String path) {
        // Locale.ROOT lowercasing keeps the match independent of the device language, so
        // "Party.BC2B" is also shown. A null path is hidden.
        return path != null && path.toLowerCase(java.util.Locale.ROOT).endsWith(".bc2b");
    }

    @Override
    protected boolean fileSelected(String path) {
        // Returns false after the toast. True comes only when the file yields at least one
        // complete birthday.
        if (readBirthdays(path) == null) {
            Toast.makeText(mActivity, getString(R.string.import_wrong_file_birthdays), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void importData(FileBaseAdapter adapter) {
        // The file is read again instead of reusing the check, so a file changed or removed after
        // selection leads to the toast.
        ArrayList<Birthday> birthdays = readBirthdays(adapter.getFilePath(adapter.getSelectedPosition()));
        if (birthdays == null) {
            Toast.makeText(mActivity, getString(R.string.import_wrong_file_birthdays), Toast.LENGTH_LONG).show();
            return;
        }
        // The set drops duplicates but keeps first-seen order. For example, types 3, 1, 3 give [3,
        // 1]. Birthdays without a type add no id.
        Set<Integer> types = new LinkedHashSet<>();
        for (Birthday birthday : birthdays) {
            if (birthday.getType() != null) {
                types.add(birthday.getType().getIndex());
            }
        }
        Bundle bundle = ImportExportBirthdaysTask.createImportBundle(new ArrayList<>(types), birthdays, false);
        DialogActivity.open(this, 2342, ImportExportProgressDialogFragment.class, bundle);
    }

    /** The birthdays of a .bc2b file, or null when it is none. */
    static ArrayList<Birthday> readBirthdays(String path) {
        // A null path counts as an unreadable file.
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file length. readFully throws EOFException, an
            // IOException, when fewer bytes arrive.
            byte[] data = new byte[(int) file.length()];
            input.readFully(data);
            // Invalid Base64 throws IllegalArgumentException, which is caught below. The bytes are
            // decoded with the platform default charset.
            String json = new String(Base64.decode(data, Base64.DEFAULT));
            // The anonymous TypeToken carries the generic element type, so the entries come back
            // as Birthday objects.
            ArrayList<Birthday> birthdays = new Gson().fromJson(json, new TypeToken<ArrayList<Birthday>>() {
            }.getType());
            // JSON null or an empty array counts as no birthdays, so such a file is refused.
            if (birthdays == null || birthdays.isEmpty()) {
                return null;
            }
            for (Birthday birthday : birthdays) {
                // A single incomplete entry rejects the whole file rather than being skipped.
                if (birthday == null || birthday.name == null || birthday.date == null) {
                    return null;
                }
            }
            return birthdays;
        } catch (IOException | JsonParseException | IllegalArgumentException | IllegalStateException e) {
            // Failures are logged and then reported as null, the same as an invalid file.
            LogUtil.logException(e);
            return null;
        }
    }
}
