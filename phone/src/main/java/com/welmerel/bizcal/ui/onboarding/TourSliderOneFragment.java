/*
 * Builds the first slider page of the tour from the shared onboarding layout, setting its image
 * and inflating the slider-one content into the stub.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welmerel.bizcal.R;

public class TourSliderOneFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ImageView iv = (ImageView) rootView.findViewById(R.id.tour_image);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_wizard_4));

        // The stub is given viewstub_tour_slider_one and inflated right away. Calling inflate a
        // second time on the same stub would fail, since it no longer has a parent.
        ViewStub layoutContent = (ViewStub) rootView.findViewById(R.id.onboarding_layout_content);

        layoutContent.setLayoutResource(R.layout.viewstub_tour_slider_one);
        layoutContent.inflate();

        return rootView;
    }
}
