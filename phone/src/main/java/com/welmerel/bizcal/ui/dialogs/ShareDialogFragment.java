/*
 * Shows a grid of the apps that accept a plain-text ACTION_SEND intent and sends the prepared
 * event text to whichever one is tapped. onCreate builds the intent from arguments made by
 * createBundle, lists and de-duplicates the matching activities, and moves up to three of the most
 * used targets to the front using HistoryManager counts. GridAdapter draws mHistoryItems, looking
 * up each item's ResolveInfo in mHistoryResolveMap. onItemClick records the choice. When the app
 * can take a file and the user asked for one, IcsFileExport writes an ICS file in the background
 * and attaches it before starting the target. Otherwise the intent is started at once and the host
 * DialogActivity finishes.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.settings.importexport.calendars.ExportCalendars;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private Intent mIntent;
    private PackageManager mPackageManager;
    private DialogActivity mActivity;
    private HistoryManager mHistoryManager;
    private List<HistoryItem> mHistoryItems;
    private HashMap<HistoryItem, ResolveInfo> mHistoryResolveMap;
    private CheckBox mShortenCheckBox;
    private CheckBox mAddFileCheckBox;
    private boolean mIsEvent;
    private float mAppIconSize;
    private ExportCalendars mExportCalendars;

    /**
     * The keys written here are read back in onCreate, getTitle, onOptionsItemSelected and
     * onItemClick. Title, shortened text and stream are stored only when non-null, while subject,
     * text and both id arrays are stored even when null.
     */
    public static Bundle createBundle(String title, String subject, String content, String shortenedContent, String uriList, String[] calendarIds, String[] eventIds, boolean isEvent) {
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("title", title);
        }
        bundle.putString(Intent.EXTRA_SUBJECT, subject);
        bundle.putString(Intent.EXTRA_TEXT, content);
        if (shortenedContent != null) {
            bundle.putString("short_text", shortenedContent);
        }
        bundle.putStringArray("calendar_ids", calendarIds);
        bundle.putStringArray("event_ids", eventIds);
        if (uriList != null) {
            bundle.putString(Intent.EXTRA_STREAM, uriList);
        }
        bundle.putBoolean("event_type", isEvent);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DialogActivity, because the cast fails for any other activity.
        mActivity = (DialogActivity) getActivity();
        if (mActivity != null) {
            mPackageManager = mActivity.getPackageManager();
        }

        mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setType("text/plain");

        if (getArguments() != null) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, getArguments().getString(Intent.EXTRA_SUBJECT));
            mIntent.putExtra(Intent.EXTRA_TEXT, getArguments().getString(Intent.EXTRA_TEXT));
            // The shortened text rides along as an extra on the intent itself, so onItemClick can
            // copy it into EXTRA_TEXT without going back to the arguments.
            mIntent.putExtra("short_text", getArguments().getString("short_text"));
            if (getArguments().getString(Intent.EXTRA_STREAM) != null) {
                mIntent.putExtra(Intent.EXTRA_STREAM, getArguments().getString(Intent.EXTRA_STREAM));
            }
            mIsEvent = getArguments().getBoolean("event_type");
        }

        mHistoryManager = new HistoryManager(mActivity);
        List<ResolveInfo> activityList = new ArrayList<>();

        if (mPackageManager != null) {
            // Only activities matching the plain-text send intent are listed, sorted by label, so
            // the grid is alphabetical apart from the promoted entries.
            activityList = mPackageManager.queryIntentActivities(mIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(mPackageManager));
        }
        mHistoryItems = new ArrayList<>(activityList.size());
        mHistoryResolveMap = new HashMap<>(activityList.size());

        // the up to three most used targets, ordered by use count
        List<HistoryItem> sortedHistoryList = new ArrayList<>();

        // These hold the package and label of the previous entry, so a match with the same package
        // and label as the entry just before it is skipped. Because the list is sorted by label,
        // such duplicates sit next to each other.
        String lastPackage = null;
        String lastClass = null;
        ActivityManager activityManager = (ActivityManager) mActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            mAppIconSize = activityManager.getLauncherLargeIconSize();
        }
        for (ResolveInfo resolveInfo : activityList) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            String name = resolveInfo.loadLabel(mPackageManager).toString();
            if (packageName.equals(lastPackage) && name.equals(lastClass)) {
                continue;
            }
            lastPackage = packageName;
            lastClass = name;

            // The flattened "package/class" string is the history key stored with type 0, and
            // onItemClick turns it back into a ComponentName.
            ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            String content = componentName.flattenToString();
            HistoryItem item = mHistoryManager.getItem(0, content);
            if (item == null) {
                item = new HistoryItem(0, content);
            }
            mHistoryItems.add(item);
            mHistoryResolveMap.put(item, resolveInfo);

            // Insertion keeps a top-three list in falling count order. For counts arriving as 5,
            // 2, 7, 3 the list goes [5], [5,2], [7,5,2], [7,5,3,2] and is trimmed to [7,5,3]. An
            // equal count is never placed ahead, so the alphabetically earlier app wins ties, and
            // an item is appended only while fewer than three are held.
            if (item.getCount() > 0) {
                boolean foundPlace = false;
                for (int i = 0; i < sortedHistoryList.size(); i++) {
                    if (item.getCount() > sortedHistoryList.get(i).getCount()) {
                        sortedHistoryList.add(i, item);
                        foundPlace = true;
                        break;
                    }
                }
                if (!foundPlace && sortedHistoryList.size() < 3) {
                    sortedHistoryList.add(item);
                }

                while (sortedHistoryList.size() > 3) {
                    sortedHistoryList.remove(sortedHistoryList.size() - 1);
                }
            }
        }

        // Each top item is removed from its alphabetical place and reinserted at the front in rank
        // order, so positions 0 to 2 hold the most used targets.
        int index = 0;
        for (HistoryItem item : sortedHistoryList) {
            mHistoryItems.remove(item);
            mHistoryItems.add(index, item);
            index++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_share, container, false);

        GridAdapter adapter = new GridAdapter(mActivity);
        GridView gridView = contentView.findViewById(R.id.share_grid);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

        mShortenCheckBox = contentView.findViewById(R.id.share_shorten);
        // The checkbox starts from the saved setting, and each change is written back at once, so
        // the choice carries over to the next share.
        mShortenCheckBox.setChecked(SettingsHelper.Detail.getShareDialogShorten(mActivity));
        mShortenCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsHelper.Detail.setShareDialogShorten(mActivity, isChecked));

        mAddFileCheckBox = contentView.findViewById(R.id.add_file);
        // The add-file option appears only for events, because only then can an ICS file be
        // exported.
        if (mIsEvent) {
            mAddFileCheckBox.setVisibility(View.VISIBLE);
            mAddFileCheckBox.setChecked(SettingsHelper.Detail.getShareDialogAddFile(mActivity));
            mAddFileCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsHelper.Detail.setShareDialogAddFile(mActivity, isChecked));
            if (Util.isWindows()) {
                String text = mAddFileCheckBox.getText().toString() + " " + getString(R.string.android_email_app_required);
                mAddFileCheckBox.setText(text);
            }
        } else {
            mAddFileCheckBox.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public String getTitle(Resources res) {
        // Falls back to the share-event string when no title argument was given.
        return getArguments() != null ? getArguments().getString("title", res.getString(R.string.share_event)) : getString(R.string.share_event);
    }

    @Override
    public void inflateMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.dialog_share);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_qr_code && getArguments() != null) {
            // The QR dialog gets the same ids, and the shorten state is passed inverted.
            Bundle extra = QRCodeDialogFragment.createBundle(getArguments().getStringArray("event_ids"), getArguments().getStringArray("calendar_ids"), !mShortenCheckBox.isChecked());
            DialogActivity.open(mActivity, 0, QRCodeDialogFragment.class, extra, new String[]{""});
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mToolbar != null && getArguments() != null) {
            String[] eventIds = getArguments().getStringArray("event_ids");
            // The QR code action is shown only when exactly one non-null event id is being shared.
            if (eventIds != null && eventIds.length == 1 && eventIds[0] != null) {
                mToolbar.getMenu().findItem(R.id.share_qr_code).setVisible(true);
                int theme = Settings.Themecolor.getTheme(mActivity);
                int color = ThemeUtil.getActionbarContentColor(mActivity, theme);
                Drawable icon = mToolbar.getMenu().findItem(R.id.share_qr_code).getIcon();
                Util.colorizeDrawable(icon, color);
            } else {
                mToolbar.getMenu().findItem(R.id.share_qr_code).setVisible(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map straight onto mHistoryItems because GridAdapter serves that same
        // list.
        HistoryItem item = mHistoryItems.get(position);
        ComponentName componentName = ComponentName.unflattenFromString(item.getContent());
        mIntent.setComponent(componentName);

        // If no short text was passed, getStringExtra returns null and EXTRA_TEXT is set to null.
        if (mShortenCheckBox.isChecked()) {
            String shortText = mIntent.getStringExtra("short_text");
            mIntent.putExtra(Intent.EXTRA_TEXT, shortText);
        }

        // Raising the count and timestamp and saving them is what moves this app up the ranking
        // the next time the dialog opens.
        item.setCount(item.getCount() + 1);
        item.setTimestamp(System.currentTimeMillis());
        mHistoryManager.addOrEditItem(item);

        String[] eventIds = null;
        if (getArguments() != null) {
            eventIds = getArguments().getStringArray("event_ids");
        }

        if (eventIds != null) {
            String[] calendarIds = getArguments().getStringArray("calendar_ids");
            mExportCalendars = new ExportCalendars(mActivity, calendarIds);

            // Null ids are not counted. The count picks the plural file title, so ids {"4", null}
            // give count 1.
            int count = 0;
            for (String eventId : eventIds) {
                if (eventId != null) {
                    count++;
                }
            }
            // The file is attached only if there is at least one event, the target resolved, it is
            // not excluded by canHandleIcsFiles, and the user checked add-file.
            if ((count > 0) && (componentName != null) && canHandleIcsFiles(componentName) && mAddFileCheckBox.isChecked()) {
                String fileTitle = getResources().getQuantityString(R.plurals.export_events_as_ics_file_title, count, count);
                String[] params = {fileTitle};
                if (mAddFileCheckBox.isChecked() && (mIntent.getComponent() != null) && mIntent.getComponent().getPackageName().equals("com.whatsapp")) {
                    // For WhatsApp the text is dropped, so only the file is sent.
                    mIntent.removeExtra(Intent.EXTRA_TEXT);
                }

                mExportCalendars.initFileStream(false, params, true);
                // The intent is started in IcsFileExport.onPostExecute after the export finishes,
                // not here.
                new IcsFileExport(mActivity, this, mExportCalendars).execute(!mShortenCheckBox.isChecked());
            } else {
                startActivity(mIntent);
                mActivity.finish(Activity.RESULT_OK, null);
            }
        } else {
            startActivity(mIntent);
            mActivity.finish(Activity.RESULT_OK, null);
        }
    }

    @Override
    public void callFinish() {
        // Closing the dialog without picking an app finishes the host as cancelled.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * The checks are substring matches on the package name, so any package containing one of these
     * strings counts as unable to take the file.
     */
    private boolean canHandleIcsFiles(ComponentName componentName) {
        boolean cannotHandle = componentName.getPackageName().contains("onenote") |
                componentName.getPackageName().contains("com.sonyericsson.conversations") |
                componentName.getPackageName().contains("com.android.mms");
        return !(componentName.getPackageName().contains("com.google.android.talk") | cannotHandle);
    }

    /**
     * Exports the selected events to a file off the main thread and then starts the share intent
     * with that file attached. The fragment's mIntent is changed in place, so the component and
     * extras set in onItemClick carry through.
     */
    private static class IcsFileExport extends AsyncTask<Boolean, Void, Boolean> {
        private final WeakReference<DialogActivity> mActivity;
        private final ShareDialogFragment mFragment;
        private final ExportCalendars mExportCalendars;

        private IcsFileExport(DialogActivity activity, ShareDialogFragment fragment, ExportCalendars exportCalendars) {
            mActivity = new WeakReference<>(activity);
            mFragment = fragment;
            mExportCalendars = exportCalendars;
        }

        @Override
        protected void onPreExecute() {
            // The error flag is cleared before each run, so a failure from an earlier export does
            // not carry over.
            mExportCalendars.setExportError(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (mFragment.getArguments() != null) {
                // params[0] is the inverted shorten state from onItemClick. The result is always
                // null, and onPostExecute does not use it.
                mExportCalendars.export(params[0], true, mFragment.getArguments().getStringArray("event_ids"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The file is shared through a FileProvider content URI, and the read-permission flag
            // lets the receiving app open it.
            Uri attachmentUri = FileProvider.getUriForFile(mActivity.get().getApplicationContext(), "com.welmerel.bizcal.fileprovider2", mExportCalendars.getFile());
            mFragment.mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mFragment.mIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);

            // Must run after the stream is attached and before the intent starts, because it may
            // change the intent's MIME type.
            setWorkaroundFileType(mActivity.get(), mFragment.mIntent);

            mActivity.get().startActivity(mFragment.mIntent);
            mActivity.get().finish(Activity.RESULT_OK, null);
        }

        private void setWorkaroundFileType(Context context, Intent icsIntent) {
            // The intent already names the chosen component, so this query resolves to that
            // target. The type therefore changes only when the chosen app is on the list.
            List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(icsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activityList != null) {
                for (ResolveInfo resolveInfo : activityList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (PACKAGES_NEED_CUSTOM_FILE_TYPE.contains(packageName)) {
                        //noinspection SpellCheckingInspection
                        mFragment.mIntent.setType("application/calendar");
                        break;
                    }
                }
            }
        }

        /**
         * Lists the packages that need the application/calendar type instead of text/plain to
         * accept the attachment.
         */
        private static final List<String> PACKAGES_NEED_CUSTOM_FILE_TYPE = new ArrayList<String>(){{
            add("de.telekom.mail");
        }};
    }

    /**
     * As an inner class it reads the outer fragment's mHistoryItems, mHistoryResolveMap,
     * mPackageManager and mAppIconSize, so those must be filled by onCreate before the grid is
     * shown.
     */
    public class GridAdapter extends BaseAdapter {
        private DialogActivity mActivity;

        private GridAdapter(DialogActivity activity) {
            mActivity = activity;
        }

        @Override
        public int getCount() {
            return mHistoryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled views are reused, and the item layout's root must be a TextView because of
            // the cast below.
            if (v == null) {
                v = mActivity.getLayoutInflater().inflate(R.layout.dialog_share_item, parent, false);
            }
            ResolveInfo info = mHistoryResolveMap.get(mHistoryItems.get(position));
            TextView textView = (TextView) v;
            textView.setText(info.loadLabel(mPackageManager));

            Drawable icon =  info.loadIcon(mPackageManager);
            // Icons whose intrinsic width differs from the launcher large icon size are given
            // explicit square bounds. For example, a 96-pixel icon with size 144 is drawn 144 by
            // 144. Otherwise intrinsic bounds are used, which also covers an icon size of 0.
            if (icon != null && mAppIconSize > 0 && icon.getIntrinsicWidth() != mAppIconSize) {
                icon.setBounds(0, 0, (int) mAppIconSize, (int) mAppIconSize);
                textView.setCompoundDrawables(null, icon, null, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            return v;
        }
    }
}
