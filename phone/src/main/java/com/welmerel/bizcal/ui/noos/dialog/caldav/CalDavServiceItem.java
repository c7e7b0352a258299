package com.welmerel.bizcal.ui.noos.dialog.caldav;

import androidx.annotation.DrawableRes;

/**
 * One CalDAV provider of the login wizard's provider list (CalDavProvidersListAdapter): its shown name and icon,
 * the server URL the wizard starts from (empty for a custom server) and the provider key of CalDavProviders
 * ("icloud", "gmx", ..., "custom").
 */
public class CalDavServiceItem {
    private final String mTitle;
    @DrawableRes
    private final int mIcon;
    private final String mUrl;
    private final String mProviderKey;

    public CalDavServiceItem(String title, @DrawableRes int icon, String url, String providerKey) {
        mTitle = title;
        mIcon = icon;
        mUrl = url;
        mProviderKey = providerKey;
    }

    public String getTitle() {
        return mTitle;
    }

    @DrawableRes
    public int getIcon() {
        return mIcon;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getProviderKey() {
        return mProviderKey;
    }

    /** ArrayAdapter's filter and accessibility read the title. */
    @Override
    public String toString() {
        return mTitle;
    }
}
