package com.welmerel.bizcal.ui.dialogs.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.lang.reflect.Constructor;

/**
 * One page of a dialog hosted by a {@link WrapperDialogFragment}: a title bar (title or spinner,
 * optional home icon, title button and two action icons), the content view of the subclass and a
 * row with a negative and a positive button. Further pages opened from a page slide in on top of
 * it in the same wrapper.
 * <p>
 * Subclasses are created by {@link #showDialog} through their constructor
 * (int negativeButtonText, int positiveButtonText, Fragment callerFragment,
 * OnPositiveButtonClickedListener, OnNegativeButtonClickedListener, OnCancelledListener,
 * OnDialogFinishedListener, Object... args); the trailing arguments are the subclass's own.
 * Listeners cannot be saved with the state, so after a recreation
 * {@link #handleListenersOrientationChange(String)} binds them again by the dialog's tag.
 */
public abstract class DialogContentFragment extends Fragment {

    /** Positive button: receives {@link #returnValues()}. */
    public interface OnPositiveButtonClickedListener {
        void onPositiveButtonClicked(Bundle positiveButtonClickedExtra);
    }

    public interface OnNegativeButtonClickedListener {
        void onNegativeButtonClicked();
    }

    /** The dialog was cancelled (back, home icon or negative button). */
    public interface OnCancelledListener {
        void onCancel();
    }

    /** The dialog page closed: with its {@link #returnValues()}, or cancelled. */
    public interface OnDialogFinishedListener {
        void onDialogFinished(Bundle result, boolean cancelled);
    }

    private static final String KEY_NEGATIVE_BUTTON_TEXT = "dialog.content.fragment.negative.button.text";
    private static final String KEY_POSITIVE_BUTTON_TEXT = "dialog.content.fragment.positive.button.text";
    private static final String KEY_CALLER_FRAGMENT_TAG = "dialog.content.fragment.caller.tag";
    private static final String KEY_CALLER_FRAGMENT_IN_WRAPPER = "dialog.content.fragment.caller.in.wrapper";
    private static final String KEY_POSITIVE_BUTTON_ENABLED = "dialog.content.fragment.positive.enabled";
    private static final String KEY_SPINNER_POSITION = "dialog.content.fragment.spinner.position";

    protected BaseActivity mActivity;
    protected Fragment mCallerFragment;

    /** String resources of the buttons; 0 hides the button. */
    protected int mNegativeButtonText;
    protected int mPositiveButtonText;

    protected OnPositiveButtonClickedListener mOnPositiveButtonClickedListener;
    protected OnNegativeButtonClickedListener mOnNegativeButtonClickedListener;
    protected OnCancelledListener mOnCancelListener;
    protected OnDialogFinishedListener mOnDialogFinishedListener;

    protected TextView mPositiveButton;
    protected TextView mNegativeButton;

    private WrapperDialogFragment mWrapperDialogFragment;
    private boolean mAnimationIsShownOnStart;
    private boolean mPositiveButtonEnabled = true;
    private boolean mFinished;
    private int mSpinnerPosition = -1;
    private int mTitleBarBackgroundColor;

    private View mTitleBar;
    private TextView mTitleView;
    private Spinner mTitleSpinner;
    private TextView mTitleSpinnerButton;
    private ImageView mHomeIcon;
    private ImageView mActionIcon;
    private ImageView mActionIcon2;
    private View mButtonBar;

    public DialogContentFragment() {
    }

    public DialogContentFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                 OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                 OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                 OnCancelledListener onCancelledListener,
                                 OnDialogFinishedListener onDialogFinishedListener) {
        mNegativeButtonText = negativeButtonText;
        mPositiveButtonText = positiveButtonText;
        mCallerFragment = callerFragment;
        mOnPositiveButtonClickedListener = onPositiveButtonClickedListener;
        mOnNegativeButtonClickedListener = onNegativeButtonClickedListener;
        mOnCancelListener = onCancelledListener;
        mOnDialogFinishedListener = onDialogFinishedListener;
    }

    /**
     * Creates the page {@code clazz} and shows it: on top of the open dialog pages if a wrapper
     * dialog is showing, else in a new wrapper dialog.
     *
     * @param tag names the page; after a recreation the listeners are bound again by it
     * @return the new page, or null if it could not be created
     */
    public static DialogContentFragment showDialog(Class<? extends DialogContentFragment> clazz, BaseActivity activity,
                                                   Fragment callerFragment, String tag,
                                                   int negativeButtonText, int positiveButtonText,
                                                   OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                                   OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                                   OnCancelledListener onCancelledListener,
                                                   OnDialogFinishedListener onDialogFinishedListener,
                                                   Object... args) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        DialogContentFragment fragment;
        try {
            Constructor<? extends DialogContentFragment> constructor = clazz.getDeclaredConstructor(int.class, int.class,
                    Fragment.class, OnPositiveButtonClickedListener.class, OnNegativeButtonClickedListener.class,
                    OnCancelledListener.class, OnDialogFinishedListener.class, Object[].class);
            constructor.setAccessible(true);
            fragment = constructor.newInstance(negativeButtonText, positiveButtonText, callerFragment,
                    onPositiveButtonClickedListener, onNegativeButtonClickedListener, onCancelledListener,
                    onDialogFinishedListener, args != null ? args : new Object[0]);
        } catch (ReflectiveOperationException e) {
            LogUtil.logE(clazz.getName(), String.valueOf(e));
            return null;
        }

        final String contentTag = tag != null ? tag : clazz.getName();
        if (getShowingWrapper(activity.getSupportFragmentManager()) != null) {
            // A page of the open dialog may be finishing right now (its listener opens this one):
            // attach once its wrapper has popped it, so the new page is not popped in its place.
            final DialogContentFragment page = fragment;
            new Handler(Looper.getMainLooper()).post(() -> attach(activity, page, contentTag));
        } else {
            attach(activity, fragment, contentTag);
        }
        return fragment;
    }

    /** Shows the page on top of the open dialog, or in a new wrapper dialog if none is open. */
    private static void attach(BaseActivity activity, DialogContentFragment fragment, String contentTag) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        WrapperDialogFragment wrapper = getShowingWrapper(activity.getSupportFragmentManager());
        if (wrapper != null) {
            fragment.setWrapperDialogFragment(wrapper);
            wrapper.changeContentFragment(fragment, contentTag);
        } else {
            wrapper = new WrapperDialogFragment(fragment, contentTag);
            fragment.setWrapperDialogFragment(wrapper);
            activity.changeDialogFragment(wrapper, WrapperDialogFragment.TAG);
        }
    }

    /** The wrapper dialog on screen, or null. */
    private static WrapperDialogFragment getShowingWrapper(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(WrapperDialogFragment.TAG);
        if (fragment instanceof WrapperDialogFragment && fragment.isAdded() && !((WrapperDialogFragment) fragment).isDismissed()) {
            Dialog dialog = ((WrapperDialogFragment) fragment).getDialog();
            if (dialog != null && dialog.isShowing()) {
                return (WrapperDialogFragment) fragment;
            }
        }
        return null;
    }

    /** Inflates a layout in the dialog theme chosen in the settings. */
    public static View inflateThemedView(Context context, int layoutId) {
        return WrapperDialogFragment.inflateThemedView(context, layoutId);
    }

    /**
     * Inflates a layout in the dialog theme into the parent (attached to it, so a layout with a
     * merge root adds its views straight to the parent); returns the parent, as the inflater does.
     */
    public static View inflateThemedView(Context context, int layoutId, ViewGroup parent) {
        Context themed = com.welmerel.bizcal.data.settings.Settings.Themecolor.getTheme(context) == 1
                ? new android.view.ContextThemeWrapper(context, R.style.Theme_BizCal) : context;
        return LayoutInflater.from(themed).inflate(layoutId, parent, true);
    }

    // ---------------------------------------------------------------------------------------------
    // What a page supplies

    /** Title of the page; null for none. */
    protected String getTitle() {
        return null;
    }

    protected abstract View getContentView(Bundle savedInstanceState);

    /**
     * Binds the listeners again after a recreation; {@code tag} is the page's tag. Pages whose
     * listeners can all be rebuilt from the tag override this.
     */
    protected void handleListenersOrientationChange(String tag) {
    }

    /**
     * The result of the page, handed to the positive button and dialog-finished listeners; null
     * for pages that report through their own listeners.
     */
    protected Bundle returnValues() {
        return null;
    }

    protected boolean showHomeIcon() {
        return false;
    }

    /** 0: no first action icon. */
    protected int getActionIconDrawable() {
        return 0;
    }

    protected String getActionIconToolTip() {
        return null;
    }

    protected void onActionIconClicked() {
    }

    /** 0: no second action icon. */
    protected int getActionIcon2Drawable() {
        return 0;
    }

    protected String getActionIcon2ToolTip() {
        return null;
    }

    protected void onActionIcon2Clicked() {
    }

    /** 0: the title bar keeps the colour of the dialog theme. */
    protected int getTitleBarBackgroundColor() {
        return 0;
    }

    /** True when the page fills the screen in landscape on phones (small width). */
    protected boolean showFullscreenInLandscapeOnPhones() {
        return false;
    }

    /** Entries of a spinner in the title bar instead of the plain title; null for no spinner. */
    protected String[] showSpinnerEntries() {
        return null;
    }

    /** Title line per spinner entry, shown above the entry in the closed spinner. */
    protected String[] showSpinnerTitles() {
        return null;
    }

    /** Texts of the opened spinner's rows, if they differ from the entries. */
    protected String[] showSpinnerDropdownEntries() {
        return null;
    }

    protected int getSpinnerInitPosition() {
        return 0;
    }

    protected void onSpinnerItemSelected(int position) {
    }

    /** Text of a clickable title button (e.g. month and year of a date picker); null for none. */
    protected String getTitleSpinnerButtonTitle() {
        return null;
    }

    protected void onTitleSpinnerButtonClicked() {
    }

    protected boolean showCancelButton() {
        return mNegativeButtonText != 0;
    }

    protected boolean showPositiveButton() {
        return mPositiveButtonText != 0;
    }

    /** Text colour of the positive button: the accent colour of the theme. */
    protected int getPositiveButtonTextColor() {
        TypedValue value = new TypedValue();
        Context context = mActivity != null ? mActivity : getContext();
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return mPositiveButton != null ? mPositiveButton.getCurrentTextColor() : 0;
    }

    /** Keyboard shortcut while the page is shown; true when handled. */
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
                && mPositiveButton != null && mPositiveButton.getVisibility() == View.VISIBLE && isPositiveButtonEnabled()) {
            mPositiveButton.performClick();
            return true;
        }
        return false;
    }

    /** Whether the back key cancels the page. */
    public boolean allowBackPressToCancel() {
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Wiring

    public void setWrapperDialogFragment(WrapperDialogFragment wrapperDialogFragment) {
        mWrapperDialogFragment = wrapperDialogFragment;
    }

    /** The page slides in when it is shown (it is not the first page of its wrapper). */
    public void setAnimationIsShownOnStart() {
        mAnimationIsShownOnStart = true;
    }

    public void setOnPositiveButtonClickedListener(OnPositiveButtonClickedListener listener) {
        mOnPositiveButtonClickedListener = listener;
    }

    public void setOnNegativeButtonClickedListener(OnNegativeButtonClickedListener listener) {
        mOnNegativeButtonClickedListener = listener;
    }

    public void setOnCancelledListener(OnCancelledListener listener) {
        mOnCancelListener = listener;
    }

    public void setDialogFinishedListener(OnDialogFinishedListener listener) {
        mOnDialogFinishedListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        if (mWrapperDialogFragment == null && getParentFragment() instanceof WrapperDialogFragment) {
            mWrapperDialogFragment = (WrapperDialogFragment) getParentFragment();
        }
        if (savedInstanceState != null) {
            mNegativeButtonText = savedInstanceState.getInt(KEY_NEGATIVE_BUTTON_TEXT);
            mPositiveButtonText = savedInstanceState.getInt(KEY_POSITIVE_BUTTON_TEXT);
            mPositiveButtonEnabled = savedInstanceState.getBoolean(KEY_POSITIVE_BUTTON_ENABLED, true);
            mSpinnerPosition = savedInstanceState.getInt(KEY_SPINNER_POSITION, -1);
            String callerTag = savedInstanceState.getString(KEY_CALLER_FRAGMENT_TAG);
            if (callerTag != null) {
                if (savedInstanceState.getBoolean(KEY_CALLER_FRAGMENT_IN_WRAPPER) && getParentFragment() != null) {
                    mCallerFragment = getParentFragment().getChildFragmentManager().findFragmentByTag(callerTag);
                } else {
                    mCallerFragment = mActivity.getSupportFragmentManager().findFragmentByTag(callerTag);
                }
            }
            if (getTag() != null) {
                handleListenersOrientationChange(getTag());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
        outState.putInt(KEY_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
        outState.putBoolean(KEY_POSITIVE_BUTTON_ENABLED, mPositiveButtonEnabled);
        outState.putInt(KEY_SPINNER_POSITION, getSpinnerTitleSelection());
        if (mCallerFragment != null && mCallerFragment.getTag() != null) {
            outState.putString(KEY_CALLER_FRAGMENT_TAG, mCallerFragment.getTag());
            outState.putBoolean(KEY_CALLER_FRAGMENT_IN_WRAPPER, mCallerFragment instanceof DialogContentFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateThemedView(mActivity, R.layout.dialog_content_fragment);

        mTitleBar = root.findViewById(R.id.dialog_content_fragment_title_bar_layout);
        mTitleView = root.findViewById(R.id.dialog_content_fragment_title_title);
        mTitleSpinner = root.findViewById(R.id.dialog_content_fragment_title_spinner);
        mTitleSpinnerButton = root.findViewById(R.id.dialog_content_fragment_title_button_spinner);
        mHomeIcon = root.findViewById(R.id.dialog_content_fragment_title_icon_home);
        mActionIcon = root.findViewById(R.id.dialog_content_fragment_title_icon_action);
        mActionIcon2 = root.findViewById(R.id.dialog_content_fragment_title_icon_action_more);
        mButtonBar = root.findViewById(R.id.dialog_android_button_container);
        mNegativeButton = root.findViewById(R.id.dialog_android_negative_button);
        mPositiveButton = root.findViewById(R.id.dialog_android_positive_button);

        FrameLayout content = root.findViewById(R.id.dialog_android_content);
        View contentView = getContentView(savedInstanceState);
        if (contentView != null) {
            content.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        initTitleBar();
        initButtons();

        if (mAnimationIsShownOnStart) {
            root.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyDialogSize();
    }

    private void initTitleBar() {
        setTitle(getTitle());

        mHomeIcon.setVisibility(showHomeIcon() ? View.VISIBLE : View.GONE);
        mHomeIcon.setOnClickListener(v -> cancel());

        String[] spinnerEntries = showSpinnerEntries();
        if (spinnerEntries != null && spinnerEntries.length > 0) {
            DialogTitleAdapter adapter = new DialogTitleAdapter(mActivity, getTitle(), spinnerEntries,
                    showSpinnerTitles(), showSpinnerDropdownEntries());
            mTitleSpinner.setAdapter(adapter);
            int position = mSpinnerPosition >= 0 ? mSpinnerPosition : getSpinnerInitPosition();
            if (position >= 0 && position < spinnerEntries.length) {
                mTitleSpinner.setSelection(position, false);
            }
            mTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSpinnerPosition = position;
                    onSpinnerItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            showSpinnerTitle(true);
            showTitle(false);
        } else {
            showSpinnerTitle(false);
            showTitle(true);
        }

        String buttonTitle = getTitleSpinnerButtonTitle();
        if (buttonTitle != null) {
            mTitleSpinnerButton.setText(buttonTitle);
            mTitleSpinnerButton.setVisibility(View.VISIBLE);
            mTitleSpinnerButton.setOnClickListener(v -> onTitleSpinnerButtonClicked());
        } else {
            mTitleSpinnerButton.setVisibility(View.GONE);
        }

        mActionIcon.setOnClickListener(v -> onActionIconClicked());
        mActionIcon2.setOnClickListener(v -> onActionIcon2Clicked());
        refreshActionIcon();
        refreshActionIcon2();

        int color = mTitleBarBackgroundColor != 0 ? mTitleBarBackgroundColor : getTitleBarBackgroundColor();
        if (color != 0) {
            setTitleBarBackgroundColor(color);
        }
    }

    private void initButtons() {
        if (mNegativeButtonText != 0) {
            mNegativeButton.setText(mNegativeButtonText);
        }
        mNegativeButton.setVisibility(showCancelButton() ? View.VISIBLE : View.GONE);
        mNegativeButton.setOnClickListener(v -> onNegativeButtonClicked());

        if (mPositiveButtonText != 0) {
            mPositiveButton.setText(mPositiveButtonText);
        }
        mPositiveButton.setVisibility(showPositiveButton() ? View.VISIBLE : View.GONE);
        mPositiveButton.setTextColor(getPositiveButtonTextColor());
        mPositiveButton.setOnClickListener(v -> {
            if (isPositiveButtonEnabled() && onPositiveButtonClicked()) {
                finishDialogAndPopFragment(false);
            }
        });
        enablePositiveButton(mPositiveButtonEnabled);
        updateButtonBarVisibility();
    }

    private void updateButtonBarVisibility() {
        if (mButtonBar != null) {
            boolean anyButton = mNegativeButton.getVisibility() == View.VISIBLE || mPositiveButton.getVisibility() == View.VISIBLE;
            mButtonBar.setVisibility(anyButton ? View.VISIBLE : View.GONE);
        }
    }

    /** Dialog width: the whole screen in landscape on phones if asked for, else at most 560 dp. */
    private void applyDialogSize() {
        if (mWrapperDialogFragment == null || mActivity == null) {
            return;
        }
        Dialog dialog = mWrapperDialogFragment.getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean landscapePhone = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && configuration.smallestScreenWidthDp < 600;
        if (landscapePhone && showFullscreenInLandscapeOnPhones()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int maxWidth = (int) (560 * metrics.density);
            window.setLayout(Math.min(maxWidth, metrics.widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Title bar

    public void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    protected void showTitle(boolean show) {
        if (mTitleView != null) {
            mTitleView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void showSpinnerTitle(boolean show) {
        if (mTitleSpinner != null) {
            mTitleSpinner.setVisibility(show && mTitleSpinner.getAdapter() != null ? View.VISIBLE : View.GONE);
        }
    }

    /** The selected spinner position; the initial one while no spinner exists. */
    protected int getSpinnerTitleSelection() {
        if (mTitleSpinner != null && mTitleSpinner.getAdapter() != null) {
            return mTitleSpinner.getSelectedItemPosition();
        }
        return mSpinnerPosition >= 0 ? mSpinnerPosition : getSpinnerInitPosition();
    }

    protected void setTitleSpinnerButtonText(String text) {
        if (mTitleSpinnerButton != null) {
            mTitleSpinnerButton.setText(text);
        }
    }

    /** Colours the title bar; title, spinner and icons turn white or black to stay readable. */
    protected void setTitleBarBackgroundColor(int color) {
        mTitleBarBackgroundColor = color;
        if (mTitleBar == null) {
            return;
        }
        mTitleBar.setBackgroundColor(color);
        int contentColor = ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? 0xFFFFFFFF : 0xFF000000;
        mTitleView.setTextColor(contentColor);
        mTitleSpinnerButton.setTextColor(contentColor);
        mHomeIcon.setColorFilter(contentColor);
        mActionIcon.setColorFilter(contentColor);
        mActionIcon2.setColorFilter(contentColor);
    }

    /** Shows the first action icon as the page currently wants it. */
    protected void refreshActionIcon() {
        refreshIcon(mActionIcon, getActionIconDrawable(), getActionIconToolTip());
    }

    protected void refreshActionIcon2() {
        refreshIcon(mActionIcon2, getActionIcon2Drawable(), getActionIcon2ToolTip());
    }

    private void refreshIcon(ImageView icon, int drawable, String toolTip) {
        if (icon == null) {
            return;
        }
        if (drawable == 0) {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setImageResource(drawable);
        icon.setContentDescription(toolTip);
        TooltipCompat.setTooltipText(icon, toolTip);
        icon.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------------
    // Buttons

    protected void enablePositiveButton(boolean enable) {
        mPositiveButtonEnabled = enable;
        if (mPositiveButton != null) {
            mPositiveButton.setEnabled(enable);
            mPositiveButton.setAlpha(enable ? 1f : 0.5f);
        }
    }

    protected boolean isPositiveButtonEnabled() {
        return mPositiveButtonEnabled;
    }

    protected void setPositiveButtonVisible(boolean visible) {
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateButtonBarVisibility();
        }
    }

    protected void setNegativeButtonVisible(boolean visible) {
        if (mNegativeButton != null) {
            mNegativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            updateButtonBarVisibility();
        }
    }

    protected void setTextOfPositiveButton(int text) {
        mPositiveButtonText = text;
        if (mPositiveButton != null && text != 0) {
            mPositiveButton.setText(text);
        }
    }

    protected void setNegativeButtonText(int text) {
        mNegativeButtonText = text;
        if (mNegativeButton != null && text != 0) {
            mNegativeButton.setText(text);
        }
    }

    /**
     * Positive button: hands {@link #returnValues()} to the positive listener.
     *
     * @return true when the page shall close now
     */
    public boolean onPositiveButtonClicked() {
        if (mOnPositiveButtonClickedListener != null) {
            mOnPositiveButtonClickedListener.onPositiveButtonClicked(returnValues());
        }
        return true;
    }

    /** Negative button: tells the negative listener, then cancels the page. */
    protected void onNegativeButtonClicked() {
        if (mOnNegativeButtonClickedListener != null) {
            mOnNegativeButtonClickedListener.onNegativeButtonClicked();
        }
        cancel();
    }

    /** Closes the page as cancelled. */
    public void cancel() {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel();
        }
        finishDialogAndPopFragment(true);
    }

    /**
     * Closes the page: the dialog-finished listener gets {@link #returnValues()}, or null and
     * {@code cancelled} true, then the wrapper shows the page below or closes.
     */
    protected void finishDialogAndPopFragment(boolean cancelled) {
        finishDialogAndPopFragmentWithReturnValues(cancelled, cancelled ? null : returnValues());
    }

    /** As {@link #finishDialogAndPopFragment(boolean)}, with the result given by the caller. */
    protected void finishDialogAndPopFragmentWithReturnValues(boolean cancelled, Bundle values) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mOnDialogFinishedListener != null) {
            mOnDialogFinishedListener.onDialogFinished(cancelled ? null : values, cancelled);
        }
        WrapperDialogFragment wrapper = mWrapperDialogFragment;
        if (wrapper == null && getParentFragment() instanceof WrapperDialogFragment) {
            wrapper = (WrapperDialogFragment) getParentFragment();
        }
        if (wrapper != null && wrapper.isAdded()) {
            wrapper.popContentFragment();
        } else if (mActivity != null) {
            mActivity.popParentDialogFragment();
        }
    }
}
