package com.welmerel.bizcal.permissions.datasecurity;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Remembers which data-use declarations (shown before a feature reads personal data, e.g. the
 * contacts for linked contacts) the user has seen.
 */
public final class PrivacyHelper {

    public enum DeclarationType {
        LINKED_CONTACT
    }

    private static final String PREF_PREFIX = "privacy_declaration_shown_";

    private PrivacyHelper() {
    }

    public static boolean hasPrivacyDeclarationBeenShown(Context context, DeclarationType type) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key(type), false);
    }

    public static void setPrivacyDeclarationShown(Context context, DeclarationType type, boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key(type), shown).apply();
    }

    private static String key(DeclarationType type) {
        return PREF_PREFIX + type.name().toLowerCase(java.util.Locale.ROOT);
    }
}
