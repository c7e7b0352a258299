/*
 * Defines a file-private value type for one star's position, pixel radius and opacity.
 */
package com.welmerel.bizcal.ui.moon

private data class Star(val x: Float, val y: Float, val radiusPx: Float, val alpha: Float)
