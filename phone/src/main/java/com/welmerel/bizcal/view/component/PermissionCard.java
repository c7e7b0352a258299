/*
 * A vertical card that shows one permission group's title and description, together with either a
 * granted label or an allow label, and requests that group's permissions when tapped. It sets
 * itself up only when its context is a PermissionActivity. The permission_group XML attribute
 * picks the title, the description and the permission array. refresh then checks that array and
 * switches the card between a granted look with no click handler and an allow look whose click
 * calls requestPermissions. refresh is public, so the card can be updated again after permissions
 * change.
 */
package com.welmerel.bizcal.view.component;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.permission.PermissionActivity;

public class PermissionCard extends LinearLayout {
	/**
	 * Null when the XML attribute is absent or when init returned early, and in either case
	 * refresh does nothing.
	 */
	private String mPermissionGroup;
	/**
	 * Stays null for an unrecognised group name, so refresh returns early and the card keeps its
	 * inflated defaults.
	 */
	private String[] mPermissions;
	/**
	 * Resource id of the theme's selectableItemBackground, resolved once in init and used as the
	 * card's background while it is clickable.
	 */
	private int mBackgroundTouch;

	/**
	 * Non-null only for a PermissionActivity context. When it is null, mPermissionGroup is also
	 * null, so refresh returns before using it.
	 */
	private PermissionActivity mActivity;

	@BindView(R.id.permission_card_layout)
	LinearLayout mPermissionCardLayout;

	@BindView(R.id.permission_card_title)
	TextView mPermissionTitle;

	@BindView(R.id.permission_card_description) TextView mPermissionDescription;

	@BindView(R.id.permission_card_allow_layout) FrameLayout mPermissionAllowLayout;
	@BindView(R.id.permission_card_granted) TextView mPermissionGranted;
	@BindView(R.id.permission_card_allow) TextView mPermissionAllow;



	public PermissionCard(Context context) {
		super(context);
		init(context, null);
	}

	public PermissionCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PermissionCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		// In any other context nothing is inflated, bound or styled, and the card stays empty.
		if (!(context instanceof PermissionActivity))
			return;

		mActivity = (PermissionActivity) context;

		TypedValue outValue = new TypedValue();
		mActivity.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
		mBackgroundTouch = outValue.resourceId;

		setOrientation(LinearLayout.VERTICAL);

		// Inflation must come before ButterKnife.bind, because binding looks up the child views by
		// id inside this hierarchy.
		LayoutInflater.from(getContext()).inflate(R.layout.component_permission_card, this, true);
		ButterKnife.bind(this);

		// Both typefaces are loaded from the app's assets again each time a card is created.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
		Typeface tfCondensedLight = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");
		mPermissionTitle.setTypeface(tf);
		mPermissionDescription.setTypeface(tfCondensedLight);
		mPermissionGranted.setTypeface(tf);
		mPermissionAllow.setTypeface(tf);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PermissionCard);
			mPermissionGroup = typedArray.getString(R.styleable.PermissionCard_permission_group);
			typedArray.recycle();

			if (mPermissionGroup != null) {
				// Matching is exact and case-sensitive. Any other string leaves mPermissions null,
				// which makes the refresh call below a no-op.
				switch (mPermissionGroup) {
					case "Location":
						mPermissionTitle.setText(context.getString(R.string.permission_group_location));
						mPermissionDescription.setText(context.getString(R.string.permission_group_location_desc));
						mPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
						break;
					case "Calendar":
						mPermissionTitle.setText(context.getString(R.string.permission_group_calendar));
						mPermissionDescription.setText(context.getString(R.string.permission_group_calendar_desc));
						mPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
						break;
					case "Storage":
						mPermissionTitle.setText(context.getString(R.string.permission_group_storage));
						mPermissionDescription.setText(context.getString(R.string.permission_group_storage_desc));
						mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						break;
					case "Contacts":
						mPermissionTitle.setText(context.getString(R.string.permission_group_contacts));
						mPermissionDescription.setText(context.getString(R.string.permission_group_contacts_desc));
						mPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
						break;
				}
				refresh();
			}
		}
	}

	public void refresh() {
		if (mPermissionGroup == null || mPermissions == null) {
			return;
		}

		// The group counts as granted only if every permission is granted, and the loop stops at
		// the first one that is not.
		boolean isGranted = true;
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				isGranted = false;
				break;
			}
		}


		// Padding is saved before the background is swapped, because a drawable background can
		// replace the view's padding. The bottom value is later reused for top and bottom, and the
		// left value for both sides.
		int paddingTop = mPermissionAllowLayout.getPaddingBottom();
		int paddingHorizontal = mPermissionAllowLayout.getPaddingLeft();

		if (isGranted) {
			mPermissionGranted.setVisibility(View.VISIBLE);
			mPermissionAllow.setVisibility(View.INVISIBLE);
			mPermissionAllowLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.background_remove_account));
			// Once granted, the card is no longer tappable and loses its touch highlight.
			mPermissionCardLayout.setClickable(false);
			mPermissionCardLayout.setOnClickListener(null);
			mPermissionCardLayout.setBackground(null);
		}
		else {
			mPermissionGranted.setVisibility(View.INVISIBLE);
			mPermissionAllow.setVisibility(View.VISIBLE);
			mPermissionAllowLayout.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.background_permission_allow));
			mPermissionCardLayout.setBackgroundResource(mBackgroundTouch);
			mPermissionCardLayout.setClickable(true);
			mPermissionCardLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The whole group is requested in one call, and request code 134 is handed
					// back to the activity's permission result callback.
					ActivityCompat.requestPermissions(mActivity, mPermissions, 134);
				}
			});
		}
		// Restores the saved padding in both states, so switching backgrounds does not shift the
		// labels.
		mPermissionAllowLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingTop);
	}
}
