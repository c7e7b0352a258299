/*
 * Shows one page of a changelog pager: a header image with optional image, text or welcome
 * overlays, an optional rate-us row and pro button, then a primary and a secondary section, each
 * shown either as one paragraph or as a list of colored bullet rows. The page travels as JSON in
 * the fragment arguments: newInstance writes it, onCreate reads it back, and onCreateView applies
 * its flags. Resource fields of the page use -1 for absent. The static setContent fills one
 * section from resource ids, including the shared activate-feature button.
 */
package com.welmerel.bizcal.ui.changelog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.UpdateUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconTextView;

public class ChangelogFragment extends Fragment {
	LinearLayout tourLayout;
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

	/**
	 * Decoded in onCreate; onCreateView dereferences it without a check, so the fragment must be
	 * created through newInstance.
	 */
	private ChangelogPage mChangelogPage;

	/**
	 * The fragment argument holding the page as JSON.
	 */
	private static final String ARG_PAGE = "page";

	/**
	 * Returns a new instance of this fragment for the given page.
	 */
	public static ChangelogFragment newInstance(ChangelogPage page) {
		Bundle args = new Bundle();
		// Storing the page as JSON in the arguments lets a recreated fragment rebuild the same
		// page.
		args.putString(ARG_PAGE, Util.getGson().toJson(page));
		ChangelogFragment fragment = new ChangelogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public ChangelogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mChangelogPage = Util.getGson().fromJson(getArguments().getString(ARG_PAGE), ChangelogPage.class);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_changelog, container, false);
		tourLayout = (LinearLayout) rootView.findViewById(R.id.tour_layout);
		headerImage = (ImageView) rootView.findViewById(R.id.tour_image);
		headerImageShadow = rootView.findViewById(R.id.tour_image_shadow);
		headerImageOverlay = (ImageView) rootView.findViewById(R.id.tour_image_overlay);
		headerTextOverlay = (TextView) rootView.findViewById(R.id.tour_text_overlay);
		headerExtendedTextOverlay = (TextView) rootView.findViewById(R.id.tour_extended_text_overlay);
		headerExtendedWelcomeOverlay = (LinearLayout) rootView.findViewById(R.id.tour_extended_welcome_overlay);
		primaryTitle = (TextView) rootView.findViewById(R.id.tour_primary_title);
		primaryText = (TextView) rootView.findViewById(R.id.tour_primary_text);
		primaryContainer = (LinearLayout) rootView.findViewById(R.id.tour_primary_container);
		secondaryTitle = (TextView) rootView.findViewById(R.id.tour_secondary_title);
		secondaryText = (TextView) rootView.findViewById(R.id.tour_secondary_text);
		secondaryContainer = (LinearLayout) rootView.findViewById(R.id.tour_secondary_container);
		goProLayout = (FrameLayout) rootView.findViewById(R.id.tour_go_pro_layout);
		activateFeatureButton = (IconTextView) rootView.findViewById(R.id.tour_activate_feature);
		rateUsLayout = (LinearLayout) rootView.findViewById(R.id.tour_rate_us_layout);
		final Activity activity = getActivity();

		headerImage.setImageResource(mChangelogPage.image);

		if (mChangelogPage.imageNeedsPadding) {
			int padding = Math.round(getResources().getDimension(R.dimen.tour_padding_image));
			headerImage.setPadding(padding, padding, padding, padding);
		}

		// -1 marks an absent overlay, so the layout's defaults stay in place.
		if (mChangelogPage.imageOverlay != -1) {
			headerImageOverlay.setImageResource(mChangelogPage.imageOverlay);
		}

		if (mChangelogPage.textOverlay != -1) {
			headerTextOverlay.setText(mChangelogPage.textOverlay);
		}

		if (mChangelogPage.extendedTextOverlay != -1) {
			headerExtendedTextOverlay.setText(mChangelogPage.extendedTextOverlay);
			headerExtendedWelcomeOverlay.setVisibility(View.VISIBLE);

			// The rate-us stars are only shown for store 1
			if (StoreUtil.getActiveStore() == 1) {
				// Adds five stars, each inserted at index 0 so they sit before any views already
				// in the row; no stars are added when the fragment has no activity.
				for (int i = 0; i < 5; i++) {
					if (activity != null) {
						ImageView imageView = new ImageView(activity.getApplicationContext());
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						imageView.setImageDrawable(Util.colorizeDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_star_18dp), ContextCompat.getColor(activity, R.color.tour_rate_us_star)));
						rateUsLayout.addView(imageView, 0);
					}
				}
				rateUsLayout.setVisibility(View.VISIBLE);

				// Opens the store link from StoreUtil in a new task.
				rateUsLayout.setOnClickListener(v -> {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData(Uri.parse(StoreUtil.getLinkToStore()));
					startActivity(i);
				});
			} else {
				rateUsLayout.setVisibility(View.GONE);
			}
		} else {
			rateUsLayout.setVisibility(View.GONE);

			// Only pages with neither a welcome overlay nor an image overlay widen their side
			// padding, and only when the drawer is shown permanently.
			if (activity != null && mChangelogPage.imageOverlay == -1) {
				if (Util.drawerIsShownPermanently(activity)) {
					int multiplier = 1;
					int screenWidth = getResources().getConfiguration().screenWidthDp;

					// Wider screens get more margin: at 1300dp the multiplier is 2, so a 24px
					// margin becomes 48px; above 1500dp it is 3.
					if (screenWidth > 1500) {
						multiplier = 3;
					} else if (screenWidth > 1200) {
						multiplier = 2;
					}

					int padding = Math.round(activity.getResources().getDimension(R.dimen.upgrade_dialog_screen_margin) * multiplier);
					tourLayout.setPadding(padding, tourLayout.getPaddingTop(), padding, tourLayout.getPaddingBottom());
					// On bottom pages the title's top padding falls back to the base margin (48 /
					// 2 = 24 in the example); other pages use the full padding.
					primaryTitle.setPadding(primaryTitle.getPaddingLeft(), (mChangelogPage.bottom ? padding / multiplier : padding), primaryTitle.getPaddingRight(), primaryTitle.getPaddingBottom());
				}
			}
		}

		// Overlay pages fill and crop the header. Otherwise the image is anchored to the top on
		// bottom pages with no shadow, or to the bottom with the shadow shown.
		if (mChangelogPage.imageOverlay != -1 || mChangelogPage.textOverlay != -1 || mChangelogPage.extendedTextOverlay != -1) {
			headerImageShadow.setVisibility(View.GONE);
			headerImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			if (mChangelogPage.bottom) {
				headerImageShadow.setVisibility(View.GONE);
				headerImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
				headerImage.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				headerImageShadow.setVisibility(View.VISIBLE);
				headerImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				headerImage.setScaleType(ImageView.ScaleType.FIT_END);
			}
		}

		// Hidden by default. It is shown only when the page asks for it, feature 7 is not enabled
		// and the store does not hide inactive pro features.
		goProLayout.setVisibility(View.GONE);
		if (mChangelogPage.showProButton && !ProUtil.isFeatureEnabled(activity, activity, 7) && !StoreUtil.hideNotActivatedProFeatures()) {
			goProLayout.setOnClickListener(v -> startActivity(new Intent(activity, GoProActivity.class)));

			goProLayout.setVisibility(View.VISIBLE);
		}

		// Resolves the theme's non-pro bullet color. A page bullet color of R.color.black is
		// replaced by this theme color.
		TypedValue typedValue = new TypedValue();
		if (activity != null) {
			activity.getTheme().resolveAttribute(R.attr.tour_bulletpoint_color_not_pro, typedValue, true);
			// Both sections get the same activate-feature label, icon and button, so if the second
			// section takes the single-text path, it sets them again.
			setContent(activity, inflater, getResources(), primaryTitle, primaryText, primaryContainer, mChangelogPage.primaryTitle, mChangelogPage.primaryText, mChangelogPage.primaryBulletColor == R.color.black ? typedValue.resourceId : mChangelogPage.primaryBulletColor, R.layout.fragment_changelog_bulletpoint, mChangelogPage.activateFeatureLabel, mChangelogPage.activateFeatureIcon, activateFeatureButton);
			setContent(activity, inflater, getResources(), secondaryTitle, secondaryText, secondaryContainer, mChangelogPage.secondaryTitle, mChangelogPage.secondaryText, mChangelogPage.secondaryBulletColor == R.color.black ? typedValue.resourceId : mChangelogPage.secondaryBulletColor, R.layout.fragment_changelog_bulletpoint, mChangelogPage.activateFeatureLabel, mChangelogPage.activateFeatureIcon, activateFeatureButton);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fills one section. When titleRes or layoutRes is -1, it hides the title, text and container.
	 * Otherwise it shows the title and chooses between one paragraph and a bullet list.
	 */
	public static void setContent(Activity activity, LayoutInflater inflater, Resources resources, TextView title, TextView text, LinearLayout container, int titleRes, int[] textRes, int bulletColor, int layoutRes, int labelRes, int iconRes, IconTextView activateFeatureButton) {
		boolean isRightToLeftLayout = Util.isRightToLeft(activity);
		if (titleRes != -1 && layoutRes != -1) {
			if (title != null) {
				title.setText(titleRes);
				title.setVisibility(View.VISIBLE);
			}
			// && binds before ||. A single paragraph is used when there is at most one text and
			// the bullets are not pro-colored, or whenever there is no container. textRes must
			// then hold at least one entry.
			if (textRes.length <= 1 && bulletColor != R.color.color_pro || container == null) {
				if (text != null) {
					text.setText(textRes[0]);
					text.setVisibility(View.VISIBLE);

					if (labelRes != -1 && activateFeatureButton != null) {
						activateFeatureButton.setText(labelRes);
						if (iconRes != -1) {
							activateFeatureButton.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(activity, iconRes), null, null, null);
						}
						activateFeatureButton.setTextViewColorToIconColor();
						if (iconRes == R.drawable.ic_cal_dav_sync_colored_24dp) {
							activateFeatureButton.setIconColor(0);
						}
						activateFeatureButton.setVisibility(View.VISIBLE);
						// The click passes the label resource id to UpdateUtil.activateFeature.
						activateFeatureButton.setOnClickListener(v -> UpdateUtil.activateFeature(activity, labelRes));
					}
				}

				if (container != null) {
					container.setVisibility(View.GONE);
				}
			} else {
				// Clearing first keeps repeated calls from stacking duplicate rows.
				container.removeAllViews();

				int bulletPointColor = ContextCompat.getColor(activity, bulletColor);

				for (int aTextRes : textRes) {
					TextView listRow = (TextView) inflater.inflate(layoutRes, container, false);
					container.addView(listRow);

					// Recolors the first compound drawable that the bullet layout supplies, then
					// puts the tinted bitmap back in as the start drawable.
					Bitmap bitmap = Util.colorizeDrawable(listRow.getCompoundDrawables()[0], bulletPointColor, 0, 0);
					listRow.setCompoundDrawablesRelativeWithIntrinsicBounds(new BitmapDrawable(resources, bitmap), null, null, null);

					listRow.setText(aTextRes);

					// In a right-to-left UI, each row defaults to LTR and switches to RTL only
					// when its string holds an Arabic or Hebrew character, so an untranslated
					// English line still reads left to right.
					if (isRightToLeftLayout) {
						listRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
						String line = activity.getResources().getString(aTextRes);

						for (int i = 0; i < line.length(); i++) {
							if (Character.UnicodeBlock.of(line.charAt(i)) == Character.UnicodeBlock.ARABIC || Character.UnicodeBlock.of(line.charAt(i)) == Character.UnicodeBlock.HEBREW) {
								listRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
								break;
							}
						}
					}
				}

				if (text != null) {
					text.setVisibility(View.GONE);
				}

				container.setVisibility(View.VISIBLE);
			}
		} else {
			if (title != null) {
				title.setVisibility(View.GONE);
			}
			if (text != null) {
				text.setVisibility(View.GONE);
			}
			if (container != null) {
				container.setVisibility(View.GONE);
			}
		}
	}
}
