/*
 * Offers one text field whose initial text is either its content or only its hint. An optional
 * caller bundle is passed back untouched and an optional delete listener adds a title-bar action.
 * The constructor takes seven additional values in a fixed order, and both showDialog overloads
 * supply all seven. Saved state keeps the settings and the text typed so far. A text watcher keeps
 * the OK button in step with whether the trimmed text is empty. After an orientation change,
 * listeners are reattached for two known tags: a history item edit and creating an attachment
 * folder.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.attachments.AttachmentActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.ui.dialogs.history.HistoryDialogFragment;

/**
 * A one-field text dialog page. OK hands the positive listener the text as "extra.content.text"
 * and, unchanged, the caller's bundle as "extra.content.bundle.to.return". A page opened with a
 * delete listener shows a delete action in its title bar, which hands that listener the caller's
 * bundle and closes the page. OK is disabled while the text is empty, unless empty text is
 * allowed.
 */
public class EditTextDialogFragment extends DialogContentFragment {

    private String mTitle;
    /**
     * Initial content, or the hint when mTextIsHint is set; in content mode onSaveInstanceState
     * overwrites it with the current field text.
     */
    private String mText;
    private boolean mTextIsHint;
    private boolean mMultiLine;
    private boolean mAllowEmpty;
    private Bundle mBundleToReturn;
    /**
     * Not put in saved state; after recreation it is set again only by
     * handleListenersOrientationChange for the history-item tag.
     */
    private OnPositiveButtonClickedListener mDeleteListener;
    private EditText mEditText;
    /**
     * Text typed in hint mode, restored from saved state; needed because mText holds the hint
     * there.
     */
    private String mTypedText;

    public EditTextDialogFragment() {
    }

    public EditTextDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                  OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                  OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                  OnCancelledListener onCancelledListener,
                                  OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Order is title, text, textIsHint, multiLine, allowEmpty, bundle to return, delete
        // listener; any other count leaves all fields unset.
        if (additionalData != null && additionalData.length == 7) {
            mTitle = (String) additionalData[0];
            mText = (String) additionalData[1];
            mTextIsHint = (boolean) additionalData[2];
            mMultiLine = (boolean) additionalData[3];
            mAllowEmpty = (boolean) additionalData[4];
            mBundleToReturn = (Bundle) additionalData[5];
            mDeleteListener = (OnPositiveButtonClickedListener) additionalData[6];
        }
    }

    /**
     * A field that starts empty or with text.
     *
     * @param textIsHint text is shown as the hint of an empty field instead of as its content
     */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener listener, String title, String text,
                                  boolean textIsHint, boolean multiLine, boolean allowEmpty) {
        DialogContentFragment.showDialog(EditTextDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, listener, null, null, null,
                title, text, textIsHint, multiLine, allowEmpty, null, null);
    }

    /** Edits text; bundleToReturn goes back with the result, deleteListener gets it on delete. */
    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag,
                                  OnPositiveButtonClickedListener listener, String title, String text,
                                  Bundle bundleToReturn, OnPositiveButtonClickedListener deleteListener) {
        // Here the text is real content, single-line, and may not be empty.
        DialogContentFragment.showDialog(EditTextDialogFragment.class, activity, callerFragment, tag,
                R.string.cancel, R.string.ok, listener, null, null, null,
                title, text, false, false, false, bundleToReturn, deleteListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("key.extra.title");
            mText = savedInstanceState.getString("key.extra.text");
            mTextIsHint = savedInstanceState.getBoolean("key.extra.text.is.hint");
            mMultiLine = savedInstanceState.getBoolean("key.extra.multi.line");
            mAllowEmpty = savedInstanceState.getBoolean("key.extra.allow.empty");
            mBundleToReturn = savedInstanceState.getBundle("key.extra.bundle.to.return");
            mTypedText = savedInstanceState.getString("key.extra.typed.text");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key.extra.title", mTitle);
        // In content mode the current field text is saved as mText, so the rebuilt field shows the
        // edited text rather than the original.
        outState.putString("key.extra.text", mEditText != null && !mTextIsHint ? mEditText.getText().toString() : mText);
        outState.putBoolean("key.extra.text.is.hint", mTextIsHint);
        // Stored only in hint mode, otherwise null, because there mText must stay the hint.
        outState.putString("key.extra.typed.text", mEditText != null && mTextIsHint ? mEditText.getText().toString() : null);
        outState.putBoolean("key.extra.multi.line", mMultiLine);
        outState.putBoolean("key.extra.allow.empty", mAllowEmpty);
        outState.putBundle("key.extra.bundle.to.return", mBundleToReturn);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(mActivity);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        frame.setPadding(pad, pad, pad, 0);
        mEditText = new EditText(mActivity);
        // Starts sentences with a capital; the multi-line flag is added only when asked for.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | (mMultiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        if (mTextIsHint) {
            mEditText.setHint(mText);
            if (mTypedText != null) {
                mEditText.setText(mTypedText);
                mEditText.setSelection(mTypedText.length());
            }
        } else if (mText != null) {
            // Set before the watcher is attached, so this fills the field without running the
            // watcher; the cursor goes to the end.
            mEditText.setText(mText);
            mEditText.setSelection(mText.length());
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before the check, so with allowEmpty false a text of only spaces keeps
                // OK disabled.
                enablePositiveButton(mAllowEmpty || !TextUtils.isEmpty(s.toString().trim()));
            }
        });
        frame.addView(mEditText);
        // Sets the initial OK state, since the watcher reacts only to later edits.
        enablePositiveButton(mAllowEmpty || !TextUtils.isEmpty(mEditText.getText().toString().trim()));
        return frame;
    }

    @Override
    protected int getActionIconDrawable() {
        // Gives an icon only when a delete listener exists, otherwise 0.
        return mDeleteListener != null ? R.drawable.ic_delete_24dp : 0;
    }

    @Override
    protected String getActionIconToolTip() {
        return mDeleteListener != null ? mActivity.getString(R.string.delete) : null;
    }

    @Override
    protected void onActionIconClicked() {
        if (mDeleteListener != null) {
            // The delete listener receives the caller's bundle, not the typed text, before the
            // page closes.
            mDeleteListener.onPositiveButtonClicked(mBundleToReturn);
            finishDialogAndPopFragment(true);
        }
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // Returns the text trimmed, e.g. " Bob " as "Bob", or null if the view was never built.
        result.putString("extra.content.text", mEditText != null ? mEditText.getText().toString().trim() : null);
        result.putBundle("extra.content.bundle.to.return", mBundleToReturn);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // A history-item edit gets both its update and delete handlers back; an attachment folder
        // creation gets only its positive handler.
        if (mCallerFragment instanceof HistoryDialogFragment && "TAG:dialog.fragment.edit.history.item".equals(tag)) {
            setOnPositiveButtonClickedListener(((HistoryDialogFragment) mCallerFragment)::updateSingleItem);
            mDeleteListener = ((HistoryDialogFragment) mCallerFragment)::deleteSingleItem;
        } else if (mActivity instanceof AttachmentActivity
                && AttachmentActivity.TAG_DIALOG_FRAGMENT_ATTACHMENT_CREATE_FOLDER.equals(tag)) {
            setOnPositiveButtonClickedListener(((AttachmentActivity) mActivity)::createFolder);
        }
    }
}
