package com.welmerel.bizcal.ui.compose.spacetheme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.welmerel.bizcal.R

/**
 * Readex Pro, the Space theme's typeface (res/font: light, regular and bold cuts; medium uses the
 * regular cut, semibold the bold one).
 */
val ReadexPro: FontFamily = FontFamily(
    Font(R.font.readex_pro_light, FontWeight.Light),
    Font(R.font.readex_pro_regular, FontWeight.Normal),
    Font(R.font.readex_pro_regular, FontWeight.Medium),
    Font(R.font.readex_pro_bold, FontWeight.SemiBold),
    Font(R.font.readex_pro_bold, FontWeight.Bold),
)

/** The same family under the name the Space views use. */
@get:JvmName("getReadexProFamily")
val readexPro: FontFamily
    get() = ReadexPro

private val Default = Typography()

/** Material's type scale set in Readex Pro. */
val SpaceTypography: Typography = Typography(
    displayLarge = Default.displayLarge.readex(),
    displayMedium = Default.displayMedium.readex(),
    displaySmall = Default.displaySmall.readex(),
    headlineLarge = Default.headlineLarge.readex(),
    headlineMedium = Default.headlineMedium.readex(),
    headlineSmall = Default.headlineSmall.readex(),
    titleLarge = Default.titleLarge.readex(),
    titleMedium = Default.titleMedium.readex(),
    titleSmall = Default.titleSmall.readex(),
    bodyLarge = Default.bodyLarge.readex(),
    bodyMedium = Default.bodyMedium.readex(),
    bodySmall = Default.bodySmall.readex(),
    labelLarge = Default.labelLarge.readex(),
    labelMedium = Default.labelMedium.readex(),
    labelSmall = Default.labelSmall.readex(),
)

private fun TextStyle.readex(): TextStyle = copy(fontFamily = ReadexPro)
