/*
 * Shows fired reminder alerts in a sticky-header agenda list and lets the user snooze or dismiss
 * all of them or a selected subset. Alerts come from the fragment arguments, either as a
 * parcelable list or, for lists over 100, as JSON that createBundle wrote to the "alerts" shared
 * preferences. A local "update_popup" broadcast later replaces the list in the same two ways. The
 * list in mAlerts is shared by the adapter, the swipe callback, the button listeners and the click
 * handlers. Dismissing removes entries from it and refills the adapter, and the host activity is
 * finished once every alert is handled.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.misc.SwipeDismissListViewTouchListener;
import com.welmerel.bizcal.reminder.alerts.AlertUtils;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.content.AgendaAdapter;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColoredBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Selection runs through the adapter's action mode, whose selected count decides the button labels
 * through updateButtons.
 */
public class NotificationPopupDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private DialogActivity mActivity;
    private PopupAdapter mPopupAdapter;
    /**
     * Raw list of BaseAlert, replaced whole by the receiver; null means there is nothing to show.
     */
    private List mAlerts;
    private StickyListHeadersListView mListView;
    private SwipeDismissListViewTouchListener mTouchListener;
    /**
     * Alerts passed to the last snooze call, kept so onActivityResult can apply a snooze time
     * picked afterwards.
     */
    private BaseAlert[] mSelectedAlerts;
    /**
     * True when the last snooze covered every alert, so onActivityResult closes the popup after
     * applying the time.
     */
    private boolean mSnoozeAll;

    /**
     * Reads the new list the same way onActivityCreated reads the arguments; a null list closes
     * the popup and cancels the notification.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("read_prefs", false)) {
                SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
                String alertString = prefs.getString("alerts", null);
                if (alertString != null) {
                    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                    // because dismissSelectedItems removes entries through its iterator. If the
                    // preference is missing, the previous list is kept.
                    mAlerts = new ArrayList<>(Arrays.asList(Util.getGson().fromJson(alertString, BaseAlert[].class)));
                }
            } else {
                mAlerts = intent.getParcelableArrayListExtra("items");
            }

            if (mAlerts != null) {
                if (mPopupAdapter != null) {
                    // Prunes selected ids that are missing from the new list before init, so the
                    // button counts match the surviving selection.
                    mPopupAdapter.refreshActionMode();
                }
                init();
            } else {
                callFinish(true);
            }
        }
    };

    /**
     * Up to 100 reminders go straight into the bundle. For 150, the JSON string is saved under
     * "alerts" and the bundle only carries read_prefs=true. commit writes synchronously, so the
     * data is stored before the fragment reads it.
     */
    public static Bundle createBundle(ArrayList reminders, Context context) {
        Bundle bundle = new Bundle();

        // Large lists are stored in the preferences instead of the bundle
        if (reminders.size() <= 100) {
            bundle.putParcelableArrayList("items", reminders);
        } else {
            String alertString = Util.getGson().toJson(reminders);
            SharedPreferences prefs = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
            prefs.edit().putString("alerts", alertString).commit();
            bundle.putBoolean("read_prefs", true);
        }

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DialogActivity, otherwise this cast throws.
        mActivity = (DialogActivity) getActivity();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (StickyListHeadersListView) inflater.inflate(R.layout.dialog_notification_popup, container, false);
        mListView.setDrawingListUnderStickyHeader(false);
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the argument checks; onDestroy unregisters it even when this method
        // returns early.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter("update_popup"));
        Bundle arguments = getArguments();
        if (arguments == null) {
            callFinish(false);
            return;
        }

        if (arguments.getBoolean("read_prefs", false)) {
            SharedPreferences prefs = mActivity.getSharedPreferences("alerts", Context.MODE_PRIVATE);
            String alertString = prefs.getString("alerts", null);
            if (alertString != null) {
                mAlerts = new ArrayList<>(Arrays.asList(Util.getGson().fromJson(alertString, BaseAlert[].class)));
            }
        } else {
            mAlerts = arguments.getParcelableArrayList("items");
        }

        // Neither source gave a list, so the popup closes without cancelling the notification.
        if (mAlerts == null) {
            callFinish(false);
            return;
        }

        mPopupAdapter = new PopupAdapter(mActivity, this, mListView);
        mListView.setAdapter(mPopupAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mTouchListener = new SwipeDismissListViewTouchListener(
                mListView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(StickyListHeadersListView listView, int[] reverseSortedPositions) {
                        // Each swiped position is dismissed on its own with a one-id list, because
                        // an empty list would dismiss every alert.
                        for (int position : reverseSortedPositions) {
                            List<String> ids = new ArrayList<>();

                            if (mPopupAdapter.getItem(position) != null) {
                                ids.add(mPopupAdapter.getItem(position).getId());

                                dismissSelectedItems(ids);
                            }
                        }
                        mPopupAdapter.notifyDataSetChanged();
                    }
                });

        // The same listener gets touch and scroll events, and its flags are checked by the click
        // handlers below.
        mListView.setOnTouchListener(mTouchListener);
        mListView.setOnScrollListener(mTouchListener.makeScrollListener());

        init();
    }

    /**
     * The count falls back to 0 when there is no adapter or selection, which gives the plain
     * button labels.
     */
    private void init() {
        fillAdapter();

        int numberOfSelectedItems = mPopupAdapter == null || mPopupAdapter.getSelectedIds() == null ? 0 : mPopupAdapter.getSelectedIds().size();
        updateButtons(numberOfSelectedItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    private void fillAdapter() {
        // The receiver can call init when onActivityCreated returned early and no adapter was
        // created.
        if (mPopupAdapter == null) return;
        List<BaseItem> items = new ArrayList<>(mAlerts.size());
        for (BaseAlert alert : (List<BaseAlert>) mAlerts) {
            items.add(alert.getAlertItem());
        }
        mPopupAdapter.setEvents(items, -1, false, 0, 0);
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.notification_popup_title);
    }

    /**
     * Agenda adapter with header creation removed, where selection is allowed only when ProUtil
     * reports feature 7 enabled.
     */
    private class PopupAdapter extends AgendaAdapter {
        private final NotificationPopupDialogFragment mFragment;

        PopupAdapter(BaseActivity activity, NotificationPopupDialogFragment fragment, StickyListHeadersListView listView) {
            super(activity, null, listView, false, true, null, null);
            mFragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Without the feature, the mode is finished at once and false is returned, so no
            // selection bar appears.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
                mActionMode = mode;
                return true;
            } else {
                mode.finish();
                return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int numberOfSelectedItems = mSelectedIds.size();
            // Deselecting the last item ends the mode, but the title and buttons are still updated
            // with 0.
            if (numberOfSelectedItems == 0) mode.finish();
            mode.setTitle(mActivity.getResources().getQuantityString(R.plurals.event_number, numberOfSelectedItems, numberOfSelectedItems));
            mFragment.updateButtons(mSelectedIds.size());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Menu clicks are consumed without action, since snooze and dismiss run through the
            // dialog buttons.
            return true;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = super.getHeaderView(position, convertView, parent);
            // Hide create item view
            view.findViewById(R.id.agenda_header_create).setVisibility(View.GONE);
            // Removing the click listener keeps header taps from starting item creation.
            view.findViewById(R.id.agenda_header_text).setOnClickListener(null);
            view.setFocusableInTouchMode(false);

            return view;
        }

        void finishActionMode() {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }

        /**
         * Drops selected ids with no matching alert in the current mAlerts. For example, a
         * selection of {a, b} against a new list holding only b becomes {b} and the title shows
         * one event. Iterator.remove avoids a concurrent modification while looping.
         */
        void refreshActionMode() {
            if (mActionMode != null && mSelectedIds != null && mSelectedIds.size() > 0) {
                Iterator<String> iterator = mSelectedIds.iterator();

                while (iterator.hasNext()) {
                    String itemId = iterator.next();

                    boolean found = false;

                    for (BaseAlert alert : (List<BaseAlert>) mAlerts) {
                        BaseItem item = alert.getAlertItem();
                        if (item != null && item.getId() != null) {
                            if (item.getId().equals(itemId)) {
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        iterator.remove();
                    }
                }

                mActionMode.setTitle(mActivity.getResources().getQuantityString(R.plurals.event_number, mSelectedIds.size(), mSelectedIds.size()));
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            // Ending the mode clears the selection count, so the buttons go back to the plain
            // labels.
            mFragment.updateButtons(0);
        }

        @Override
        public boolean timeBoxTouched(View v, MotionEvent event) {
            // Forwards the event to the swipe listener so a swipe that starts on the time box
            // still works; returning false lets the box handle the touch too.
            mTouchListener.onTouch(v, event);

            return false;
        }

        @Override
        public void tryToAddItem(String itemId) {
            // Same feature gate as onCreateActionMode, so ids are only collected when selection is
            // allowed.
            if (ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
                mSelectedIds.add(itemId);
            }
        }

        @Override
        protected void timeBoxClicked(BaseItem item, ColoredBox timeBox) {
            // Ignores time box clicks while the swipe listener is rejecting item clicks.
            if (mTouchListener.getAcceptItemClicks()) {
                selectItem(item, timeBox);
            }
        }
    }

    private final View.OnClickListener mSnoozeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAlerts == null || mPopupAdapter == null) return;
            List<String> selectedIds = mPopupAdapter.getSelectedIds();
            int alertCount = mAlerts.size();

            // An empty selection means snooze everything. toArray fills the exact-size array, so
            // mSelectedAlerts holds every alert for onActivityResult. The popup closes only when
            // the call returns true.
            if (selectedIds.size() == 0) {
                mSelectedAlerts = new BaseAlert[alertCount];
                mSnoozeAll = true;
                if (AlertUtils.snoozeEventsFromNotificationPopupDialog((BaseAlert[]) mAlerts.toArray(mSelectedAlerts), false, -1, 0, mActivity.getApplicationContext(), mActivity)) {
                    callFinish(true);
                }
            } else {
                int index = 0;
                mSelectedAlerts = new BaseAlert[selectedIds.size()];

                // Each selected id is matched to its alert; an id with no alert leaves a trailing
                // null in the array.
                for (String id : selectedIds) {
                    for (BaseAlert alert : (List<BaseAlert>) mAlerts) {
                        if (alert.getAlertItem().getId().equals(id)) {
                            mSelectedAlerts[index] = alert;
                            index++;
                            break;
                        }
                    }
                }
                // For example, selecting all 3 of 3 alerts sets this to true, and selecting 2 of 3
                // sets it to false.
                mSnoozeAll = mSelectedAlerts.length == alertCount;

                boolean snoozed = AlertUtils.snoozeEventsFromNotificationPopupDialog(mSelectedAlerts, true, -1, 0, mActivity.getApplicationContext(), mActivity);

                if (mSelectedAlerts.length == alertCount && snoozed) {
                    callFinish(true);
                } else {
                    // Otherwise the list is rebuilt from mAlerts and the selection mode is ended.
                    fillAdapter();
                    mPopupAdapter.finishActionMode();
                }
            }
        }
    };

    private final View.OnClickListener mDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty selection makes dismissSelectedItems dismiss every alert.
            ArrayList<String> selectedIds = mPopupAdapter.getSelectedIds();

            dismissSelectedItems(selectedIds);
        }
    };

    /**
     * With true, the reminder notification is cancelled before the activity finishes.
     */
    private void callFinish(boolean cancelNotification) {
        if (cancelNotification) {
            AlertUtils.cancelNotification(mActivity, null);
        }
        callFinish();
    }

    @Override
    public void callFinish() {
        mActivity.finish();
    }

    /**
     * Zero gives plain labels; otherwise the count is formatted in, for example snooze_count with
     * 2 for two selected items.
     */
    public void updateButtons(int selectedNumber) {
        if (selectedNumber == 0) {
            setNegativeButton(getString(R.string.snooze), mSnoozeListener);
            setPositiveButton(getString(R.string.dismiss), mDismissListener);
        } else {
            setNegativeButton(mActivity.getString(R.string.snooze_count, selectedNumber), mSnoozeListener);
            setPositiveButton(mActivity.getString(R.string.dismiss_count, selectedNumber), mDismissListener);
        }
    }

    private void updateNotification() {
        // Posted to the main looper so the notification update runs on the UI thread after the
        // current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertWorker.updateNotifications(mActivity);
            }
        });
    }

    /**
     * An empty list dismisses all alerts and closes the popup. Otherwise each matching alert is
     * collected and removed from mAlerts before the dismiss call.
     */
    private void dismissSelectedItems(List<String> selectedIds) {
        if (mAlerts == null) return;

        // Captured before any removal so the check below can tell whether every alert was
        // dismissed.
        int alertCount = mAlerts.size();

        if (selectedIds.size() == 0) {
            AlertUtils.dismissAll((Parcelable[]) mAlerts.toArray(new BaseAlert[mAlerts.size()]), mActivity);
            callFinish(true);
        } else {
            int index = 0;
            BaseAlert[] selectedAlarms = new BaseAlert[selectedIds.size()];

            for (String id : selectedIds) {
                Iterator i = mAlerts.iterator();

                while (i.hasNext()) {
                    BaseAlert alert = (BaseAlert) i.next();

                    if (alert.getAlertItem().getId().equals(id)) {
                        selectedAlarms[index] = alert;
                        index++;
                        i.remove();
                        break;
                    }
                }
            }

            AlertUtils.dismissSelectedAlarms(selectedAlarms, mActivity);

            // With 3 alerts, dismissing 3 closes the popup. Dismissing 1 leaves 2, refills the
            // list, ends selection and updates the notification.
            if (selectedAlarms.length == alertCount) {
                callFinish(true);
            } else {
                fillAdapter();
                mPopupAdapter.finishActionMode();
                updateNotification();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing extras default to -1 minutes and unit type 0.
        if (resultCode == Activity.RESULT_OK) {
            int snoozeMinutes = data.getIntExtra("snoozeMinutes", -1);
            int snoozeUnitType = data.getIntExtra("snoozeType", 0);

            if (mSelectedAlerts != null) {
                AlertUtils.snoozeWithIndividualTime(new ArrayList<>(Arrays.asList(mSelectedAlerts)), snoozeMinutes, snoozeUnitType, mSnoozeAll, mActivity);
            }

            // When the snooze covered every alert, nothing is left to show, so the popup closes.
            if (mSnoozeAll) {
                callFinish(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored while the swipe listener rejects clicks or dismissals are still
        // pending.
        if (mTouchListener.getAcceptItemClicks() && !mTouchListener.getPendingDismissesExisting()) {
            // In selection mode a row tap toggles selection through its time box click.
            if (mPopupAdapter.isActionModeActive()) {
                ColoredBox timeBox = (ColoredBox) view.findViewById(R.id.agenda_item_timebox);
                if (timeBox != null) {
                    timeBox.callOnClick();
                }
            } else {
                BaseItem item = (BaseItem) mListView.getItemAtPosition(position);
                String itemId = item.getId();

                // Opens the alert whose item id matches the tapped row and refreshes the
                // notification; with no alert list the popup just closes.
                if (mAlerts != null) {
                    for (BaseAlert alert : (List<BaseAlert>) mAlerts) {
                        if (alert.getAlertItem().getId().equals(itemId)) {
                            AlertUtils.openItem(alert, true, mActivity);
                            updateNotification();
                            return;
                        }
                    }
                } else {
                    callFinish();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long press starts or toggles selection through the time box unless a swipe is in
        // progress; returning true consumes the event either way.
        if (!mTouchListener.getSwipeInProgress()) {
            ColoredBox timeBox = (ColoredBox) view.findViewById(R.id.agenda_item_timebox);
            if (timeBox != null) {
                timeBox.callOnClick();
            }
        }
        return true;
    }

}
