/*
 * A list adapter for a dialog that shows saved widget settings files as selectable rows, each with
 * a color swatch, a title, a date and time, a radio button and a delete button. Each file is read
 * from disk, Base64-decoded and parsed as JSON into WidgetProperties, then wrapped in a
 * WidgetPropertiesFile. addItem keeps the list newest first. The single selection is kept as an
 * index in mSelectedPosition, which addItem and removeItem shift so that it stays on the same
 * entry. The delete button does not remove anything itself: it opens a confirmation dialog whose
 * result goes to the fragment's deleteSettingsFile.
 */
package com.welmerel.bizcal.appwidgets.configuration.importexport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageButton;
import com.google.api.client.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImportFileBaseAdapter extends BaseAdapter {

    private final ArrayList mItems;
    /**
     * Index of the checked row, or -1 when no row is checked; getCurrentProperties returns null in
     * that state.
     */
    private int mSelectedPosition = -1;
    private final ImportExportDialog mFragment;
    private final BaseActivity mActivity;


    public ImportFileBaseAdapter(BaseActivity activity, ImportExportDialog fragment) {
        mActivity = activity;
        mFragment = fragment;
        mItems = new ArrayList();
    }

    /**
     * Entries whose file is missing, unreadable or unparsable are dropped, so the list can be
     * shorter than items. Entries are appended in the given order, not sorted.
     */
    public ImportFileBaseAdapter(BaseActivity activity, ImportExportDialog fragment, ArrayList items) {
        mActivity = activity;
        mFragment = fragment;
        mItems = new ArrayList();

        if (items != null) {
            for (WidgetPropertiesFile item : (ArrayList<WidgetPropertiesFile>) items) {
                WidgetPropertiesFile widgetPropertiesFile;

                try {
                    widgetPropertiesFile = loadFile(item.getPath());
                } catch (IOException ex) {
                    LogUtil.logException(ex);
                    widgetPropertiesFile = null;
                }

                if (widgetPropertiesFile != null)
                    mItems.add(widgetPropertiesFile);
            }
        }
    }

    /**
     * Returns the row index of the new entry, or -1 when a loaded entry already has the same file
     * name or the file cannot be loaded. It does not call notifyDataSetChanged.
     */
    public int addItem(File file) {

        if (file != null) {
            for (WidgetPropertiesFile wprop : (ArrayList<WidgetPropertiesFile>) mItems) {

                String[] splitPath = wprop.getPath().split("/");

                // Duplicates are matched on the last path segment only, so the same name in
                // another folder also counts as already present.
                if (splitPath[splitPath.length - 1].equals(file.getName()))
                    return -1;
            }
        }

        WidgetPropertiesFile widgetPropertiesFile;
        try {
            widgetPropertiesFile = loadFile(file.getPath());
        } catch (IOException e) {
            LogUtil.logException(e);
            widgetPropertiesFile = null;
        }

        int newPosition = -1;

        if (widgetPropertiesFile != null) {

            // Items are ordered newest first; insert before the first older one
            for (int i = 0; i < mItems.size(); i++) {

                // An existing item compares below the new one when it is older. Example: with
                // lastMod values 30, 20, 10, a new file at 25 skips 30 and is inserted at index 1,
                // giving 30, 25, 20, 10. A file with an equal timestamp goes after the existing
                // one.
                if (((WidgetPropertiesFile) mItems.get(i)).compareTo(widgetPropertiesFile) < 0) {
                    newPosition = i;
                    mItems.add(newPosition, widgetPropertiesFile);
                    break;
                }
            }

            if (newPosition == -1) {
                mItems.add(widgetPropertiesFile);
                newPosition = mItems.size() - 1;
            }
        }

        // Keeps the selection on the same entry. Example: with row 1 selected and a new row
        // inserted at 1, the selection moves to 2.
        if (newPosition != -1 && mSelectedPosition != -1 && mSelectedPosition >= newPosition)
            mSelectedPosition++;

        return newPosition;
    }

    /**
     * Clears the selection when the selected row is removed. Rows above the removed one move down,
     * so a selection at 3 becomes 2 after removing row 1.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        if (position == mSelectedPosition)
            mSelectedPosition = -1;
        else if (position < mSelectedPosition)
            mSelectedPosition--;
        notifyDataSetChanged();
    }

    // Settings files contain Base64 encoded JSON of the widget properties
    private WidgetPropertiesFile loadFile(String path) throws IOException {

        if (path != null) {

            File file = new File(path);

            if (file.exists()) {
                // The whole file is read into one buffer sized from its length on disk.
                int length = (int) file.length();
                byte[] bytes = new byte[length];

                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(bytes);
                in.close();

                String jsonString = new String(Base64.decodeBase64(bytes));
                WidgetProperties widgetProperties = Util.getSimpleGson().fromJson(jsonString, WidgetProperties.class);

                if (widgetProperties != null) {
                    String fileName = file.getName();
                    String title;

                    // Files whose names match the default naming pattern get a title built from
                    // the widget type and theme name. getTheme() is used as an index into the
                    // theme names array. Other files show their own name instead.
                    if (ImportExport.isStringFormattedByDefault(mFragment.getActivity(), fileName))
                        title = widgetProperties.getWidgetType().toString() + " - \"" + mFragment.getResources().getStringArray(R.array.appwidget_theme_names)[widgetProperties.getTheme()] + "\"";
                    else {
                        // replace removes every occurrence of ".bcw" in the name, not only the
                        // suffix.
                        if (fileName.endsWith(".bcw"))
                            fileName = fileName.replace(".bcw", "");

                        title = widgetProperties.getWidgetType().toString() + " - \"" + fileName + "\"";
                    }

                    return new WidgetPropertiesFile(widgetProperties, title, file.getAbsolutePath(), file.lastModified(), widgetProperties.getColorBackground());
                }
            }
        }
        return null;
    }

    public ArrayList getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mItems != null) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever rows are inserted or removed above it.
        return position;
    }

    public WidgetProperties getCurrentProperties() {

        if (mItems != null && mSelectedPosition >= 0)
            return ((WidgetPropertiesFile) mItems.get(mSelectedPosition)).getWidgetProperties();

        return null;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public String getFileName(int position) {
        return ((WidgetPropertiesFile) mItems.get(position)).getTitle();
    }

    /**
     * Reuses recycled rows through the ViewHolder stored in the view tag, which avoids repeated
     * findViewById calls.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null) {

            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.adapter_widget_import_item, parent, false);

            holder = new ViewHolder();
            holder.color = (ImageView) convertView.findViewById(R.id.dialog_list_color);
            holder.fileName = (TextView) convertView.findViewById(R.id.dialog_list_primary);
            holder.fileTimeStamp = (TextView) convertView.findViewById(R.id.dialog_list_secondary);
            holder.buttonDelete = (IconImageButton) convertView.findViewById(R.id.dialog_list_delete);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.dialog_list_radio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WidgetPropertiesFile item = (WidgetPropertiesFile) mItems.get(position);

        holder.color.setBackgroundColor(item.getColor());
        holder.fileName.setText(item.getTitle());

        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(mFragment.getActivity());
        // Shows the date from DateUtils followed by a space and the time in the device's time
        // format.
        holder.fileTimeStamp.setText(item.getLastModifiedAsString(mFragment.getActivity()).concat(" ").concat(dateFormat.format(new Date(item.getLastMod()))));
        holder.radioButton.setChecked(position == mSelectedPosition);

        // The listener is set again on every bind, so a recycled row always refers to its current
        // item. The path and position are taken at bind time and passed in the bundle for
        // deleteSettingsFile to read.
        holder.buttonDelete.setOnClickListener(v -> {

            final Bundle bundle = new Bundle();
            bundle.putString("key_delete_widget_settings_filepath", item.getPath());
            bundle.putInt("key_delete_widget_settings_position", position);

            MessageDialogFragment.showDialog(mActivity, mFragment, "TAG:message.dialog.fragment.delete.settings.file", R.string.cancel, R.string.ok, mFragment::deleteSettingsFile, null, mFragment.getString(R.string.delete), mFragment.getString(R.string.file_delete_confirm), bundle);
        });

        return convertView;
    }

    private static class ViewHolder {
        public ImageView color;
        public TextView fileName;
        public TextView fileTimeStamp;
        public IconImageButton buttonDelete;
        public RadioButton radioButton;
    }
}
