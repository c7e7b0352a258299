/*
 * Shows one page of the tour pager: an image, a title and an explanation picked by the page index.
 * newInstance stores the index in the arguments under "section_number", onCreate reads it back,
 * and onCreateView inflates the page and fills its three views from that index. The first six
 * pages are matched against TrialPagerAdapter's position fields and the last three against the
 * literal values 6 to 8; an index that matches none leaves the layout's own content. Several texts
 * pass through a helper that puts a blank line after the first sentence.
 */
package com.welmerel.bizcal.ui.content.profragment.trial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;

public class TrialPageFragment extends Fragment {

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int mPosition;

    public static TrialPageFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        TrialPageFragment fragment = new TrialPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * index comes back from the arguments.
     */
    public TrialPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mPosition = getArguments().getInt("section_number");
        }
    }

    /**
     * Splits only at the first period, and only when the text has no newline and that period is
     * not the last character. For example, "Select many. Move them at once." becomes "Select
     * many.\n\nMove them at once.". Text with a newline, text with no period, text whose only
     * period is at the end, and an empty string are all returned unchanged.
     */
    private String getStringWithDoubleLineBreakAfterFirstSentence(String original) {
        if(original.indexOf("\n") == -1) {
            if(original.indexOf(".") != -1 && original.indexOf(".") < original.length()-1) {
                original = original.substring(0, original.indexOf(".") + 1) + "\n\n" + original.substring(original.indexOf(".") + 1).trim();
            }
        }
        return original;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_trial, container, false);

        ImageView image = rootView.findViewById(R.id.fragment_page_trial_image);
        TextView title = rootView.findViewById(R.id.fragment_page_trial_title);
        TextView text = rootView.findViewById(R.id.fragment_page_trial_text);

        // Branches are tested in order, so the first adapter field equal to mPosition decides the
        // page.
        if(mPosition == TrialPagerAdapter.sPosFragAttachments) {

            image.setImageResource(R.drawable.tryproforfree_image_attachments);
            title.setText(R.string.attachments);
            text.setText(R.string.trial_explanation_attachments);

        } else if(mPosition == TrialPagerAdapter.sPosFragMultiSelection) {

            image.setImageResource(R.drawable.tryproforfree_image_multiselection);
            title.setText(R.string.pro_package_details_multiselect_headline);
            text.setText(getStringWithDoubleLineBreakAfterFirstSentence(getString(R.string.pro_package_details_multiselect_description)));

        } else if(mPosition == TrialPagerAdapter.sPosFragDragAndDrop) {

            image.setImageResource(R.drawable.tryproforfree_image_draganddrop);
            title.setText(R.string.pro_package_details_drag_and_drop_headline);
            text.setText(getStringWithDoubleLineBreakAfterFirstSentence(getString(R.string.pro_package_details_drag_and_drop_description)));

        } else if(mPosition == TrialPagerAdapter.sPosFragTemplates) {

            image.setImageResource(R.drawable.tryproforfree_image_templates);
            title.setText(R.string.templates);
            // The templates page joins two separate strings with a blank line instead of splitting
            // one string.
            text.setText(String.format("%s\n\n%s", getString(R.string.pro_package_details_templates_description), getString(R.string.trial_explanation_assign_templates)));

        } else if(mPosition == TrialPagerAdapter.sPosFragLinkContacts) {

            image.setImageResource(R.drawable.tryproforfree_image_linked_contact);
            title.setText(R.string.link_contact);
            text.setText(getStringWithDoubleLineBreakAfterFirstSentence(getString(R.string.pro_package_details_link_contact_description)));

        } else if(mPosition == TrialPagerAdapter.sPosFragMicrosoftSync) {

            image.setImageResource(R.drawable.tryproforfree_image_microsoft);
            title.setText(R.string.pro_feature_group_text_9);
            text.setText(getStringWithDoubleLineBreakAfterFirstSentence(getString(R.string.pro_tour_explanation_ms_sync)));

        } else if(mPosition == 6) {

            // Pages 6, 7 and 8 are matched by literal index, not by the adapter's position fields.
            image.setImageResource(R.drawable.tryproforfree_image_tasks);
            title.setText(R.string.pro_feature_group_text_6);
            text.setText(R.string.trial_explanation_tasks);

        } else if(mPosition == 7) {

            image.setImageResource(R.drawable.tryproforfree_image_themes);
            title.setText(R.string.pref_themecolor_dialog_title);
            text.setText(getStringWithDoubleLineBreakAfterFirstSentence(getString(R.string.pro_package_details_dark_theme_description)));
        } else if(mPosition == 8) {

            image.setImageResource(R.drawable.tryproforfree_image_widgets);
            title.setText(R.string.pro_package_details_widgets_headline);
            // Like the templates page, the widgets page joins two strings with a blank line.
            text.setText(String.format("%s\n\n%s", getString(R.string.pro_package_details_widgets_description), getString(R.string.pro_package_details_new_widget_description)));

        }

        return rootView;
    }
}
