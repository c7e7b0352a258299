/*
 * Maps each pro feature group to a fixed integer code and back; the codes run 1 and 3 to 10, with
 * no entry for 2.
 */
package com.welmerel.bizcal.ui.gopro.features

enum class ProFeatureGroupType(val typeValue: Int) {

    NO_ADS(1),
    BUSINESS_FEATURES(3),
    WEATHER(4),
    THEMES_AND_CONFIGURATIONS(5),
    TASKS(6),
    SUPPORT_TEAM(7),
    ATTACHMENTS(8),
    SMARTWATCH_ASSISTANT(9),
    MICROSOFT_SYNC(10);

    companion object {
        /**
         * Scans every entry in declaration order; a code with no match, such as 0 or 2, throws
         * IllegalArgumentException rather than returning null.
         */
        fun fromTypeValue(num: Int): ProFeatureGroupType =
            ProFeatureGroupType.values()
                .find { it.typeValue == num }
                ?: throw IllegalArgumentException("Invalid level number: $num")
    }
}
