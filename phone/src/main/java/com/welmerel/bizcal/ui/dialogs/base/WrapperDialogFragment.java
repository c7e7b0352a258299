/*
 * Hosts one dialog window whose content is a stack of child content fragments, with their tags
 * kept in a stack so that the top tag names the visible one. showWrapperDialogFragment reuses the
 * wrapper registered under a tag unless it is missing, not added or already dismissed. Otherwise
 * it builds a new wrapper around the first content fragment and hands it to the activity.
 * changeContentFragment pushes a screen, and popContentFragment goes back one screen or closes the
 * dialog. The tag stack survives recreation through the saved bundle, and key presses are routed
 * to the current content fragment.
 */
package com.welmerel.bizcal.ui.dialogs.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class WrapperDialogFragment extends DialogFragment {

    public static final String TAG = WrapperDialogFragment.class.getName();

    protected BaseActivity mActivity;

    /**
     * Holds the tags in push order. A size of 1 means only the first content fragment is present.
     */
    private final Stack mContentFragmentTagStack = new Stack();
    /**
     * Receives back-press cancels and keyboard shortcuts. It is set by the constructor, by add,
     * change and pop, and, after recreation, by the tag lookup in onCreate.
     */
    private DialogContentFragment mCurrentContentFragment;
    private String mCurrentContentFragmentTag;
    /**
     * Together with the next field, this lets repeats of the same key within 200 ms be dropped.
     */
    private long mLastKeyboardEventTime;
    private int mLastKeyboardKeyCode;
    /**
     * Set in onDismiss so that a wrapper which is closing but still found by tag is not reused.
     */
    private boolean mDismissed;

    public WrapperDialogFragment() {}

    /**
     * Only stores the fragment and its tag. The fragment is added to the child manager later, in
     * onCreateDialog.
     */
    public WrapperDialogFragment(DialogContentFragment fragment, String tag) {
        mCurrentContentFragment = fragment;
        mCurrentContentFragmentTag = tag;
    }

    public static WrapperDialogFragment showWrapperDialogFragment(DialogContentFragment contentFragment, BaseActivity activity, String wrapperDialogFragmentTag, String contentFragmentTag) {
        WrapperDialogFragment wrapperDialogFragment = (WrapperDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(wrapperDialogFragmentTag);
        // A reused wrapper does not receive contentFragment here. Callers get the wrapper back and
        // can push the content themselves.
        if (wrapperDialogFragment == null || !wrapperDialogFragment.isAdded() || wrapperDialogFragment.isDismissed()) {
            wrapperDialogFragment = new WrapperDialogFragment(contentFragment, contentFragmentTag);
            activity.changeDialogFragment(wrapperDialogFragment, wrapperDialogFragmentTag);
        }
        return wrapperDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (BaseActivity) getActivity();

        if (savedInstanceState != null) {
            // restore the content fragment tag stack
            final ArrayList<String> titleTagStack = savedInstanceState.getStringArrayList("key.extra.content.fragment.tag.stack");
            if (titleTagStack != null) {
                mContentFragmentTagStack.addAll(titleTagStack);
            }

            if (!mContentFragmentTagStack.isEmpty()) {
                String currentFragmentTag = (String) mContentFragmentTagStack.peek();
                final List<Fragment> fragments = getChildFragmentManager().getFragments();
                // Each restored content child is pointed back at this instance. Only the child
                // whose tag is on top of the stack becomes current.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof DialogContentFragment) {
                        DialogContentFragment contentFragment = ((DialogContentFragment) fragment);
                        contentFragment.setWrapperDialogFragment(this);
                        if (fragment.getTag() != null && fragment.getTag().equals(currentFragmentTag)) {
                            mCurrentContentFragment = contentFragment;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the children itself, so adding the
        // first fragment again would duplicate it.
        if (savedInstanceState == null) {
            addContentFragment(mCurrentContentFragment, mCurrentContentFragmentTag);
        }

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Back and outside taps do not close the dialog directly. Back is handled by the key
        // listener below, which lets the content fragment decide.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Acting only on a completed, uncancelled release makes one press cancel once. A back
            // key down falls through to the branch below like any other key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                cancelContentFragment();
                return true;

            } else if (mCurrentContentFragment != null) {
                // ignore events that are too frequent
                long time = System.currentTimeMillis();
                // For example, pressing the same key twice 150 ms apart drops the second event,
                // while 250 ms apart or a different key passes. A key down and its release within
                // 200 ms share a key code, so the release is dropped.
                if ((time - mLastKeyboardEventTime <= 200) && (keyCode == mLastKeyboardKeyCode)) {
                    return false;
                }
                mLastKeyboardEventTime = time;
                mLastKeyboardKeyCode = keyCode;

                return mCurrentContentFragment.handleShortcuts(keyCode, event);
            }
            return false;
        });

        return dialog;
    }

    @Override
    public int getTheme() {
        // The dialog style follows the stored theme colour and is either dark or light.
        final int theme = Settings.Themecolor.getTheme(mActivity);
        if (ThemeUtil.isDialogDarkThemed(theme)) {
            return R.style.Theme_BizCal_Android_Dialog_Dark;
        }
        return R.style.Theme_BizCal_Android_Dialog_Light;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflateThemedView(mActivity, R.layout.dialog_wrapper_fragment);
        setupSystemBarInsets(view);
        return view;
    }

    private void setupSystemBarInsets(View view) {
        if (view == null) {
            return;
        }

        // Insets are added to padding captured once, so repeated inset passes do not accumulate.
        // For example, a top padding of 16 and a bar of 24 always give 40, never 64.
        final int initialPaddingLeft = view.getPaddingLeft();
        final int initialPaddingTop = view.getPaddingTop();
        final int initialPaddingRight = view.getPaddingRight();
        final int initialPaddingBottom = view.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            final Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            final int left = initialPaddingLeft + insets.left;
            final int top = initialPaddingTop + insets.top;
            final int right = initialPaddingRight + insets.right;
            final int bottom = initialPaddingBottom + insets.bottom;

            // Padding is set only when a value differs, which avoids relayout on unchanged insets.
            // The insets are returned unconsumed so children still receive them.
            if (v.getPaddingLeft() != left
                    || v.getPaddingTop() != top
                    || v.getPaddingRight() != right
                    || v.getPaddingBottom() != bottom) {
                v.setPadding(left, top, right, bottom);
            }
            return windowInsets;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stack is copied into an ArrayList of tags under the same key that onCreate reads
        // back.
        outState.putStringArrayList("key.extra.content.fragment.tag.stack", new ArrayList(mContentFragmentTagStack));
        super.onSaveInstanceState(outState);
    }

    private void cancelContentFragment() {
        // When the content fragment refuses, back does nothing, but the key listener still reports
        // the event as consumed.
        if (mCurrentContentFragment.allowBackPressToCancel()) {
            mCurrentContentFragment.cancel();
        }
    }

    private void addContentFragment(DialogContentFragment fragment, String fragmentTag) {
        mContentFragmentTagStack.add(fragmentTag);
        getChildFragmentManager().beginTransaction()
                .add(R.id.dialog_android_fragment_container, fragment, fragmentTag)
                .commit();
        mCurrentContentFragment = fragment;
    }

    public void changeContentFragment(DialogContentFragment fragment, String fragmentTag) {
        // Requesting the tag that is already current is a no-op and pushes nothing onto the stack.
        if (mCurrentContentFragment != null && mCurrentContentFragment.getTag() != null && TextUtils.equals(mCurrentContentFragment.getTag(), fragmentTag)) {
            return;
        }
        mContentFragmentTagStack.add(fragmentTag);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A TopDialogContentFragment is laid over the current one without a slide, and the current
        // one stays visible beneath it.
        if (mCurrentContentFragment != null && !(fragment instanceof TopDialogContentFragment)) {
            fragment.setAnimationIsShownOnStart();
            // Set the custom animations
            if (Util.isRightToLeft(mActivity))
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            else
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ft.hide(mCurrentContentFragment);
        }
        ft.add(R.id.dialog_android_fragment_container, fragment, fragmentTag).commit();
        mCurrentContentFragment = fragment;
    }

    public void popContentFragment() {
        // With one tag left, the activity pops the parent dialog. With more, the top tag is
        // removed and the one below is shown. With an empty stack, the wrapper dismisses itself.
        if (mContentFragmentTagStack.size() == 1) {
            mActivity.popParentDialogFragment();
        } else if (mContentFragmentTagStack.size() > 1) {
            mContentFragmentTagStack.pop();
            Fragment fragment = getChildFragmentManager().findFragmentByTag((String) mContentFragmentTagStack.peek());

            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // When a TopDialogContentFragment leaves, the fragment below was never hidden, so
                // only the removal is needed.
                if (!(mCurrentContentFragment instanceof TopDialogContentFragment)) {
                    if (Util.isRightToLeft(mActivity))
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    else
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction.show(fragment);
                }
                fragmentTransaction.remove(mCurrentContentFragment).commit();

                mCurrentContentFragment = (DialogContentFragment) fragment;
            }
        } else {
            dismiss();
        }
    }

    public static View inflateThemedView(Context context, int layoutId) {
        final int theme = Settings.Themecolor.getTheme(context);
        // A stored theme of 1 inflates through a wrapper carrying Theme_BizCal. Any other value
        // uses the context's own theme.
        if (theme == 1) {
            // Wrap the context with the app theme before inflating
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_BizCal);
            return View.inflate(contextThemeWrapper, layoutId, null);
        } else {
            return View.inflate(context, layoutId, null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mDismissed = true;
    }

    public boolean isDismissed() {
        return mDismissed;
    }
}
