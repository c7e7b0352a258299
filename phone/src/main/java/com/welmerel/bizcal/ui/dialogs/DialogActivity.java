/*
 * Hosts a stack of dialog fragments inside one activity. Callers build the launch intent with the
 * start fragment's class name, its arguments and up to three pass-through strings that are copied
 * into any result. changeFragment pushes a fragment tag with a request code and hides the previous
 * fragment. finish(int, Intent) pops one level and hands the result to the fragment underneath
 * through onActivityResult, or ends the activity with that result when only the root is left. Both
 * stacks and the back-press flag survive recreation through saved state.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.appwidgets.configuration.WidgetThemeDialogFragment;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Stack;

public class DialogActivity extends BaseAuthActivity {

    /**
     * Extra holding the start fragment's class name.
     */
    private static final String STARTFRAGMENT = "mStartFragment_class";
    /**
     * Tags and request codes are pushed and popped together, so the two stacks stay the same
     * length.
     */
    private final Stack mFragmentTagStack = new Stack<>();
    private final Stack mRequestCodeStack = new Stack<>();
    private BaseDialogFragment mCurrentFragment;
    private String mStartFragment;
    private boolean mForceLightTheme;
    /**
     * Once cleared by disableBackPress, back presses are ignored; the flag is kept in saved state.
     */
    private boolean mBackPressEnabled;

    public static Intent getIntent(Context context, Class fragmentClass, Bundle bundle, String... untouchedValues) {
        // Only three pass-through slots exist, one per extra key below.
        if (untouchedValues.length > 3) {
            throw new IllegalArgumentException("more than 3 values aren't allowed");
        }
        Intent intent = new Intent(context, DialogActivity.class);
        // The caller's bundle becomes the start fragment's arguments in onCreate, together with
        // the internal keys added here.
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        intent.putExtra(STARTFRAGMENT, fragmentClass.getName());
        // A light theme is forced only when the caller is WidgetConfigureActivity.
        intent.putExtra("key.theme.light",
                context instanceof WidgetConfigureActivity);

        if (untouchedValues.length > 0) {
            intent.putExtra("untouched_value_1", untouchedValues[0]);
        }
        if (untouchedValues.length > 1) {
            intent.putExtra("untouched_value_2", untouchedValues[1]);
        }
        if (untouchedValues.length > 2) {
            intent.putExtra("untouched_value_3", untouchedValues[2]);
        }

        return intent;
    }

    public static void open(Fragment fragment, int requestCode,
                            Class dialogFragment, Bundle arguments,
                            String... untouchedValues) {

        Intent intent = getIntent(fragment.getActivity(), dialogFragment, arguments, untouchedValues);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void open(Activity activity, int requestCode, Class dialogFragment,
                            Bundle arguments, String... untouchedValues) {

        Intent intent = getIntent(activity, dialogFragment, arguments, untouchedValues);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        FrameLayout dialogLayout = findViewById(R.id.dialog_frame_layout);

        // Side padding is added only when the integer resource sw_dp is at least 720.
        int width = getResources().getInteger(R.integer.sw_dp);
        if (width >= 720 && dialogLayout != null) {
            // Target dialog width in dp is 860 in portrait and 720 in landscape.
            int dialogWidth = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 860 : 720;
            // Half of the spare width, converted from dp to pixels with densityDpi / 160 and
            // clamped at zero. At 1280 dp landscape and 320 dpi: (1280 - 720) / 2 = 280 dp, times
            // 2 = 560 px a side.
            int marginDp = Math.max(0, Math.round((getResources().getConfiguration().screenWidthDp - dialogWidth) / 2f * (getResources().getDisplayMetrics().densityDpi / 160f)));
            dialogLayout.setPadding(marginDp, dialogLayout.getPaddingTop(), marginDp, dialogLayout.getPaddingBottom());
        }

        if (Util.isChromeOSOrWindows() && dialogLayout != null) {
            // a primary button press outside the padded dialog area closes the dialog
            dialogLayout.setOnGenericMotionListener((v, event) -> {
                // Only the horizontal padding counts as outside, so clicks above or below the
                // content do not close the dialog.
                if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY
                        && event.getAction() == MotionEvent.ACTION_BUTTON_PRESS
                        && (event.getX() < dialogLayout.getPaddingLeft() ||
                        event.getX() > dialogLayout.getWidth() - dialogLayout.getPaddingRight())) {
                    onBackPressed();
                    return true;
                }
                return false;
            });
        }

        Bundle startFragmentArgs = getIntent().getExtras();

        if (startFragmentArgs != null) {
            mStartFragment = startFragmentArgs.getString(STARTFRAGMENT, "");
            mForceLightTheme = startFragmentArgs.getBoolean("key.theme.light", false);
        }

        if (mForceLightTheme) {
            setTheme(R.style.Theme_BizCal);
        }

        if (savedInstanceState == null) {
            if (startFragmentArgs != null) {
                // On a fresh start the root fragment gets the whole extras bundle as its arguments
                // and request code -1.
                BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(this, mStartFragment);
                fragment.setArguments(startFragmentArgs);
                changeFragment(fragment, mStartFragment, -1);
            }
            mBackPressEnabled = true;
        } else {
            // The fragment manager restores the fragments itself; here only the stacks are rebuilt
            // and every fragment below the top is hidden again.
            ArrayList<String> fragmentTagStackList = savedInstanceState.getStringArrayList("fragmenttagstack");
            mFragmentTagStack.addAll(fragmentTagStackList);
            mRequestCodeStack.addAll(savedInstanceState.getIntegerArrayList("requestcodestack"));
            mBackPressEnabled = savedInstanceState.getBoolean("mBackPressEnabled");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // The loop stops before the last tag so the top fragment stays visible.
            for (int i = 0; i < fragmentTagStackList.size() - 1; i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTagStackList.get(i));
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }

            if (!transaction.isEmpty()) {
                transaction.commit();
            }

            String currentTag = (String) mFragmentTagStack.peek();
            mCurrentFragment = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
        }

        ThemeUtil.updateStatusBarIconColor(this, Color.BLACK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into lists because a Bundle cannot hold a Stack.
        outState.putStringArrayList("fragmenttagstack", new ArrayList(mFragmentTagStack));
        outState.putIntegerArrayList("requestcodestack", new ArrayList(mRequestCodeStack));
        outState.putBoolean("mBackPressEnabled", mBackPressEnabled);
    }

    @Override
    public void onBackPressed() {
        if (mBackPressEnabled) {
            // The widget theme fragment cancels any running preview task, then closes through
            // default back handling without callFinish.
            if (mCurrentFragment instanceof WidgetThemeDialogFragment) {
                AsyncTask task = ((WidgetThemeDialogFragment) mCurrentFragment).getPreviewTask();
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                super.onBackPressed();
            } else {
                if (mCurrentFragment instanceof AttachmentAttendeeAccessDialogFragment) {
                    ((AttachmentAttendeeAccessDialogFragment) mCurrentFragment).callCancelFinish();
                } else {
                    // The root check is read before callFinish, and default back handling runs
                    // only when at most one fragment is on the stack.
                    boolean isRootFragment = mFragmentTagStack.size() <= 1;
                    if (mCurrentFragment != null) {
                        mCurrentFragment.callFinish();
                    }
                    if (isRootFragment) {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * The request code is later handed to the fragment underneath when this one finishes through
     * finish(int, Intent).
     */
    public void changeFragment(BaseDialogFragment fragment, String tag, int requestCode) {
        mFragmentTagStack.add(tag);
        mRequestCodeStack.add(requestCode);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The previous fragment is hidden, not removed, so its state is kept for when it is shown
        // again.
        if (mCurrentFragment != null) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.hide(mCurrentFragment);
        }

        transaction.add(R.id.content, fragment, tag).commit();

        mCurrentFragment = fragment;
    }

    /**
     * When the first pass-through value exists, all three are copied into the result; any that
     * were not given come back as null.
     */
    public void finish(int resultCode, Intent resultData) {
        if (getIntent().hasExtra("untouched_value_1")) {
            if (resultData == null) {
                resultData = new Intent();
            }

            resultData.putExtra("untouched_value_1", getIntent().getStringExtra("untouched_value_1"));
            resultData.putExtra("untouched_value_2", getIntent().getStringExtra("untouched_value_2"));
            resultData.putExtra("untouched_value_3", getIntent().getStringExtra("untouched_value_3"));
        }

        // With nested fragments the top one is removed and the one below is shown. A child pushed
        // with code 5 that finishes with RESULT_OK and data makes the parent receive
        // onActivityResult(5, RESULT_OK, data).
        if (mFragmentTagStack.size() > 1) {
            mFragmentTagStack.pop();
            int requestCode = (int) mRequestCodeStack.pop();

            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag((String) mFragmentTagStack.peek());

            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                        .remove(mCurrentFragment)
                        .show(currentFragment)
                        .commit();

                mCurrentFragment = (BaseDialogFragment) currentFragment;

                mCurrentFragment.onActivityResult(requestCode, resultCode, resultData);
            }
        } else {
            // Only at the root does the activity set its result and close.
            setResult(resultCode, resultData);
            finish();
        }
    }

    /**
     * The start fragment's class name, or null when the intent had no extras.
     */
    public String getStartFragment() {
        return mStartFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the current fragment's exact class is one of those
        // listed; subclasses do not match.
        String className = mCurrentFragment.getClass().getName();

        if (className.equals(GoProDialogFragment.class.getName()) ||
                className.equals(HolidaysDialogFragment.class.getName()) ||
                className.equals(SchoolHolidaysDialogFragment.class.getName()) ||
                className.equals(AttachmentSelectStorageDialogFragment.class.getName()) ||
                className.equals(UploadDialogFragment.class.getName()) ||
                className.equals(CalendarEditDialogFragment.class.getName()) ||
                className.equals(TemplateSetupAssistantDialogFragment.class.getName()) ||
                className.equals(TemplateSelectionDialogFragment.class.getName())) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void disableBackPress() {
        mBackPressEnabled = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.syncLog("DialogActivity.onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach only the fragment currently on top.
        if(mCurrentFragment != null) {
            mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
