package com.welmerel.bizcal.misc;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportSettings;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings export data handed over as JSON (the same JSON as {@link ImportExportSettings}, whose
 * import does the work). It keeps the JSON as read and parses it when imported.
 */
@JsonAdapter(ImportExport.JsonAdapterImpl.class)
public class ImportExport {

    private final JsonElement mJson;

    ImportExport(JsonElement json) {
        mJson = json;
    }

    /** Imports the chosen categories; returns the calendars to save (see saveCalendars). */
    public static ArrayList<CalendarModel> importSettings(Context context, ImportExport data, int[] categories) {
        if (data == null || data.mJson == null || data.mJson.isJsonNull()) {
            return new ArrayList<>();
        }
        ImportExportSettings settings = new Gson().fromJson(data.mJson, ImportExportSettings.class);
        ArrayList<CalendarModel> calendars = ImportExportSettings.importSettings(context, settings, categories);
        return calendars != null ? calendars : new ArrayList<>();
    }

    public static void saveCalendars(Context context, ArrayList<CalendarModel> calendars) {
        if (calendars != null) {
            ImportExportSettings.saveCalendars(context, calendars);
        }
    }

    /** Reads and writes the JSON unchanged. */
    static final class JsonAdapterImpl extends TypeAdapter<ImportExport> {
        @Override
        public void write(JsonWriter out, ImportExport value) throws IOException {
            if (value == null || value.mJson == null) {
                out.nullValue();
            } else {
                Streams.write(value.mJson, out);
            }
        }

        @Override
        public ImportExport read(JsonReader in) throws IOException {
            return new ImportExport(Streams.parse(in));
        }
    }
}
