package com.welmerel.bizcal.util.pro

/**
 * The pro packages with their bits in ProUtil's feature set. The full package is the union of the
 * three smaller ones.
 */
enum class FeatureSet(val packageValue: Int) {
    PACKAGE_FREE(0),
    PACKAGE_THEME_WIDGET(1),
    PACKAGE_TASKS(2),
    PACKAGE_CREATION_MANIPULATION(4),
    PACKAGE_FULL(7);

    companion object {
        /** The package with exactly these bits, or null. */
        @JvmStatic
        fun fromPackageValue(value: Int): FeatureSet? = values().firstOrNull { it.packageValue == value }
    }
}
