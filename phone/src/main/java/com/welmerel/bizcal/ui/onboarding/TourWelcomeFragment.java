/*
 * Builds the tour's first page from the shared onboarding layout. It sets the image and
 * version-change text, inflates the welcome content into the ViewStub, and wires a link that
 * leaves the tour for the pro upgrade screen.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;

public class TourWelcomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ImageView iv = (ImageView) rootView.findViewById(R.id.tour_image);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_wizard_1));

        TextView tv = (TextView) rootView.findViewById(R.id.tour_version_change);
        tv.setText(getString(R.string.onboarding_tour_version_change));


        // The stub must be inflated before tour_pro_link is looked up below, so that views added
        // by viewstub_tour_welcome can be found in rootView.
        ViewStub layoutContent = (ViewStub) rootView.findViewById(R.id.onboarding_layout_content);

        layoutContent.setLayoutResource(R.layout.viewstub_tour_welcome);
        layoutContent.inflate();

        // Clicking the link starts GoProActivity and finishes the hosting activity. This ends the
        // tour the same way the positive button does on the last tour page.
        TextView tvProLink = (TextView) rootView.findViewById(R.id.tour_pro_link);
        tvProLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GoProActivity.getLaunchIntent(getActivity(), true));
                getActivity().finish();
            }
        });

        return rootView;
    }
}
