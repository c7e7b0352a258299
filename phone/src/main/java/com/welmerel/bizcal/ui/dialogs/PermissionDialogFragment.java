/*
 * Explains why the app needs a permission group and returns the user's choice to the hosting
 * activity as a result code. createBundle and onCreate share the argument keys. getContentView
 * chooses the icon, the text and the positive button from those arguments. The only path that
 * yields RESULT_OK is the positive button in rationale mode; the settings button and Cancel both
 * finish with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.ui.BaseDialogFragment;

import java.util.Arrays;

/**
 * Explains why the app needs a permission group. As a rationale (systemSettings false) OK returns
 * RESULT_OK, and the caller asks the system for the permission; once the system no longer asks
 * (systemSettings true) the dialog leads to the app's page in the system settings instead.
 */
public class PermissionDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys written by createBundle and read back in onCreate.
     */
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_SYSTEM_SETTINGS = "system_settings";

    private String[] mPermissions;
    private String mDescription;
    private boolean mSystemSettings;

    public static Bundle createBundle(String[] permissions, String description, boolean systemSettings) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(ARG_PERMISSIONS, permissions);
        bundle.putString(ARG_DESCRIPTION, description);
        bundle.putBoolean(ARG_SYSTEM_SETTINGS, systemSettings);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and false, which means rationale mode, no
        // description and the fallback icon.
        if (getArguments() != null) {
            mPermissions = getArguments().getStringArray(ARG_PERMISSIONS);
            mDescription = getArguments().getString(ARG_DESCRIPTION);
            mSystemSettings = getArguments().getBoolean(ARG_SYSTEM_SETTINGS, false);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);

        ImageView icon = view.findViewById(R.id.dialog_permission_group_icon);
        TextView prolog = view.findViewById(R.id.dialog_permission_prolog_text);
        TextView systemExplanation = view.findViewById(R.id.dialog_permission_system_explanation_text);

        icon.setImageResource(getIcon());
        prolog.setText(mDescription);

        if (mSystemSettings) {
            systemExplanation.setVisibility(View.VISIBLE);
            setPositiveButton(R.string.settings, v -> {
                // The "package" URI built from this app's package name opens the app's own details
                // page in the system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no settings screen on this device: nothing to open
                }
                // Granting happens outside this dialog, so the caller gets RESULT_CANCELED even
                // after settings opened and has to check the permission itself.
                mActivity.finish(Activity.RESULT_CANCELED, null);
            });
        } else {
            systemExplanation.setVisibility(View.GONE);
            setPositiveButton(R.string.ok, v -> mActivity.finish(Activity.RESULT_OK, null));
        }
        setNegativeButton(R.string.cancel, v -> callFinish());
        return view;
    }

    private int getIcon() {
        // Arrays.equals compares element by element in order, so only an exact match with a group
        // constant selects its icon. A subset, a reordered array or null falls through to the
        // folder icon.
        if (Arrays.equals(mPermissions, PermissionGroup.CALENDAR)) {
            return R.drawable.ic_permission_shield_calendar_48dp;
        } else if (Arrays.equals(mPermissions, PermissionGroup.CONTACTS)) {
            return R.drawable.ic_permission_shield_contact_48dp;
        } else if (Arrays.equals(mPermissions, PermissionGroup.LOCATION)) {
            return R.drawable.ic_permission_shield_location_48dp;
        } else if (Arrays.equals(mPermissions, PermissionGroup.PHONE)) {
            return R.drawable.ic_local_phone_24dp;
        }
        return R.drawable.ic_folder_36dp;
    }

    @Override
    public String getTitle(Resources resources) {
        // The title switches to the settings wording when the system no longer shows its own
        // request.
        return resources.getString(mSystemSettings ? R.string.gopro_permission_settings_title : R.string.gopro_permission_title);
    }

    @Override
    public void callFinish() {
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
