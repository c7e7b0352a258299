/*
 * Shows a live preview of the app widget being configured inside its host WidgetConfigureActivity,
 * copying that activity's properties and widget id and precomputing size parameters in onCreate.
 * redrawPreview starts a background task, then places the preview it delivers into mLayout and,
 * for list-based widget types, binds a PreviewFactoryAdapter to the list inside it. A click on the
 * untouchable overlay toggles between a fullscreen preview and the normal orientation-based size.
 * onCreate must have run with a WidgetConfigureActivity host before the click listener,
 * collapsePreview or redrawPreview are used, since all of them dereference mActivity.
 */
package com.welmerel.bizcal.appwidgets.configuration;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.ui.BaseAnalyticsFragment;
import com.welmerel.bizcal.view.UntouchableLinearLayout;

import java.util.List;

public class WidgetConfigurePreviewFragment extends BaseAnalyticsFragment {

    protected WidgetConfigureActivity mActivity;

    private LinearLayout mLayout;
    private UntouchableLinearLayout mUntouchableLayout;
    private View mViewPaddingBottom;
    protected WidgetProperties mWidgetProperties;

    /**
     * Portrait, landscape and fullscreen sizes for the overlay; one is swapped in whenever the
     * preview changes between fullscreen and its collapsed state.
     */
    private LinearLayout.LayoutParams mLinearLayoutParamsPortrait;
    private LinearLayout.LayoutParams mLinearLayoutParamsLandscape;
    private LinearLayout.LayoutParams mLinearLayoutParamsFullscreen;
    /**
     * Fixed size given to a DAY preview: full width, one day-cell tall.
     */
    private LinearLayout.LayoutParams mDayWidgetHeight;
    /**
     * Size given to an ICON preview: one cell tall and 0.8 of that wide, so a 100 px cell gives an
     * 80 x 100 px icon.
     */
    private LinearLayout.LayoutParams mIconWidgetSize;

    private int mAppWidgetId;
    private WidgetPreviewAsyncTask mWidgetPreviewAsyncTask;
    private PreviewFactoryAdapter mPreviewFactoryAdapter;
    private View mPreviewView;

    /**
     * Set by the overlay click listener and cleared by collapsePreview; it decides which way the
     * next click toggles.
     */
    public boolean mPreviewFullscreen;

    public WidgetConfigurePreviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if hosted by another activity type; with no activity attached,
        // every field set in this block stays null.
        mActivity = (WidgetConfigureActivity) getActivity();
        if (mActivity != null) {
            mWidgetProperties = mActivity.mWidgetProperties;
            mAppWidgetId = mActivity.mAppWidgetId;
            // getDimension returns pixels as a float, and the cast truncates the fraction.
            int cellHeight = (int) mActivity.getResources().getDimension(R.dimen.appwidget_day_widget_cell_height);
            mDayWidgetHeight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            mDayWidgetHeight.gravity = Gravity.CENTER;
            mIconWidgetSize = new LinearLayout.LayoutParams((int) (0.8f * cellHeight), cellHeight);
            mIconWidgetSize.gravity = Gravity.CENTER;

            int previewSize = (int) mActivity.getResources().getDimension(R.dimen.appwidget_preview_size);
            mLinearLayoutParamsPortrait = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewSize);
            // In landscape previewSize becomes the width rather than the height.
            mLinearLayoutParamsLandscape = new LinearLayout.LayoutParams(previewSize, ViewGroup.LayoutParams.MATCH_PARENT);
            mLinearLayoutParamsFullscreen = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.appwidget_fragment_config_preview, container, false);
        mLayout = (LinearLayout) V.findViewById(R.id.appwidget_config_preview_layout);
        mUntouchableLayout = (UntouchableLinearLayout) V.findViewById(R.id.appwidget_config_preview_layout_untouchable);
        mViewPaddingBottom = V.findViewById(R.id.appwidget_config_preview_layout_padding_bottom);
        mUntouchableLayout.setVisibility(View.VISIBLE);
        mUntouchableLayout.setOnClickListener(v -> {
            if (mPreviewFullscreen) {
                collapsePreview();
            } else {
                mUntouchableLayout.setLayoutParams(mLinearLayoutParamsFullscreen);
                mActivity.setToolbarVisibility(View.INVISIBLE);
                mViewPaddingBottom.setVisibility(View.VISIBLE);
                mPreviewFullscreen = true;
            }
            // After a size change only these three types are rebuilt. The progress bar shows only
            // when returning to the collapsed size, since !mPreviewFullscreen is true then and
            // false on entering fullscreen.
            if (mWidgetProperties.getWidgetType() == WidgetType.MONTH || mWidgetProperties.getWidgetType() == WidgetType.WEEK
                    || mWidgetProperties.getWidgetType() == WidgetType.DAYPRO) {
                redrawPreview(false, false, !mPreviewFullscreen);
            }
        });
        return V;
    }

    /**
     * Restores the size that matches the current orientation, so a preview collapsed after
     * rotation gets the correct portrait or landscape parameters.
     */
    public void collapsePreview() {
        mViewPaddingBottom.setVisibility(View.GONE);
        mActivity.setToolbarVisibility(View.VISIBLE);
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mUntouchableLayout.setLayoutParams(mLinearLayoutParamsPortrait);
        } else {
            mUntouchableLayout.setLayoutParams(mLinearLayoutParamsLandscape);
        }
        mPreviewFullscreen = false;
    }

    /**
     * Picks up the activity's current properties object and redraws, keeping any existing list
     * adapter.
     */
    public void setWidgetProperties() {
        mWidgetProperties = mActivity.mWidgetProperties;
        redrawPreview(false, false);
    }

    public void redrawPreview(boolean createNewFactoryAdapter, boolean forceUpdateDate) {
        // This shorter form always shows the progress bar.
        redrawPreview(createNewFactoryAdapter, forceUpdateDate, true);
    }

    public void redrawPreview(boolean createNewFactoryAdapter, boolean forceUpdateDate, boolean showProgressbar) {
        // Does nothing while the activity's redraw flag is off or before properties exist, so the
        // host can batch several setting changes and redraw once.
        if (!mActivity.mFlagRedrawPreview || mWidgetProperties == null) {
            return;
        }

        // Cancels the previous build, with interruption allowed, so that rapid setting changes do
        // not leave several builds running.
        if (mWidgetPreviewAsyncTask != null) {
            mWidgetPreviewAsyncTask.cancel(true);
        }

        // The callback gets the built preview and a flag that is passed on to the adapter as its
        // data-changed notification.
        mWidgetPreviewAsyncTask = new WidgetPreviewAsyncTask(mActivity, mWidgetProperties, mAppWidgetId, (notifyDataChanged, preview) -> {
            if (preview != null
                    && mLayout != null) {
                // Inflates the preview using mLayout as its parent; the result is attached only
                // after the type-specific sizing below.
                mPreviewView = preview.apply(mActivity.getApplicationContext(), mLayout);
                if (mPreviewView != null) {

                    // Only DAY and ICON get fixed sizes; the other types keep the parameters
                    // produced by apply.
                    if (mWidgetProperties.getWidgetType() == WidgetType.DAY) {
                        mPreviewView.setLayoutParams(mDayWidgetHeight);
                    } else if (mWidgetProperties.getWidgetType() == WidgetType.ICON) {
                        mPreviewView.setLayoutParams(mIconWidgetSize);
                    }
                    // Clearing first keeps exactly one preview child in mLayout.
                    mLayout.removeAllViews();
                    mLayout.addView(mPreviewView);

                    // Without this flag the previous adapter is reused and only told to refresh. A
                    // type reaching the default branch also keeps whatever adapter was there
                    // before.
                    if (createNewFactoryAdapter) {
                        switch (mWidgetProperties.getWidgetType()) {
                            case DAY:
                            case AGENDA:
                            case TASK:
                            case DAYPRO:
                                mPreviewFactoryAdapter = new PreviewFactoryAdapter(mActivity, mWidgetProperties, mAppWidgetId, null, false);
                                break;
                            case WEEK:
                            case MONTH:
                            case ICON:
                                mPreviewFactoryAdapter = null;
                                break;
                            default:
                                break;
                        }
                    }

                    // Binds the adapter only if the preview contains a view with the list id; a
                    // preview without that view is left unbound even when an adapter exists.
                    if (mPreviewFactoryAdapter != null) {
                        ListView listView = (ListView) mPreviewView.findViewById(R.id.appwidget_layout_list);
                        if (listView != null) {
                            listView.setAdapter(mPreviewFactoryAdapter);
                            mPreviewFactoryAdapter.notifyFactoryDataChanged(notifyDataChanged);
                        }
                    }
                }
            }
        });
        // Runs on the shared thread pool instead of AsyncTask's default serial executor, passing
        // forceUpdateDate and showProgressbar as the task's parameters.
        mWidgetPreviewAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, forceUpdateDate, showProgressbar);
    }

    public List getItems() {
        // Null when no adapter exists, as for WEEK, MONTH and ICON or before any redraw created
        // one.
        return mPreviewFactoryAdapter != null ? mPreviewFactoryAdapter.getItems() : null;
    }
}
