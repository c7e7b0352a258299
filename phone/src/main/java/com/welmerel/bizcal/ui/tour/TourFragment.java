/*
 * Shows one tour page in the fragment_tour layout. onCreateView inflates and binds the views, then
 * asks the hosting TourActivity for its tour and takes the page at the position that newInstance
 * stored in the arguments. bind walks the page's parts (header, two text blocks, pro offer,
 * feature button, rating and calendar store) and sets each part's visibility from the page's
 * fields. Text blocks become bullet lists. The buttons lead to the pro screen, back to
 * TourActivity with the page, or out to the store through openLink.
 */
package com.welmerel.bizcal.ui.tour;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;

/**
 * Shows one {@link TourPage} of the tour held by its {@link TourActivity}. Views are bound by
 * TourFragment_ViewBinding.
 */
public class TourFragment extends Fragment {

    /**
     * The position travels in the arguments bundle, so it is still there when the framework
     * recreates the fragment.
     */
    private static final String ARG_POSITION = "tour.fragment.position";
    /** Package of the calendar store app (its accounts are com.welmerel.calendarstore.ACCOUNT). */
    private static final String CALENDAR_STORE_PACKAGE = "com.welmerel.calendarstore";

    // bound by TourFragment_ViewBinding
    ImageView headerImage;
    View headerImageShadow;
    ImageView headerImageOverlay;
    TextView headerTextOverlay;
    TextView headerExtendedTextOverlay;
    LinearLayout headerExtendedWelcomeOverlay;
    TextView primaryTitle;
    TextView primaryText;
    LinearLayout primaryContainer;
    TextView secondaryTitle;
    TextView secondaryText;
    LinearLayout secondaryContainer;
    FrameLayout goProLayout;
    IconTextView activateFeatureButton;
    LinearLayout rateUsLayout;
    LinearLayout calendarStoreLayout;
    IconImageView calendarStoreIcon;
    Button calendarStoreButton;
    Button calendarStoreEventAdvertButton;

    /**
     * Kept only so onDestroyView can release the bound views; null when no view exists.
     */
    private TourFragment_ViewBinding mBinding;

    public static TourFragment newInstance(int position) {
        TourFragment fragment = new TourFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour, container, false);
        mBinding = new TourFragment_ViewBinding(this, view);

        TourPage page = null;
        // Outside a TourActivity or without arguments, page stays null and the layout is returned
        // as inflated, with nothing bound. A position outside the tour also gives null through
        // Tour.getPage and takes the same path.
        if (getActivity() instanceof TourActivity && getArguments() != null) {
            Tour tour = ((TourActivity) getActivity()).getTour();
            page = tour != null ? tour.getPage(getArguments().getInt(ARG_POSITION)) : null;
        }
        if (page != null) {
            bind(page);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second call harmless.
        if (mBinding != null) {
            mBinding.unbind();
            mBinding = null;
        }
    }

    private void bind(final TourPage page) {
        Context context = requireContext();

        // header
        if (page.getHeaderImage() != 0) {
            headerImage.setImageResource(page.getHeaderImage());
            // Illustrations are fitted whole into the view; other images are cropped to fill it.
            headerImage.setScaleType(page.isHeaderImageIllustration() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            headerImage.setVisibility(View.VISIBLE);
        } else {
            headerImage.setVisibility(View.GONE);
        }
        // The shadow needs both an image and the page's flag. A page built with the shadow flag
        // but header 0 gets no shadow.
        headerImageShadow.setVisibility(page.getHeaderImage() != 0 && page.isShowHeaderImageShadow() ? View.VISIBLE : View.GONE);
        headerImageOverlay.setVisibility(View.GONE);
        setTextOrHide(headerTextOverlay, page.getTextOverlay());
        setTextOrHide(headerExtendedTextOverlay, page.getExtendedTextOverlay());
        // The welcome overlay container follows the extended text alone; the short overlay does
        // not affect it.
        headerExtendedWelcomeOverlay.setVisibility(page.getExtendedTextOverlay() != 0 ? View.VISIBLE : View.GONE);

        // texts
        bindBlock(context, primaryContainer, primaryTitle, primaryText, page.getPrimaryTitle(), page.getPrimaryText(), page.getPrimaryBulletColor());
        bindBlock(context, secondaryContainer, secondaryTitle, secondaryText, page.getSecondaryTitle(), page.getSecondaryText(), page.getSecondaryBulletColor());

        // pro
        boolean showPro = page.isShowProButton() && !ProUtil.isFeatureEnabled(context, ProUtil.PACKAGE_FULL);
        goProLayout.setVisibility(showPro ? View.VISIBLE : View.GONE);
        goProLayout.setOnClickListener(v -> startActivity(GoProActivity.getLaunchIntent(requireActivity())));

        // activate feature
        if (page.getActivateFeatureLabel() != 0) {
            activateFeatureButton.setText(page.getActivateFeatureLabel());
            if (page.getActivateFeatureIcon() != 0) {
                activateFeatureButton.setCompoundDrawablesRelative(ContextCompat.getDrawable(context, page.getActivateFeatureIcon()), null, null, null);
            }
            activateFeatureButton.setVisibility(View.VISIBLE);
            // finishWithActivatedFeature returns RESULT_OK with this page's class name and closes
            // the tour.
            activateFeatureButton.setOnClickListener(v -> ((TourActivity) requireActivity()).finishWithActivatedFeature(page));
        } else {
            activateFeatureButton.setVisibility(View.GONE);
        }

        // rate us
        rateUsLayout.setVisibility(page.isShowRateUs() && StoreUtil.showRateUsDialog() ? View.VISIBLE : View.GONE);
        // Only the visibility depends on the page and the store check; a click always goes through
        // openLink.
        rateUsLayout.setOnClickListener(v -> openLink(StoreUtil.getLinkToStore()));

        // calendar store
        calendarStoreLayout.setVisibility(page.isShowCalendarStore() ? View.VISIBLE : View.GONE);
        calendarStoreIcon.setVisibility(View.GONE);
        calendarStoreButton.setOnClickListener(v -> openCalendarStore());
        // The advert needs the page's store flag and the campaign window of ContentStorePage,
        // which holds when start <= now < end.
        calendarStoreEventAdvertButton.setVisibility(page.isShowCalendarStore()
                && NormalTour.ContentStorePage.isItTimeToShowContentStoreEventAdvert() ? View.VISIBLE : View.GONE);
        calendarStoreEventAdvertButton.setOnClickListener(v -> openCalendarStore());
    }

    private static void setTextOrHide(TextView view, int text) {
        if (text != 0) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** A title and a bullet list; hidden when both are missing. */
    private static void bindBlock(Context context, View container, TextView title, TextView text, int titleRes, int[] lines, int bulletColorRes) {
        // Null and empty arrays both count as no lines. The container shows if a title or lines
        // exist. For example, title only: container and title visible, text gone.
        boolean hasLines = lines != null && lines.length > 0;
        container.setVisibility(titleRes != 0 || hasLines ? View.VISIBLE : View.GONE);
        setTextOrHide(title, titleRes);
        if (!hasLines) {
            text.setVisibility(View.GONE);
            return;
        }
        // Without a colour resource the bullets take the TextView's current text colour.
        int bulletColor = bulletColorRes != 0 ? ContextCompat.getColor(context, bulletColorRes) : text.getCurrentTextColor();
        // The 8 dp gap is converted to pixels; at density 2.0 it is 16 px.
        int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            int start = builder.length();
            builder.append(context.getString(lines[i]));
            // The span is set before the newline is appended, so each bullet covers exactly one
            // line, and the last line gets no trailing newline.
            builder.setSpan(new BulletSpan(gap, bulletColor), start, builder.length(), 0);
            if (i < lines.length - 1) {
                builder.append('\n');
            }
        }
        text.setText(builder);
        text.setVisibility(View.VISIBLE);
    }

    private void openCalendarStore() {
        // Null when the calendar store app cannot be launched on this device. The else branch then
        // opens the app's store page instead.
        Intent intent = requireContext().getPackageManager().getLaunchIntentForPackage(CALENDAR_STORE_PACKAGE);
        if (intent != null) {
            startActivity(intent);
        } else {
            openLink("https://play.google.com/store/apps/details?id=" + CALENDAR_STORE_PACKAGE);
        }
    }

    private void openLink(String link) {
        try {
            // A missing handler throws ActivityNotFoundException, which is caught so the click
            // leaves the page unchanged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // no browser and no store app: nothing to open
        }
    }
}
