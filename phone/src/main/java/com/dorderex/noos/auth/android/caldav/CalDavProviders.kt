/*
 * Lists the selectable CalDAV providers in a fixed order. Each entry is keyed by a short name and
 * carries a preset base URL where one exists.
 */
package com.dorderex.noos.auth.android.caldav

class CalDavProviders {
    companion object {
        /**
         * Keys are distinct across all fourteen entries. The four entries with a null baseUrl have
         * no preset address, so their server URL has to come from somewhere other than this table.
         */
        val PROVIDERS: List<CalDavProviderData> = listOf(
            CalDavProviderData("custom", null),
            CalDavProviderData("nextcloud", null),
            CalDavProviderData("fruux", "https://dav.fruux.com/"),
            CalDavProviderData("gmx", "https://caldav.gmx.net/"),
            CalDavProviderData("icloud", "https://caldav.icloud.com/"),
            CalDavProviderData("mailbox", "https://dav.mailbox.org/caldav/"),
            CalDavProviderData("mailfence", "https://www.mailfence.com/dav/principals/"),
            CalDavProviderData("mailto", "https://caldav.mailo.com/"),
            CalDavProviderData("owncloud", null),
            CalDavProviderData("runbox", "https://dav.runbox.com/"),
            CalDavProviderData("synology", null),
            CalDavProviderData("web", "https://caldav.web.de/"),
            CalDavProviderData("yahoo", "https://calendar.yahoo.com/"),
            CalDavProviderData("zoho", "https://calendar.zoho.eu/")
        )

    }

}
