package com.welmerel.bizcal.ui.daylightsaving

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welmerel.bizcal.R

/**
 * Top-level val, so every use shares one lambda instance; the tint is fixed to DstLabel rather
 * than the ambient content color.
 */
private val SettingsIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_settings_24dp),
        contentDescription = stringResource(R.string.settings),
        tint = DstLabel,
        modifier = Modifier.size(22.dp)
    )
}

/**
 * The RowScope receiver fits row-scoped content slots such as a Material3 Button's content.
 */
private val OkTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}
