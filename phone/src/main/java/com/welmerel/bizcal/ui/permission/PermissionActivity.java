package com.welmerel.bizcal.ui.permission;

/**
 * The permission screen MainActivity and onboarding open while the calendar permission (or, on
 * first start, any mandatory permission) is missing. It asks for calendar, contacts and, where
 * needed, location and storage, lists the groups still missing with a button each, and continues
 * to onboarding (or the main screen) once the calendar can be read.
 * <p>
 * The flow is the one of {@link PermissionWhiteActivity}; this screen is bound by
 * PermissionActivity_ViewBinding to the layout activity_permissions (ids scroll_view,
 * permissions, permissions_calendar, permissions_contacts, permissions_location,
 * permissions_storage, permissions_storage_samsung_trial, next_title), and PermissionCard and
 * OnboardingPermissionsAdapter build on it.
 */
public class PermissionActivity extends PermissionWhiteActivity {
}
