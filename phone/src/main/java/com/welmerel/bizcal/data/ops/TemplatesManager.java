package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.Template;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Reads and writes the templates of the tasks provider (TasksContract.Templates), on the calling
 * thread.
 */
public class TemplatesManager {

    private final Context mContext;

    public TemplatesManager(Context context) {
        mContext = context;
    }

    /** All templates, most used first, then by name; empty when none can be read. */
    public ArrayList<Template> getTemplates() {
        ArrayList<Template> templates = new ArrayList<>();
        if (mContext == null) {
            return templates;
        }
        try (Cursor c = mContext.getContentResolver().query(TasksContract.Templates.CONTENT_URI, null, null, null,
                "count DESC, template_name COLLATE NOCASE ASC")) {
            if (c != null) {
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    templates.add(new Template().fromCursor(c));
                }
            }
        }
        return templates;
    }

    /** Stores a new template (one without id gets one) or updates the stored one. */
    public void addOrEditTemplate(Template template) {
        if (mContext == null || template == null) {
            return;
        }
        if (template.getTemplateId() != null) {
            Uri uri = TasksContract.Templates.CONTENT_URI.buildUpon().appendPath(template.getTemplateId()).build();
            if (mContext.getContentResolver().update(uri, template.toValues(), null, null) > 0) {
                return;
            }
        } else {
            template.setTemplateId(UUID.randomUUID().toString());
        }
        mContext.getContentResolver().insert(TasksContract.Templates.CONTENT_URI, template.toValues());
    }

    public void deleteTemplate(Template template) {
        if (mContext == null || template == null || template.getTemplateId() == null) {
            return;
        }
        Uri uri = TasksContract.Templates.CONTENT_URI.buildUpon().appendPath(template.getTemplateId()).build();
        mContext.getContentResolver().delete(uri, null, null);
    }

    /** Inserts all templates as new ones (each gets a new id). */
    public void bulkInsert(Template[] templates) {
        if (mContext == null || templates == null || templates.length == 0) {
            return;
        }
        ContentValues[] values = new ContentValues[templates.length];
        for (int i = 0; i < templates.length; i++) {
            templates[i].setTemplateId(UUID.randomUUID().toString());
            values[i] = templates[i].toValues();
        }
        mContext.getContentResolver().bulkInsert(TasksContract.Templates.CONTENT_URI, values);
    }
}
