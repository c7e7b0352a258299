package com.welmerel.bizcal.ui.dialogs.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A dialog page that the wrapper lays over the current page instead of replacing it (no slide
 * animation; the page below stays as it is and shows again when this one closes). Typical use: a
 * confirmation asked from within another dialog page.
 */
public abstract class TopDialogContentFragment extends DialogContentFragment {

    public TopDialogContentFragment() {
    }

    public TopDialogContentFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                    OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                    OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                    OnCancelledListener onCancelledListener,
                                    OnDialogFinishedListener onDialogFinishedListener) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The page below stays in the container: touches must not reach it.
        view.setClickable(true);
        view.setFocusable(true);
        return view;
    }
}
