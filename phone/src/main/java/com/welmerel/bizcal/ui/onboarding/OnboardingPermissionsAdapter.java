/*
 * Shows the onboarding permission rows in a list, one row per permission group, each with an icon,
 * a title and a state that follows whether the app already holds that group's permissions. The
 * activity passed in is used for resources, permission checks and permission requests. getView
 * reuses recycled row views through a ViewHolder kept in the view tag. It then picks the icon and
 * text for the row's group and hands off to initPermissionGroup, which sets the row to granted,
 * ask-again or go-to-settings.
 */
package com.welmerel.bizcal.ui.onboarding;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.permission.PermissionActivity;
import com.welmerel.bizcal.view.IconImageView;

public class OnboardingPermissionsAdapter extends BaseAdapter {
    /**
     * Typed as PermissionActivity because it is passed to ActivityCompat.requestPermissions when a
     * row is tapped.
     */
    private final PermissionActivity mActivity;
    private final LayoutInflater mInflater;
    private final String[][] mPermissionGroups;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once and reused as the touch
     * feedback background of every clickable row.
     */
    private final int mBackgroundTouchResource;

    public OnboardingPermissionsAdapter(PermissionActivity context) {
        this.mActivity = context;
        this.mInflater = LayoutInflater.from(context);

        TypedValue typedVal = new TypedValue();
        // The true flag resolves references, so resourceId holds the final drawable resource
        // rather than another attribute.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedVal, true);
        mBackgroundTouchResource = typedVal.resourceId;

        // Only the calendar group is listed, so getCount returns 1 and getView only ever sees
        // position 0.
        mPermissionGroups = new String[][]{PermissionGroup.CALENDAR};
    }

    @Override
    public int getCount() {
        return (mPermissionGroups != null) ? mPermissionGroups.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's permission-name array itself, not a copy.
        return (mPermissionGroups != null) ? mPermissionGroups[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once, then cached in the tag. A
        // recycled row reads the cached holder back instead of calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comp_permissiongroup_layout, parent, false);
            holder = new ViewHolder();
            holder.mLayout = convertView.findViewById(R.id.permission_group_layout);
            holder.mIconPermissionGroup = convertView.findViewById(R.id.permission_group_icon);
            holder.mTitle = convertView.findViewById(R.id.permission_group_title);
            holder.mDescription = convertView.findViewById(R.id.permission_group_description);
            holder.mIconCheck = convertView.findViewById(R.id.permission_group_icon_check);
            holder.mIconCancel = convertView.findViewById(R.id.permission_group_icon_cancel);
            holder.mPermissionAllowButton = convertView.findViewById(R.id.permission_group_allow_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled row never shows the allow button; clicks go to the row
        // layout instead.
        holder.mPermissionAllowButton.setVisibility(View.GONE);

        // Guards against a position beyond the list; such a row is returned with only the allow
        // button reset.
        if (mPermissionGroups != null && mPermissionGroups.length > position) {
            // Groups are matched with ==, by array identity. A row matches a branch only when it
            // holds the very array instance of that constant or helper result.
            if (mPermissionGroups[position] == PermissionGroup.CALENDAR) {
                holder.mIconPermissionGroup.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_permission_shield_calendar_48dp));
                holder.mTitle.setText(mActivity.getString(R.string.calendar));
                initPermissionGroup(holder, PermissionGroupHelper.hasCalendarPermission(mActivity), mPermissionGroups[position], R.string.permission_necessary);
            } else if (mPermissionGroups[position] == PermissionGroup.CONTACTS) {
                holder.mIconPermissionGroup.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_permission_shield_contact_48dp));
                holder.mTitle.setText(mActivity.getString(R.string.permission_contacts));
                initPermissionGroup(holder, PermissionGroupHelper.hasContactsPermission(mActivity), mPermissionGroups[position], R.string.permission_contacts_desc_short);
            } else if (mPermissionGroups[position] == PermissionGroup.LOCATION) {
                holder.mIconPermissionGroup.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_permission_shield_location_48dp));
                holder.mTitle.setText(mActivity.getString(R.string.location));
                initPermissionGroup(holder, PermissionGroupHelper.hasLocationPermission(mActivity), mPermissionGroups[position], R.string.permission_location_desc_short);
            } else if (mPermissionGroups[position] == PermissionGroupHelper.getStoragePermissionArray(0)) {
                holder.mIconPermissionGroup.setImageDrawable(AppCompatResources.getDrawable(mActivity, R.drawable.ic_permission_shield_storage_48dp));
                holder.mTitle.setText(mActivity.getString(R.string.permission_storage));
                initPermissionGroup(holder, PermissionGroupHelper.hasStoragePermission(mActivity, 0), mPermissionGroups[position], R.string.permission_storage_desc_short);
            }
        }

        return convertView;
    }

    /**
     * Every branch sets the visibility of the check icon and the description, plus clickability
     * and background. This clears state left by a recycled row. A granted group shows a check and
     * turns off touch. Otherwise the row becomes tappable, either to open the app's system
     * settings or to request the group's permissions.
     */
    private void initPermissionGroup(ViewHolder holder, boolean permissionGranted, String[] permissions, @StringRes int resIdDescription) {
        if (permissionGranted) {
            holder.mIconCheck.setVisibility(View.VISIBLE);
            holder.mIconCancel.setVisibility(View.GONE);
            holder.mDescription.setVisibility(View.GONE);
            holder.mLayout.setClickable(false);
            // Removing the background drops the touch feedback, matching the row being no longer
            // clickable.
            holder.mLayout.setBackground(null);
        } else {
            holder.mIconCheck.setVisibility(View.GONE);
            holder.mDescription.setVisibility(View.VISIBLE);

            // When the system will no longer show the permission dialog, tapping sends the user to
            // app settings, and the cancel icon marks the group as blocked.
            if (PermissionGroupHandler.neverAskAgainSoGoToSystemSettings(mActivity)) {
                holder.mIconCancel.setVisibility(View.VISIBLE);
                holder.mDescription.setText(R.string.permission_go_to_system_settings_short);
                holder.mLayout.setClickable(true);
                holder.mLayout.setBackgroundResource(mBackgroundTouchResource);
                holder.mLayout.setOnClickListener(v -> PermissionGroupHelper.openAppSettings(mActivity));
            } else {
                holder.mIconCancel.setVisibility(View.GONE);
                holder.mDescription.setText(resIdDescription);
                holder.mLayout.setClickable(true);
                holder.mLayout.setBackgroundResource(mBackgroundTouchResource);
                // Requests every permission in the group's array at once, with request code 0.
                holder.mLayout.setOnClickListener(v -> ActivityCompat.requestPermissions(mActivity, permissions, 0));
            }
        }
    }

    private static class ViewHolder {
        private LinearLayout mLayout;
        private IconImageView mIconPermissionGroup;
        private TextView mTitle;
        private TextView mDescription;
        private IconImageView mIconCheck;
        private IconImageView mIconCancel;
        private Button mPermissionAllowButton;
    }
}
