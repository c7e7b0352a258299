/*
 * Shows the month-year list as dialog content, opens it at the month of a given start time, and
 * returns the first day of the tapped month. A tap in onItemClick turns the list position back
 * into a date, stores it in mSelectedTime and finishes the dialog, and returnValues hands it on
 * under the key content_selected_time. Across recreation only the home-icon flag and the first
 * visible position are kept, and handleListenersOrientationChange reattaches the finished listener
 * according to the caller tag.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersLinearLayoutManager;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.Calendar;

public class MonthYearPickerDialogFragment extends DialogContentFragment implements StickyHeadersRecyclerViewAdapter.OnItemClickListener {

    private static final String KEY_EXTRA_SHOW_HOME_ICON = "key.extra.show.home.icon";
    private static final String KEY_EXTRA_POSITION = "key.extra.position";

    private boolean mShowHomeIcon;
    private int mPosition;
    private long mStartTime;
    private long mSelectedTime;

    private StickyHeadersLinearLayoutManager mRecyclerViewManager;

    public static void showDialog(BaseActivity activity, Fragment caller, String callerTag, OnDialogFinishedListener outerListener, long startTime, boolean showHomeIcon) {
        // Zero text ids and null button and cancel listeners are passed; outerListener becomes the
        // dialog-finished listener, and startTime and showHomeIcon travel as the two extras read
        // by the constructor.
        DialogContentFragment.showDialog(MonthYearPickerDialogFragment.class, activity, caller, callerTag, 0, 0, null, null, null, outerListener, startTime, showHomeIcon);
    }

    public MonthYearPickerDialogFragment() {
        // default constructor required for dialog fragments
    }

    public MonthYearPickerDialogFragment(int cancelTextId, int okTextId, Fragment caller, OnPositiveButtonClickedListener positiveButtonClicked, OnNegativeButtonClickedListener negativeButtonClicked, OnCancelledListener cancelled, OnDialogFinishedListener dialogFinished, Object... extras) {
        super(cancelTextId, okTextId, caller, positiveButtonClicked, negativeButtonClicked, cancelled, dialogFinished);
        // Extras are read only when exactly two are given, in the order start time then home-icon
        // flag; otherwise mStartTime stays 0.
        if (extras != null && extras.length == 2) {
            mStartTime = (long) extras[0];
            mShowHomeIcon = (boolean) extras[1];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mShowHomeIcon = savedInstanceState.getBoolean(KEY_EXTRA_SHOW_HOME_ICON);
            // A recreated dialog resumes at the row that was first visible when state was saved,
            // not at the original start month.
            mPosition = savedInstanceState.getInt(KEY_EXTRA_POSITION);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mStartTime);
            int yearPos = (calendar.get(Calendar.YEAR) - 1900);
            // Maps the start month to an adapter position, e.g. March 2024 gives (124 * 12) + 2 =
            // 1490.
            mPosition = (yearPos*12) + calendar.get(Calendar.MONTH);
        }
    }

    @Override
    protected View getContentView(@Nullable Bundle savedInstanceState) {
        View view = inflateThemedView(mActivity, R.layout.dialog_month_year_picker);

        RecyclerView recyclerView = view.findViewById(R.id.month_year_list);
        StickyHeadersRecyclerViewAdapter adapter = new MonthYearPickerDialogAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        mRecyclerViewManager = new StickyHeadersLinearLayoutManager(mActivity, adapter);
        recyclerView.setLayoutManager(mRecyclerViewManager);
        // Brings the start month, or the restored row, into view.
        mRecyclerViewManager.scrollToPosition(mPosition);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_EXTRA_SHOW_HOME_ICON, mShowHomeIcon);
        // mRecyclerViewManager is created only in getContentView, so saving relies on the content
        // view having been built.
        outState.putInt(KEY_EXTRA_POSITION, mRecyclerViewManager.findFirstVisibleItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String callerTag) {
        switch (callerTag) {
            case "TAG:dialog.fragment.main.activity.go.to":
                if (mActivity instanceof MainActivity) {
                    setDialogFinishedListener((data, cancelled) -> {
                        // The MainActivity case moves the shown time to the returned value unless
                        // the dialog was cancelled or returned no data.
                        if (!cancelled && data != null) {
                            ((MainActivity) mActivity).setShownTime(data.getLong("content_selected_time"), true);
                        }
                    });
                    break;
                }
            // When the activity is not a MainActivity the first case reaches no break, so control
            // falls through to this check.
            case "TAG:dialog.fragment.date.picker.go.to":
                if (mCallerFragment instanceof DatePickerDialogFragment) {
                    setDialogFinishedListener(((DatePickerDialogFragment) mCallerFragment)::scrollTo);
                    break;
                }
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        int year = 1900 + (position / 12);
        int month = position % 12;
        // Starting from the current time keeps today's time of day in the result; only year, month
        // and day are replaced. Position 1490 gives 2024 and month 2, March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1); // first day of the month, so setting the month cannot overflow
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        mSelectedTime = calendar.getTimeInMillis();
        finishDialogAndPopFragment(false);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.select_month_year);
    }

    @Override
    protected boolean showHomeIcon() {
        return mShowHomeIcon;
    }

    @Override
    protected Bundle returnValues() {
        Bundle data = new Bundle();
        // Read by the MainActivity listener above under the same key.
        data.putLong("content_selected_time", mSelectedTime);
        return data;
    }
}
