/*
 * Provides a shared shell for dialog-style screens hosted in a DialogActivity: it inflates a base
 * layout with a toolbar, a content area and a bar of positive and negative buttons, then inserts
 * the view that the subclass returns from getContentView. onCreate must run before onCreateView,
 * because it caches the host activity and the toolbar content color that the view setup reads.
 * Button text and listeners passed in before the view exists are stored and applied once
 * onCreateView runs, and the divider and button bar are hidden whenever both buttons are gone.
 * refreshActionBar and setToolbarColor recompute the toolbar colors and navigation icon, and a
 * primary mouse press outside the content closes the dialog when Util.isChromeOSOrWindows()
 * reports true.
 */
package com.welmerel.bizcal.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.DrawerIconDrawable;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

public abstract class BaseDialogFragment extends BaseAnalyticsFragment {
    protected DialogActivity mActivity;
    protected Toolbar mToolbar;
    private DrawerIconDrawable mDrawerIconDrawable;
    private int mActionbarContentColor;
    private View mDividerHorizontal;
    private ViewGroup mButtonContainer;
    protected View mSpaceTop;
    protected View mSpaceBottom;
    protected ViewGroup mDialogContent;
    protected TextView mPositiveButton;
    protected TextView mNegativeButton;
    private String mPositiveText;
    private String mNegativeText;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DialogActivity; any other activity throws
        // ClassCastException here.
        mActivity = (DialogActivity) getActivity();
        // Clears the window background so nothing is painted behind the inflated dialog layout.
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Cached content color used by refreshActionBar and setToolbarColor; setToolbarColor
        // replaces it whenever it runs.
        mActionbarContentColor = ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_base, container, false);

        mDividerHorizontal = rootView.findViewById(R.id.dialog_divider_horizontal);
        mSpaceTop = rootView.findViewById(R.id.dialog_space_top);
        mSpaceBottom = rootView.findViewById(R.id.dialog_space_bottom);
        mButtonContainer = (ViewGroup) rootView.findViewById(R.id.dialog_button_container);
        mPositiveButton = (TextView) rootView.findViewById(R.id.dialog_positive_button);
        mNegativeButton = (TextView) rootView.findViewById(R.id.dialog_negative_button);
        // Replays text and listeners stored by setter calls made before the buttons existed; null
        // text leaves that button hidden.
        setPositiveButton(mPositiveText, mPositiveListener);
        setNegativeButton(mNegativeText, mNegativeListener);

        mDialogContent = (ViewGroup) rootView.findViewById(R.id.dialog_content);
        View contentView = getContentView(inflater, mDialogContent, savedInstanceState);
        // Index 1 places the subclass view after the first child of dialog_content; addView throws
        // IndexOutOfBoundsException if that container has no child yet.
        mDialogContent.addView(contentView, 1);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mDrawerIconDrawable = new DrawerIconDrawable(getResources());
        mDrawerIconDrawable.setParameter(1);
        mDrawerIconDrawable.setStrokeColor(ContextCompat.getColor(mActivity, R.color.dialog_title));
        mToolbar.setBackground(new ColorDrawable(ThemeUtil.getActionbarColor(mActivity, Settings.Themecolor.getTheme(mActivity))));
        // Set unconditionally here, but refreshActionBar below may replace it with null for the
        // start fragment.
        mToolbar.setNavigationIcon(mDrawerIconDrawable);
        mToolbar.setNavigationOnClickListener(view -> callFinish());
        // Routes toolbar menu clicks into the fragment's normal onOptionsItemSelected, so
        // subclasses handle them there.
        mToolbar.setOnMenuItemClickListener(BaseDialogFragment.this::onOptionsItemSelected);
        // Hook for subclasses; the base implementation adds no menu items.
        inflateMenu(mToolbar);
        refreshActionBar();

        if (Util.isChromeOSOrWindows()) {
            // Touch outside close Dialog
            rootView.setOnGenericMotionListener((view, motionEvent) -> {
                // Only a primary-button press counts, so touches and other buttons fall through to
                // return false.
                if (motionEvent.getButtonState() == MotionEvent.BUTTON_PRIMARY && motionEvent.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                    int[] toolbarLocation = new int[2];
                    // Despite its name, the array receives the content area's window position;
                    // index 1 is its top Y.
                    mDialogContent.getLocationInWindow(toolbarLocation);

                    // A press more than 16 px above the content, or more than 16 px below its
                    // bottom edge, closes the dialog. For example, with the content top at 200 and
                    // height 500, presses at Y < 184 or Y > 716 close it.
                    if (motionEvent.getY() < toolbarLocation[1] - 16
                            || motionEvent.getY() > (toolbarLocation[1] + mDialogContent.getHeight() + 16)) {
                        // Closes through the activity's back handling rather than through
                        // callFinish.
                        mActivity.onBackPressed();
                        return true;
                    }
                }
                return false;
            });
        }

        return rootView;
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Override point called once from onCreateView with the dialog toolbar; empty by default.
     */
    public void inflateMenu(Toolbar toolbar) {
    }

    /**
     * Reapplies title, title color, navigation icon and overflow tint from the cached content
     * color; does nothing before onCreateView has set mToolbar.
     */
    protected void refreshActionBar() {
        if (mToolbar != null) {
            mDrawerIconDrawable = (DrawerIconDrawable) Util.colorizeDrawable(mDrawerIconDrawable, mActionbarContentColor);
            mToolbar.setTitle(getTitle(mActivity.getResources()));
            mToolbar.setTitleTextColor(mActionbarContentColor);
            // The navigation icon is hidden when the tag is null or equals the activity's start
            // fragment, so only fragments other than the first show it.
            mToolbar.setNavigationIcon(getTag() == null || getTag().equals(mActivity.getStartFragment()) ? null : mDrawerIconDrawable);
            mToolbar.setOverflowIcon(Util.colorizeDrawable(mToolbar.getOverflowIcon(), mActionbarContentColor));

            ThemeUtil.updateToolbarElevation(mActivity, mToolbar);
        }
    }

    /**
     * Transparent or black falls back to the theme's toolbar colors; any other color gets a
     * content color from getTextColorForBackground. Returns that content color so callers can tint
     * their own views. mToolbar is used without a null check, so call only after onCreateView.
     */
    protected int setToolbarColor(int color) {
        if (color != Color.TRANSPARENT && color != Color.BLACK) {
            mActionbarContentColor = SharedColorUtil.getTextColorForBackground(color);
            mToolbar.setBackground(new ColorDrawable(color));
        } else {
            int theme = Settings.Themecolor.getTheme(mActivity);
            mActionbarContentColor = ThemeUtil.getActionbarContentColor(mActivity, theme);
            mToolbar.setBackground(new ColorDrawable(ThemeUtil.getActionbarColor(mActivity, theme)));
        }
        mDrawerIconDrawable = (DrawerIconDrawable) Util.colorizeDrawable(mDrawerIconDrawable, mActionbarContentColor);
        mToolbar.setTitleTextColor(mActionbarContentColor);
        mToolbar.setNavigationIcon(getTag() == null || getTag().equals(mActivity.getStartFragment()) ? null : mDrawerIconDrawable);
        mToolbar.setOverflowIcon(Util.colorizeDrawable(mToolbar.getOverflowIcon(), mActionbarContentColor));

        return mActionbarContentColor;
    }

    public abstract String getTitle(Resources resources);

    public abstract void callFinish();

    public void setPositiveButton(int resId, View.OnClickListener listener) {
        // The assignment inside the argument stores the text before delegating, and the String
        // overload stores it again.
        setPositiveButton(mPositiveText = getString(resId), listener);
    }

    protected void setPositiveButtonProOnly(int resId, int resIdPro, View.OnClickListener listener) {
        setPositiveButton(resId, listener);
        // When ProUtil reports the feature off, the listener stays attached but the button shows
        // the resIdPro text in the pro color.
        if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
            mPositiveButton.setTextColor(ContextCompat.getColor(mActivity, R.color.color_pro));
            mPositiveButton.setText(resIdPro);
        }
    }

    public void setPositiveButton(String string, View.OnClickListener listener) {
        mPositiveText = string;
        mPositiveListener = listener;
        // Before onCreateView the buttons are null, so values are only stored and applied later
        // from onCreateView.
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(string == null ? View.GONE : View.VISIBLE);
            if (string != null) {
                mPositiveButton.setText(string);
            }
            // The listener is attached even when the button is hidden; passing null removes it.
            mPositiveButton.setOnClickListener(listener);
            setDividerVisibility();
        }
    }

    public void setNegativeButton(int resId, View.OnClickListener listener) {
        setNegativeButton(mNegativeText = getString(resId), listener);
    }

    public void setNegativeButton(String string, View.OnClickListener listener) {
        mNegativeText = string;
        mNegativeListener = listener;
        if (mNegativeButton != null) {
            mNegativeButton.setVisibility(string == null ? View.GONE : View.VISIBLE);
            if (string != null) {
                mNegativeButton.setText(string);
            }
            mNegativeButton.setOnClickListener(listener);
            setDividerVisibility();
        }
    }

    /** Shows or hides the positive button (View.VISIBLE/GONE), keeping the divider in step. */
    protected void setPositivButtonVisibility(int visibility) {
        mPositiveButton.setVisibility(visibility);
        setDividerVisibility();
    }

    /** Shows or hides the negative button (View.VISIBLE/GONE), keeping the divider in step. */
    protected void setNegativButtonVisibility(int visibility) {
        mNegativeButton.setVisibility(visibility);
        setDividerVisibility();
    }

    /**
     * Both buttons are read without null checks, so this must run only after onCreateView.
     */
    private void setDividerVisibility() {
        if (mNegativeButton.getVisibility() == View.GONE && mPositiveButton.getVisibility() == View.GONE) {
            mDividerHorizontal.setVisibility(View.GONE);
            mButtonContainer.setVisibility(View.GONE);
        } else {
            mDividerHorizontal.setVisibility(View.VISIBLE);
            mButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }
}
