/*
 * Binds an OnboardingActivity's title and two buttons, and routes clicks on those buttons to the
 * activity's onClickTour and onClickGoToApp. Besides setting the target's fields, the constructor
 * keeps its own references to the two clickable views so that unbind can detach the listeners it
 * installed. unbind is single-use.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.view.ClickablePrevNextIconTextView;

public class OnboardingActivity_ViewBinding implements Unbinder {
    private OnboardingActivity target;

    /**
     * Held only so unbind can remove the click listener; set in the constructor and nulled in
     * unbind.
     */
    private View tourButtonView;
    private View goToAppButtonView;

    public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
        this.target = target;

        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.onboarding_textview_main_title, "field 'mTextViewTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.onboarding_button_tour, "field 'mTextViewTour' and method 'onClickTour'");
        target.mTextViewTour = Utils.castView(view, R.id.onboarding_button_tour, "field 'mTextViewTour'", ClickablePrevNextIconTextView.class);
        tourButtonView = view;
        // ButterKnife's DebouncingOnClickListener suppresses repeat clicks that arrive in quick
        // succession, so a double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickTour(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.onboarding_button_go_to_app, "field 'mTextViewGoToApp' and method 'onClickGoToApp'");
        target.mTextViewGoToApp = Utils.castView(view, R.id.onboarding_button_go_to_app, "field 'mTextViewGoToApp'", ClickablePrevNextIconTextView.class);
        goToAppButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickGoToApp(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextViewTitle = null;
        target.mTextViewTour = null;
        target.mTextViewGoToApp = null;

        // Removing the listeners drops the captured reference to the activity held by the
        // anonymous classes, so a view that outlives the binding cannot call into it.
        tourButtonView.setOnClickListener(null);
        tourButtonView = null;
        goToAppButtonView.setOnClickListener(null);
        goToAppButtonView = null;
    }
}
