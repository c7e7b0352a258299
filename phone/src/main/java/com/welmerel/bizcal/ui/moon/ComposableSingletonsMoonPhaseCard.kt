/*
 * Provides three reusable composable lambdas for the moon phase card: a settings icon, a smaller
 * clear icon labelled with the never-ask-again text, and a row that pairs a lock icon with the
 * pro-only message. Each lambda is created once, when the object is first used, and the same
 * instance is returned on every later read. All three take their tint and text colours from the
 * moon palette defined alongside MoonDialogTheme.
 */
package com.welmerel.bizcal.ui.moon

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.R

object ComposableSingletonsMoonPhaseCard {
    /**
     * Drawn at 22 dp in MoonLabel; its content description lets screen readers announce it as
     * settings.
     */
    val `lambda-1`: @Composable () -> Unit = { Icon(
    modifier = Modifier.size(22.dp),
    painter = painterResource(R.drawable.ic_settings_24dp),
    contentDescription = stringResource(R.string.settings),
    tint = MoonLabel
) }
    /**
     * At 18 dp this is smaller than the settings icon, and its description is the never-ask-again
     * string, so screen readers announce the action rather than the image.
     */
    val `lambda-2`: @Composable () -> Unit = { Icon(
    modifier = Modifier.size(18.dp),
    painter = painterResource(R.drawable.ic_clear_24dp),
    contentDescription = stringResource(R.string.moon_phases_never_ask_again),
    tint = MoonLabel
) }
    /**
     * Vertical centring keeps the lock icon level with the text beside it, even when that text
     * wraps onto several lines.
     */
    val `lambda-3`: @Composable () -> Unit = { Row(
    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    // The null description makes accessibility services skip the icon, because the text next to it
    // already carries the message.
    Icon(
        modifier = Modifier.size(24.dp),
        painter = painterResource(R.drawable.ic_lock_24dp),
        contentDescription = null,
        tint = MoonProAccent
    )
    Spacer(modifier = Modifier.width(12.dp))
    // weight(1f) gives the text all the width left after the 24 dp icon and the 12 dp spacer, so
    // it wraps inside the row instead of pushing past it.
    Text(
        modifier = Modifier.weight(1f),
        text = stringResource(R.string.moon_phases_pro_only_text),
        color = MoonProText,
        fontSize = 12.sp,
        lineHeight = 16.sp
    )
} }
}
