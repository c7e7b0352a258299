/*
 * Shows a dialog with a title and a message, optionally rendered from HTML, and connects its
 * buttons to callbacks of the activity or fragment that opened it. The static showDialog overloads
 * pass title, message, return bundle and two flags to DialogContentFragment.showDialog. The
 * constructor reads them back from its varargs by position in that same order. The fields are
 * written in onSaveInstanceState and read back in onCreate, but button listeners are not among
 * them, so handleListenersOrientationChange sets them again from the dialog tag. getTitle,
 * getContentView, getPositiveButtonTextColor and returnValues supply the dialog's text, body,
 * button colour and result.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.configuration.WidgetConfigureActivity;
import com.welmerel.bizcal.appwidgets.configuration.importexport.ImportExportDialog;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.TasksFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.base.TopDialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareDialogFragment;
import com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment;
import com.welmerel.bizcal.ui.dialogs.tabdialogs.CalendarChooseDialogFragment;
import com.welmerel.bizcal.ui.dialogs.tabdialogs.CollectionGroupDialogFragment;
import com.welmerel.bizcal.ui.dialogs.timezone.TimeZonePickerDialogFragment;
import com.welmerel.bizcal.ui.noos.BaseAuthActivity;
import com.welmerel.bizcal.ui.settings.AttachmentPreferences;
import com.welmerel.bizcal.ui.settings.ReminderOngoingPreferences;
import com.welmerel.bizcal.ui.settings.ThemeColorPreferences;
import com.welmerel.bizcal.util.Util;

public class MessageDialogFragment extends TopDialogContentFragment {

    /**
     * Title returned by getTitle; stays null when no string title was given.
     */
    private String mTitle;

    private String mMessage;

    /**
     * Bundle handed back unchanged by returnValues; may be null.
     */
    private Bundle mBundleToReturn;

    /**
     * When true, getContentView parses the message as HTML instead of showing it as plain text.
     */
    private boolean mTextFromHtml;

    /**
     * Only affects the positive button's text colour.
     */
    private boolean mPositiveButtonIsProButton;

    /**
     * Simplest overload: no tag, orientation value 0, all four listener positions null and no
     * return bundle, so the dialog only shows title and message.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, int flags, String title, String message) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, callerFragment, null,
                0, flags, null, null, null, null, title, message);
    }

    /**
     * Takes positive and negative button listeners; the two nulls fill the cancelled and closed
     * listener positions, which the constructor takes in that order.
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag, int allowedScreenOrientations, int flags, OnPositiveButtonClickedListener listenerForPositiveButton, OnNegativeButtonClickedListener listenerForNegativeButton, String title, String message) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, callerFragment, tag,
                allowedScreenOrientations, flags, listenerForPositiveButton, listenerForNegativeButton,
                null, null, title, message);
    }

    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, int allowedScreenOrientations, int flags, OnPositiveButtonClickedListener listenerForPositiveButton, OnNegativeButtonClickedListener listenerForNegativeButton, String title, String message, Bundle bundleToReturn) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, fragment, tag,
                allowedScreenOrientations, flags, listenerForPositiveButton, listenerForNegativeButton,
                null, null, title, message, bundleToReturn);
    }

    /**
     * Takes only a closed-dialog listener, passed in the fourth listener position after three
     * nulls.
     */
    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, int allowedScreenOrientations, int flags, OnDialogFinishedListener listenerForClosedDialog, String title, String message, Bundle bundleToReturn) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, fragment, tag,
                allowedScreenOrientations, flags, null, null, null, listenerForClosedDialog, title,
                message, bundleToReturn);
    }

    /**
     * Adds the HTML flag as the fourth vararg, after the return bundle.
     */
    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, int allowedScreenOrientations, int flags, OnPositiveButtonClickedListener listenerForPositiveButton, OnNegativeButtonClickedListener listenerForNegativeButton, String title, String message, Bundle bundleToReturn, boolean textFromHtml) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, fragment, tag,
                allowedScreenOrientations, flags, listenerForPositiveButton, listenerForNegativeButton,
                null, null, title, message, bundleToReturn, textFromHtml);
    }

    /**
     * Adds the pro-button flag as the fifth vararg, which colours the positive button.
     */
    public static void showDialog(BaseActivity activity, Fragment fragment, String tag, int allowedScreenOrientations, int flags, OnPositiveButtonClickedListener listenerForPositiveButton, OnNegativeButtonClickedListener listenerForNegativeButton, String title, String message, Bundle bundleToReturn, boolean textFromHtml, boolean positiveButtonIsProButton) {
        DialogContentFragment.showDialog(MessageDialogFragment.class, activity, fragment, tag,
                allowedScreenOrientations, flags, listenerForPositiveButton, listenerForNegativeButton,
                null, null, title, message, bundleToReturn, textFromHtml, positiveButtonIsProButton);
    }

    /**
     * No-argument constructor used when the fragment is recreated; the fields are then filled only
     * from the saved state in onCreate.
     */
    public MessageDialogFragment() {}

    /**
     * Each extra argument is optional and read by index. A null or wrongly typed entry is skipped
     * and its field keeps its default, null or false. Example: args "Title", "Text", null,
     * Boolean.TRUE leave mBundleToReturn null, set mTextFromHtml and leave
     * mPositiveButtonIsProButton false.
     */
    public MessageDialogFragment(int screenOrientationLock, int flags, Fragment callerFragment, OnPositiveButtonClickedListener listenerForPositiveButton, OnNegativeButtonClickedListener listenerForNegativeButton, OnCancelledListener listenerForCancelledDialog, OnDialogFinishedListener listenerForClosedDialog, Object... args) {
        super(screenOrientationLock, flags, callerFragment, listenerForPositiveButton,
                listenerForNegativeButton, listenerForCancelledDialog, listenerForClosedDialog);

        // With fewer than two arguments nothing is read, not even the title.
        if (args != null && args.length >= 2) {
            if (args[0] != null && args[0] instanceof String) {
                mTitle = (String) args[0];
            }

            if (args[1] != null && args[1] instanceof String) {
                mMessage = (String) args[1];
            }

            if (args.length >= 3) {
                if (args[2] != null && args[2] instanceof Bundle) {
                    mBundleToReturn = (Bundle) args[2];
                }

                if (args.length >= 4) {
                    if (args[3] != null && args[3] instanceof Boolean) {
                        mTextFromHtml = (Boolean) args[3];
                    }

                    if (args.length >= 5) {
                        if (args[4] != null && args[4] instanceof Boolean) {
                            mPositiveButtonIsProButton = (Boolean) args[4];
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys must match those written in onSaveInstanceState; a missing boolean key reads as
        // false and a missing string or bundle as null.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("key.extra.title");
            mMessage = savedInstanceState.getString("key.extra.message");
            mBundleToReturn = savedInstanceState.getBundle("key.extra.bundle");
            mTextFromHtml = savedInstanceState.getBoolean("key.extra.text.from.html");
            mPositiveButtonIsProButton = savedInstanceState.getBoolean("key.extra.positive.button.pro");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Every field is written, including nulls, before the base class saves its own state.
        outState.putString("key.extra.title", mTitle);
        outState.putString("key.extra.message", mMessage);
        outState.putBoolean("key.extra.text.from.html", mTextFromHtml);
        outState.putBoolean("key.extra.positive.button.pro", mPositiveButtonIsProButton);
        outState.putBundle("key.extra.bundle", mBundleToReturn);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Tags not listed here get no listeners back after recreation.
        switch (tag) {
            // After setting the closed listener this case falls through, so the discard_map and
            // remove.timezone checks also run. They bind only when the caller fragment has their
            // type: a revoke.user dialog opened from a DetailFragmentPage would also get the
            // map-discard positive listener.
            case "TAG:message.dialog.fragment.auth.revoke.user":
                if (mActivity instanceof BaseAuthActivity) {
                    setDialogFinishedListener(((BaseAuthActivity) mActivity)::revokeUser);
                }
                // falls through
            case "TAG:message.dialog.fragment.discard_map":
                // Falls through into the remove.timezone case, where the
                // TimeZonePickerDialogFragment check runs as well.
                if (mCallerFragment instanceof DetailFragmentPage) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((DetailFragmentPage) mCallerFragment)
                            .getPageView()
                            .getMapViewCard()
                            .discardAddressDialogPositiveButtonClicked());
                }
                // falls through
            case "TAG:message.dialog.fragment.remove.timezone":
                if (mCallerFragment instanceof TimeZonePickerDialogFragment) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((TimeZonePickerDialogFragment) mCallerFragment)
                            .removeTimeZoneFromHistory(positiveButtonClickedExtra));
                }
                break;
            // A method reference such as ::revokeService captures the activity instance present
            // now. The lambdas elsewhere read mActivity or mCallerFragment again each time they
            // run.
            case "TAG:message.dialog.fragment.auth.revoke.service":
                if (mActivity instanceof BaseAuthActivity) {
                    setOnPositiveButtonClickedListener(((BaseAuthActivity) mActivity)::revokeService);
                }
                break;
            case "TAG:message.dialog.fragment.delete.checked.tasks":
                if (mCallerFragment instanceof TasksFragment) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((TasksFragment) mCallerFragment)
                            .deleteCheckedTasks());
                }
                break;
            case "TAG:message.dialog.fragment.popup.cancel.event.hint":
                if (mActivity instanceof MainActivity) {
                    setOnPositiveButtonClickedListener(((MainActivity) mActivity)::cancelEventHint);
                }
                break;
            // The positive button opens the pro upgrade screen and ignores the extra passed to it.
            case "TAG:message.dialog.fragment.popup.action.mode":
                if (mActivity instanceof MainActivity) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((MainActivity) mActivity).startGoProActivity());
                }
                break;
            case "TAG:message.dialog.fragment.move.subtasks.days":
                if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(((EditActivity) mActivity)::moveSubtasksDays);
                }
                break;
            case "TAG:message.dialog.fragment.move.subtasks.minutes":
                if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(((EditActivity) mActivity)::moveSubtasksMinutes);
                }
                break;
            case "TAG:message.dialog.fragment.editactivity.template.save":
                if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((EditActivity) mActivity)
                            .finishWithAttachmentAccess(false));
                }
                break;
            // Positive finishes editing with attachment access set to true; negative finishes with
            // false.
            case "TAG:message.dialog.fragment.editactivity.event.task.save":
                if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((EditActivity) mActivity)
                            .finishWithAttachmentAccess(true));
                    setOnNegativeButtonClickedListener(() -> ((EditActivity) mActivity)
                            .finishWithAttachmentAccess(false));
                }
                break;
            // The same tag is served by whichever of MainActivity or EditActivity hosts the
            // dialog; any other host gets no listener.
            case "TAG:message.dialog.fragment.delete.items":
                if (mActivity instanceof MainActivity) {
                    setOnPositiveButtonClickedListener(((MainActivity) mActivity)::deleteItem);
                } else if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(((EditActivity) mActivity)::deleteItem);
                }
                break;
            case "TAG:message.dialog.fragment.delete.collection.group":
                if (mCallerFragment instanceof CollectionGroupDialogFragment) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((CollectionGroupDialogFragment) mCallerFragment)
                            .deleteCollectionAndFinishDialog());
                }
                break;
            case "TAG:message.dialog.fragment.local.storage.upload":
                if (mCallerFragment instanceof AttachmentPreferences) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((AttachmentPreferences) mCallerFragment)
                            .setLocalStorageUploadPref());
                }
                break;
            case "TAG:message.dialog.fragment.delete.single.item":
                if (mCallerFragment instanceof HistoryDialogFragment) {
                    setOnPositiveButtonClickedListener(((HistoryDialogFragment) mCallerFragment)::deleteSingleItem);
                }
                break;
            case "TAG:message.dialog.fragment.delete.selected.items":
                if (mCallerFragment instanceof HistoryDialogFragment) {
                    setOnPositiveButtonClickedListener(((HistoryDialogFragment) mCallerFragment)::deleteSelectedItems);
                }
                break;
            case "TAG:message.dialog.fragment.delete.all.items":
                if (mCallerFragment instanceof HistoryDialogFragment) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((HistoryDialogFragment) mCallerFragment)
                            .deleteAllItems());
                }
                break;
            case "TAG:message.dialog.fragment.calendar.choose":
                if (mCallerFragment instanceof CalendarChooseDialogFragment) {
                    // The reference binds to the caller's mTemplateAdapter as it is when this
                    // runs, not to a later replacement.
                    setOnPositiveButtonClickedListener(((CalendarChooseDialogFragment) mCallerFragment).mTemplateAdapter::deleteTemplate);
                }
                break;
            case "TAG:message.dialog.fragment.widget.save":
                // Both buttons end widget configuration, the positive one with true and the
                // negative one with false.
                if (mActivity instanceof WidgetConfigureActivity) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((WidgetConfigureActivity) mActivity)
                            .finish(true));
                    setOnNegativeButtonClickedListener(() -> ((WidgetConfigureActivity) mActivity)
                            .finish(false));
                }
                break;
            case "TAG:message.dialog.fragment.show.reminder.on.lockscreen":
                // Positive enables showing the reminder on the lock screen; negative removes it.
                if (mCallerFragment instanceof ReminderOngoingPreferences) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((ReminderOngoingPreferences) mCallerFragment)
                            .setOnLockscreen());
                    setOnNegativeButtonClickedListener(((ReminderOngoingPreferences) mCallerFragment)::removeFromLockscreen);
                }
                break;
            case "TAG:message.dialog.fragment.calendar.unshare":
                if (mCallerFragment instanceof CalendarShareDialogFragment) {
                    setOnPositiveButtonClickedListener(((CalendarShareDialogFragment) mCallerFragment)::unShare);
                }
                break;
            case "TAG:message.dialog.fragment.delete.settings.file":
                // ImportExportDialog also handles the import.export.widget tag below, with a
                // different positive action.
                if (mCallerFragment instanceof ImportExportDialog) {
                    setOnPositiveButtonClickedListener(((ImportExportDialog) mCallerFragment)::deleteSettingsFile);
                }
                break;
            case "TAG:message.dialog.fragment.fab.preferences":
                if (mCallerFragment instanceof ThemeColorPreferences) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((ThemeColorPreferences) mCallerFragment)
                            .setFabPreferences());
                }
                break;
            case "TAG:message.dialog.fragment.template.dialog.delete":
                if (mCallerFragment instanceof TemplateDialogFragment) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((TemplateDialogFragment) mCallerFragment)
                            .deleteTemplate());
                }
                break;
            case "TAG:message.dialog.fragment.import.export.widget":
                if (mCallerFragment instanceof ImportExportDialog) {
                    setOnPositiveButtonClickedListener(positiveButtonClickedExtra -> ((ImportExportDialog) mCallerFragment)
                            .finishWithWidget());
                }
                break;
        }
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        // The layout is inflated with the dialog's theme applied.
        View view = inflateThemedView(mActivity, R.layout.dialog_android_message);
        TextView message = view.findViewById(R.id.dialog_message);
        // The HTML flag decides whether markup in the message is parsed or shown literally.
        if (mTextFromHtml) {
            message.setText(Util.fromHtml(mMessage));
        } else {
            message.setText(mMessage);
        }
        return view;
    }

    @Override
    protected int getPositiveButtonTextColor() {
        // Only pro dialogs get the pro colour; others keep the base class colour.
        if (mPositiveButtonIsProButton) {
            return ContextCompat.getColor(mActivity, R.color.color_pro);
        } else {
            return super.getPositiveButtonTextColor();
        }
    }

    @Override
    protected Bundle returnValues() {
        // Returns the bundle given at creation or restored in onCreate, possibly null.
        return mBundleToReturn;
    }
}
