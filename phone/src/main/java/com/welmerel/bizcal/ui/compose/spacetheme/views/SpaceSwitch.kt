package com.welmerel.bizcal.ui.compose.spacetheme.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.welmerel.bizcal.ui.compose.spacetheme.BrandPink as brandPink
import com.welmerel.bizcal.ui.compose.spacetheme.Gray as gray
import com.welmerel.bizcal.ui.compose.spacetheme.LightGray as lightGray

/**
 * Shared by the unchecked switch track and the unchecked card tint, so the card's off tint matches
 * the track color.
 */
private val UncheckedTrackColor = gray

/** Minimum height of the toggle row (standard touch target). */
private val ROW_MIN_HEIGHT = 48.dp

/** Minimum height of the card variant. */
private val CARD_MIN_HEIGHT = 56.dp

/** Gap between the label text and the switch within a toggle row. */
private val LABEL_SWITCH_GAP = 16.dp

/** Corner radius of the card shape when it is not fully rounded. */
private val CARD_CORNER_RADIUS = 16.dp

/** Left padding inside the card for non-fully-rounded variants. */
private val CARD_PADDING_START = 20.dp

/** Wider left padding for fully-rounded (capsule) variants. */
private val CARD_PADDING_START_FULLY_ROUNDED = 24.dp

/** Right padding inside the card. */
private val CARD_PADDING_END = 8.dp

/** Vertical padding around the label text inside the card. */
private val CARD_LABEL_PADDING_VERTICAL = 10.dp

/**
 * Row with a label and a [SpaceSwitch] on the right.
 *
 * In flat mode (default) the row is a plain tappable strip. When [card] is true the entire row is
 * wrapped in a light-tinted background whose color tracks [checked] — [checkedColor] at 8 % when
 * on, gray at 8 % when off.
 *
 * @param label Text displayed at the start of the row.
 * @param checked Current switch state.
 * @param onCheckedChange Invoked with the new state when the user taps the row.
 * @param card When true, renders the row as a card with a tinted background and clipped shape.
 * @param fullyRounded Clips the card to a stadium shape and widens the leading padding.
 *   Has no effect when [card] is false.
 * @param checkedColor Color used for the tinted background and forwarded to [SpaceSwitch].
 * @param textStyle Text style applied to the label.
 * @param textColor Text color for the label; defaults to [Color.Unspecified] so the theme
 *   applies the appropriate color.
 */
@Composable
fun SpaceSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    card: Boolean = false,
    fullyRounded: Boolean = false,
    checkedColor: Color = brandPink,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    textColor: Color = Color.Unspecified,
) {
    // The 8 % alpha is applied to the target before animating, so both ends of the transition are
    // faint tints. The value is computed in flat mode too, but it is only drawn when card is true.
    val cardColor by animateColorAsState(
        targetValue = (if (checked) checkedColor else UncheckedTrackColor).copy(alpha = .08f),
        label = "switchRowCard"
    )
    // The shape and the leading padding are only used when card is true, so fullyRounded has no
    // effect in flat mode.
    val cardShape = if (fullyRounded) CircleShape else RoundedCornerShape(CARD_CORNER_RADIUS)
    val leadingPadding = if (fullyRounded) CARD_PADDING_START_FULLY_ROUNDED else CARD_PADDING_START

    // Modifier order matters here. Clip comes before toggleable, so in card mode the press ripple
    // is cut to the card shape. Padding comes after toggleable, so the padded edges are still part
    // of the tap target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Clip is applied before background so the tinted fill respects the shape boundary.
            .then(if (card) Modifier.clip(cardShape) else Modifier)
            .then(if (card) Modifier.background(cardColor) else Modifier)
            .defaultMinSize(minHeight = if (card) CARD_MIN_HEIGHT else ROW_MIN_HEIGHT)
            // The row itself captures the tap; onCheckedChange = null on the inner switch disables
            // the switch's own gesture handler so there is no double-toggle.
            .toggleable(
                value = checked,
                onValueChange = onCheckedChange,
                role = Role.Switch
            )
            .then(
                if (card) Modifier.padding(start = leadingPadding, end = CARD_PADDING_END)
                else Modifier
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Weight 1 gives the label all leftover width. A long label wraps instead of pushing the
        // switch out of the row.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .then(
                    if (card) Modifier.padding(vertical = CARD_LABEL_PADDING_VERTICAL)
                    else Modifier
                ),
            color = textColor,
            style = textStyle
        )
        Spacer(Modifier.width(LABEL_SWITCH_GAP))
        // Passing null keeps the switch purely visual: it reflects checked, but the tap and its
        // Switch role both come from the row's toggleable.
        SpaceSwitch(checked = checked, onCheckedChange = null, checkedColor = checkedColor)
    }
}

/**
 * Switch for the app style.
 *
 * Wrapper around [Switch] that applies app styling.
 */
@Composable
fun SpaceSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    checkedColor: Color = brandPink
) {
    // The 0.7 scale shrinks only the drawing. The measured size stays the full Switch size, so the
    // row still reserves that width and height.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier
            .scale(0.7f),
        thumbContent = if (checked) {
            {
                // No content description is needed because the switch's checked state already
                // conveys the meaning. The icon only marks the on state visually.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(SwitchDefaults.IconSize),
                    tint = checkedColor
                )
            }
        } else null,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = checkedColor,
            checkedBorderColor = Color.Transparent,
            uncheckedThumbColor = lightGray,
            uncheckedTrackColor = UncheckedTrackColor,
            uncheckedBorderColor = Color.Transparent,
        )
    )
}
