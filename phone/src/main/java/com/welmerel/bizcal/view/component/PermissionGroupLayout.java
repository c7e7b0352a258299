package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.permissions.CalendarPermissionGroupHandler;
import com.welmerel.bizcal.permissions.ContactsPermissionGroupHandler;
import com.welmerel.bizcal.permissions.LocationPermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.StoragePermissionGroupHandler;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.PermissionDialogFragment;
import com.welmerel.bizcal.ui.permission.PermissionWhiteActivity;
import com.welmerel.bizcal.view.IconImageView;

public class PermissionGroupLayout extends LinearLayout {

    /**
     * These views are filled by ButterKnife.bind from the inflated layout and stay null when the
     * context is not a PermissionWhiteActivity.
     */
    LinearLayout mLayout;
    IconImageView mIconPermissionGroup;
    TextView mTitle;
    TextView mDescription;
    IconImageView mIconCheck;
    IconImageView mIconCancel;
    Button mPermissionAllowButton;

    /**
     * The host activity, cast from the constructor context; it is used to build the handlers,
     * resolve the theme and open the dialog.
     */
    private PermissionWhiteActivity mActivity;

    /**
     * At most one of these is set, by the switch in init. Every handler chain below tests them in
     * this same order and uses the first non-null one. With none set, the row can neither query
     * nor request anything.
     */
    private CalendarPermissionGroupHandler mCalendarPermissionGroupHandler;
    private ContactsPermissionGroupHandler mContactsPermissionGroupHandler;
    private LocationPermissionGroupHandler mLocationPermissionGroupHandler;
    private StoragePermissionGroupHandler mStoragePermissionGroupHandler;

    /**
     * The raw group name read from the layout XML. It is null when no attribute was given or init
     * returned early, and refresh() then does nothing.
     */
    private String mPermissionGroupName;
    /**
     * The permission list from PermissionGroup for the chosen group, passed to the dialog when the
     * row is tapped.
     */
    private String[] mPermissionGroup;

    /**
     * The theme's selectableItemBackground drawable id, reapplied only when the row becomes
     * tappable.
     */
    private int mBackgroundTouchResource;

    /**
     * All four constructors go through init. This one passes no attributes, so no group is chosen
     * and the row stays unconfigured.
     */
    public PermissionGroupLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PermissionGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PermissionGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PermissionGroupLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Outside a PermissionWhiteActivity nothing is inflated or bound and the view fields stay
        // null. refresh() is harmless then because the name stays null, but refresh(boolean) must
        // not be called on such an instance.
        if (!(context instanceof PermissionWhiteActivity)) {
            return;
        }
        mActivity = (PermissionWhiteActivity) context;

        // The layout is attached to this view so the inflated views become its children and
        // ButterKnife.bind(this) can find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.comp_permissiongroup_layout, this, true);
        ButterKnife.bind(this);

        TypedValue outValue = new TypedValue();
        // Resolved through the activity theme with references followed, so resourceId is the
        // drawable used as the touch background.
        mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        mBackgroundTouchResource = outValue.resourceId;

        // Typeface.createFromAsset throws if the font file is absent from the app's assets.
        mTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
        mDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf"));

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PermissionGroupLayout);

            // Index 0 is the first attribute of the PermissionGroupLayout styleable. The
            // TypedArray must be recycled before it is dropped.
            mPermissionGroupName = a.getString(0);
            a.recycle();

            if (mPermissionGroupName != null) {
                // The name is mapped to an index first; for example, "Storage" gives 3, which
                // creates the storage handler, folder icon and storage texts. Any other name
                // leaves checker at -1. No branch then matches, and the row keeps the layout's
                // default icon and texts with no handler.
                int checker = -1;

                switch (mPermissionGroupName) {
                    case "Calendar": {
                        checker = 0;
                        break;
                    }
                    case "Contacts": {
                        checker = 1;
                        break;
                    }
                    case "Location": {
                        checker = 2;
                        break;
                    }
                    case "Storage": {
                        checker = 3;
                        break;
                    }
                }

                switch (checker) {
                    case 0: {
                        mCalendarPermissionGroupHandler = new CalendarPermissionGroupHandler(mActivity, mActivity);
                        mIconPermissionGroup.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_event_36dp));
                        mTitle.setText(context.getString(R.string.permission_calendar));
                        mDescription.setText(context.getString(R.string.permission_calendar_desc_short));
                        mPermissionGroup = PermissionGroup.CALENDAR;
                        break;
                    }
                    case 1: {
                        mContactsPermissionGroupHandler = new ContactsPermissionGroupHandler(mActivity, mActivity);
                        mIconPermissionGroup.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_contacts_36dp));
                        mTitle.setText(context.getString(R.string.permission_contacts));
                        mDescription.setText(context.getString(R.string.permission_contacts_desc_short));
                        mPermissionGroup = PermissionGroup.CONTACTS;
                        break;
                    }
                    case 2: {
                        mLocationPermissionGroupHandler = new LocationPermissionGroupHandler(mActivity, mActivity);
                        mIconPermissionGroup.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_location_36dp));
                        mTitle.setText(context.getString(R.string.permission_location));
                        mDescription.setText(context.getString(R.string.permission_location_desc_short));
                        mPermissionGroup = PermissionGroup.LOCATION;
                        break;
                    }
                    case 3: {
                        mStoragePermissionGroupHandler = new StoragePermissionGroupHandler(mActivity, mActivity);
                        mIconPermissionGroup.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_folder_36dp));
                        mTitle.setText(context.getString(R.string.permission_storage));
                        mDescription.setText(context.getString(R.string.permission_storage_desc_short));
                        mPermissionGroup = PermissionGroup.STORAGE;
                        break;
                    }
                }

                // With an unknown name refresh still runs. granted and notGranted both stay false,
                // so the description is shown with an allow button whose click does nothing.
                refresh();
            }
        }
    }


    /**
     * Reads the current grant state from whichever handler init created; call it again whenever
     * that state may have changed.
     */
    public void refresh() {
        if (mPermissionGroupName != null) {
            // Starts as false so that a row with no handler is treated as not granted.
            boolean granted = false;

            if (mCalendarPermissionGroupHandler != null) {
                granted = mCalendarPermissionGroupHandler.hasPermission();
            } else if (mContactsPermissionGroupHandler != null) {
                granted = mContactsPermissionGroupHandler.hasPermission();
            } else if (mLocationPermissionGroupHandler != null) {
                granted = mLocationPermissionGroupHandler.hasPermission();
            } else if (mStoragePermissionGroupHandler != null) {
                granted = mStoragePermissionGroupHandler.hasPermission();
            }

            refresh(granted);
        }
    }

    /**
     * There are three outcomes. Granted shows only the check icon and makes the row inert. Not
     * granted with no rationale to show gives the cancel icon and a tappable row. Not granted with
     * a rationale shows the description and the allow button.
     */
    public void refresh(boolean granted) {
        if (granted) {
            mIconCheck.setVisibility(VISIBLE);
            mIconCancel.setVisibility(GONE);
            mDescription.setVisibility(GONE);
            mPermissionAllowButton.setVisibility(GONE);

            mLayout.setClickable(false);
            mLayout.setBackground(null);
        } else {
            // Becomes true when the handler reports that no rationale should be shown. It stays
            // false when there is no handler, which selects the allow-button state.
            boolean notGranted = false;

            if (mCalendarPermissionGroupHandler != null) {
                notGranted = !mCalendarPermissionGroupHandler.shouldShowPermissionRationale();
            } else if (mContactsPermissionGroupHandler != null) {
                notGranted = !mContactsPermissionGroupHandler.shouldShowPermissionRationale();
            } else if (mLocationPermissionGroupHandler != null) {
                notGranted = !mLocationPermissionGroupHandler.shouldShowPermissionRationale();
            } else if (mStoragePermissionGroupHandler != null) {
                notGranted = !mStoragePermissionGroupHandler.shouldShowPermissionRationale();
            }

            if (notGranted) {
                mIconCheck.setVisibility(GONE);
                mIconCancel.setVisibility(VISIBLE);
                mDescription.setVisibility(GONE);
                mPermissionAllowButton.setVisibility(GONE);

                mLayout.setClickable(true);
                mLayout.setBackgroundResource(mBackgroundTouchResource);
                // Replaces any earlier listener on each refresh. A tap opens
                // PermissionDialogFragment through DialogActivity with the group's permission
                // array, the current description text and a true flag.
                mLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = PermissionDialogFragment.createBundle(mPermissionGroup, mDescription.getText().toString(), true);
                        DialogActivity.open(mActivity, 0, PermissionDialogFragment.class, args);
                    }
                });
            } else {
                mIconCheck.setVisibility(GONE);
                mIconCancel.setVisibility(GONE);
                mDescription.setVisibility(VISIBLE);
                mPermissionAllowButton.setVisibility(VISIBLE);
                // The allow button asks the group's handler to request the permission; with no
                // handler the click does nothing.
                mPermissionAllowButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCalendarPermissionGroupHandler != null) {
                            mCalendarPermissionGroupHandler.requestPermissionAfterEducation();
                        } else if (mContactsPermissionGroupHandler != null) {
                            mContactsPermissionGroupHandler.requestPermissionAfterEducation();
                        } else if (mLocationPermissionGroupHandler != null) {
                            mLocationPermissionGroupHandler.requestPermissionAfterEducation();
                        } else if (mStoragePermissionGroupHandler != null) {
                            mStoragePermissionGroupHandler.requestPermissionAfterEducation();
                        }
                    }
                });

                // The row itself is not tappable in this state, which leaves the allow button as
                // the only action.
                mLayout.setClickable(false);
                mLayout.setBackground(null);
            }
        }
        // Redraws and re-measures the row after the visibility changes above.
        mLayout.invalidate();
        mLayout.requestLayout();
    }
}
