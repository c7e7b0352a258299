/*
 * Backs the import file list: it holds FileItem rows and one selected index, and draws each row as
 * name, optional modification date and time, and a radio button checked only for the selected
 * index. The fragment reads and sets the selection and saves the live item list; files from the
 * search arrive through addItem(File), which keeps order, skips duplicate names and shifts the
 * selection, while addItem(FileItem) simply appends.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.Util;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileBaseAdapter extends BaseAdapter {
    private ArrayList<FileItem> mItems = new ArrayList<>();
    /**
     * -1 means nothing selected; otherwise an index into mItems, so inserting before it has to
     * shift it.
     */
    private int mSelectedPosition = -1;
    private Context mContext;
    /**
     * Read once at construction; getView uses it to force left-to-right file names.
     */
    private boolean mRightToLeftLayout;

    public FileBaseAdapter(Context context) {
        mContext = context;
        mRightToLeftLayout = Util.isRightToLeft(context);
    }

    /**
     * Uses the passed list directly as the backing list together with the saved selection.
     */
    public FileBaseAdapter(Context context, int selectedPos, ArrayList<FileItem> items) {
        mItems = items;
        mContext = context;
        mSelectedPosition = selectedPos;
        mRightToLeftLayout = Util.isRightToLeft(context);
    }

    /**
     * Returns the new index, or -1 without any change when an item with the same name already
     * exists.
     */
    public int addItem(File file) {
        boolean alreadyExists = false;
        for (FileItem i : mItems) {
            if (i.getName().equals(file.getName())) {
                alreadyExists = true;
                break;
            }
        }

        if (!alreadyExists) {
            FileItem newFileItem = new FileItem(file.getName(), file.lastModified());
            int newIndex = -1;
            // The new file goes before the first item whose compareTo against it is negative,
            // otherwise at the end; the probe item has no path, while the stored item gets the
            // absolute path.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).compareTo(newFileItem) < 0) {
                    newIndex = i;
                    mItems.add(newIndex, new FileItem(file.getName(), file.lastModified(), file.getAbsolutePath()));
                    break;
                }
            }
            if (newIndex == -1) {
                mItems.add(new FileItem(file.getName(), file.lastModified(), file.getAbsolutePath()));
                newIndex = mItems.size() - 1;
            }
            // change selected pos if new position is before selected pos
            if (mSelectedPosition != -1 && mSelectedPosition >= newIndex) {
                mSelectedPosition++;
            }
            return newIndex;
        }
        return -1;
    }

    /**
     * Appends with no ordering, duplicate check, selection shift or change notification.
     */
    public void addItem(FileItem item) {
        mItems.add(item);
    }

    public String getFilePath(int pos) {
        return mItems.get(pos).getPath();
    }

    public String getFileName(int pos) {
        return mItems.get(pos).getName();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Returns the live list, not a copy; the fragment serializes it when saving state.
     */
    public ArrayList<FileItem> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Notifies the list so every visible row redraws its radio button against the new index.
     */
    public void setSelectedPosition(int pos) {
        mSelectedPosition = pos;
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder mViewHolder;

        // Rows are recycled through the ViewHolder tag; the text direction is set only when a row
        // is first inflated, which holds because mRightToLeftLayout never changes.
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.adapter_file_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.fileName = view.findViewById(R.id.dialog_list_primary);
            mViewHolder.fileTimeStamp = view.findViewById(R.id.dialog_list_secondary);
            mViewHolder.radioButton = view.findViewById(R.id.dialog_list_radio);

            if (mRightToLeftLayout) {
                mViewHolder.fileName.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)view.getTag();
        }

        mViewHolder.fileName.setText(mItems.get(position).getName());

        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        // A lastModified of 0 or less hides the timestamp line; otherwise the date text from
        // FileItem is followed by a space and the time in the device's time format.
        if (mItems.get(position).lastModified() > 0) {
            mViewHolder.fileTimeStamp.setVisibility(View.VISIBLE);
            mViewHolder.fileTimeStamp.setText(mItems.get(position).lastModifiedAsString(mContext).concat(" ").concat(timeFormat.format(new Date(mItems.get(position).lastModified()))));
        } else {
            mViewHolder.fileTimeStamp.setVisibility(View.GONE);
        }

        mViewHolder.radioButton.setChecked(position == mSelectedPosition);

        return view;
    }

    public static class ViewHolder {
        TextView fileName;
        TextView fileTimeStamp;
        RadioButton radioButton;
    }
}
