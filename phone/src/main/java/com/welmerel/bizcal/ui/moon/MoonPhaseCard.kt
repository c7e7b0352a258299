/*
 * Draws the moon card as a Compose composable from a MoonInfoUiState, a hemisphere flag and four
 * callbacks, and keeps no state of its own. The header shows the phase drawing, the phase name and
 * a settings button, plus the exact phase date and time when they are non-empty. Below the header
 * one of three blocks appears, chosen in this order: the pro upsell when the user is not pro, else
 * the location prompt when no location is set, else the moonrise and moonset tiles. An optional
 * next phase tile and the OK button end the card.
 */
package com.welmerel.bizcal.ui.moon

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.R

/**
 * The moon info card: the phase drawn and named with the exact time of the phase, moonrise and
 * moonset at the location (pro; without a location a prompt to set one, which can be dismissed
 * for good) and the next full or new moon.
 */
@Composable
fun MoonPhaseCard(
    state: MoonInfoUiState,
    isNorthernHemisphere: Boolean,
    onOpenSettings: () -> Unit,
    onDismissLocationPrompt: () -> Unit,
    onShowPro: () -> Unit,
    onDismiss: () -> Unit,
) {
    val maxWidth = dimensionResource(R.dimen.moon_phase_dialog_max_width)
    // Fills the width with 18 dp of side padding and centers the card when its width limit is
    // narrower than the screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The width limit is the larger of the dimension resource and 360 dp, so the card can
        // always grow to at least 360 dp. With 320 dp in the resource, the limit is still 360 dp.
        Surface(
            modifier = Modifier
                .widthIn(max = maxOf(maxWidth, 360.dp))
                .fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = MoonCardBg,
            border = BorderStroke(1.dp, MoonBorder),
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The drawing's flag is true exactly when the hemisphere and waxing agree.
                    // Northern and waxing gives true, northern and waning gives false, southern
                    // and waning gives true, and southern and waxing gives false.
                    MoonPhase(
                        phase = state.illumination,
                        // a waning moon is lit on the other side: drawn as the other hemisphere sees it waxing
                        isNorthernHemisphere = isNorthernHemisphere == state.waxing,
                        modifier = Modifier.size(72.dp),
                        contentDescription = state.name,
                    )
                    Spacer(Modifier.width(16.dp))
                    // weight(1f) gives the texts all the width left beside the 72 dp drawing and
                    // the settings button, so the button keeps its place.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(state.name, color = MoonTitle, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                        // An empty date or time drops its line instead of leaving an empty gap.
                        if (state.exactPhaseDate.isNotEmpty()) {
                            Text(state.exactPhaseDate, color = MoonLabel, fontSize = 13.sp)
                        }
                        if (state.exactPhaseTime.isNotEmpty()) {
                            Text(state.exactPhaseTime, color = MoonValue, fontSize = 13.sp)
                        }
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(
                            modifier = Modifier.size(22.dp),
                            painter = painterResource(R.drawable.ic_settings_24dp),
                            contentDescription = stringResource(R.string.settings),
                            tint = MoonLabel
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Pro status is checked before location. A non-pro user sees the upsell even with
                // a location set, and never sees the moonrise and moonset times.
                if (!state.isPro) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(MoonProBg)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null description makes accessibility services skip the lock, since the
                        // text beside it carries the message.
                        Icon(
                            modifier = Modifier.size(24.dp),
                            painter = painterResource(R.drawable.ic_lock_24dp),
                            contentDescription = null,
                            tint = MoonProAccent
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            modifier = Modifier.weight(1f),
                            text = stringResource(R.string.moon_phases_pro_only_text),
                            color = MoonProText,
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // This only invokes onShowPro; what opens is up to the caller.
                    Button(onClick = onShowPro, colors = ButtonDefaults.buttonColors(containerColor = MoonProBg)) {
                        Text(stringResource(R.string.moon_info_get_pro), color = MoonProText)
                    }
                } else if (!state.hasLocation) {
                    // Once the prompt is dismissed, a pro user without a location sees nothing in
                    // this place, only the header, the optional next phase tile and OK.
                    if (!state.locationPromptDismissed) {
                        // The row has no end padding, so the dismiss button's touch area reaches
                        // the right edge of the tile.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(MoonTileBg)
                                .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.moon_info_location_hint),
                                color = MoonLabel,
                                fontSize = 12.sp
                            )
                            // The button's description says the app will never ask again. Keeping
                            // the prompt away for good relies on onDismissLocationPrompt leading
                            // to a state where locationPromptDismissed is true.
                            IconButton(onClick = onDismissLocationPrompt) {
                                Icon(
                                    modifier = Modifier.size(18.dp),
                                    painter = painterResource(R.drawable.ic_clear_24dp),
                                    contentDescription = stringResource(R.string.moon_phases_never_ask_again),
                                    tint = MoonLabel
                                )
                            }
                        }
                    }
                } else {
                    // The two tiles have equal weight, so they split what remains of the row after
                    // the 12 dp gap evenly.
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Tile(stringResource(R.string.moon_info_moonrise), state.moonrise, Modifier.weight(1f))
                        Tile(stringResource(R.string.moon_info_moonset), state.moonset, Modifier.weight(1f))
                    }
                    // The place name is optional even when a location is set; an empty name adds
                    // neither text nor spacer.
                    if (state.location.isNotEmpty()) {
                        Spacer(Modifier.height(6.dp))
                        Text(state.location, color = MoonMiniLabel, fontSize = 11.sp)
                    }
                }
                // nextLabel alone decides whether this tile appears. An empty nextValue still
                // shows the tile, with the dash that Tile supplies.
                if (state.nextLabel.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    Tile(state.nextLabel, state.nextValue, Modifier.fillMaxWidth())
                }
                Spacer(Modifier.height(16.dp))
                // align(End) works because the Button sits directly in the Column. It puts OK on
                // the trailing side, which is the right in left-to-right layouts.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.buttonColors(containerColor = MoonAccent)
                ) {
                    Text(stringResource(R.string.ok))
                }
            }
        }
    }
}

/**
 * Shows one labelled value in a rounded tile, used for moonrise, moonset and the next phase. The
 * caller's modifier comes first, so weight or fillMaxWidth apply before the clipping, background
 * and padding.
 */
@Composable
private fun Tile(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MoonTileBg)
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Text(label, color = MoonMiniLabel, fontSize = 11.sp)
        // An empty value is shown as a dash, so a tile keeps its two lines and never reads blank.
        Text(value.ifEmpty { "–" }, color = MoonValue, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
