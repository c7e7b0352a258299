/*
 * Draws the dialog card for a daylight saving time change from a prepared
 * DaylightSavingTimeChangeUiState. DaylightSavingTimeChangeCard puts its two parts side by side in
 * landscape and stacks them otherwise. The first part is ClockHero, a gradient backdrop around the
 * ChangeClock dial. The second is ChangeBody, the text column with the date, times, time zone and
 * next change. The dial's arc and hands come from the state's minute-of-day values, while the text
 * fields it uses are shown as given. The caller's onOpenSettings and onDismiss go to an overlaid
 * settings button and the OK button, and the only state kept here is the OK button's press
 * tracking.
 */
package com.welmerel.bizcal.ui.daylightsaving

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * Fixed hero height in the stacked layout; in landscape the hero instead stretches to match the
 * body's height.
 */
private val HeroHeight = 200.dp
/**
 * Height of the fade strip along the hero's bottom edge in the stacked layout, which blends it
 * into the body below.
 */
private val HeroBottomFade = 70.dp
/**
 * Width of the fade strip along the hero's end edge in landscape, where the body sits beside it.
 */
private val HeroSideFade = 56.dp
/**
 * Size of the dial canvas. ChangeClock takes half its smaller side as the radius, and the arc and
 * hand lengths derive from that radius.
 */
private val ClockSize = 120.dp

private val SampleStateForward = DaylightSavingTimeChangeUiState(
    title = "Clock change",
    date = "Sunday, March 29, 2026",
    timeBefore = "02:00",
    timeAfter = "03:00",
    delta = "+1 hour",
    description = "Clocks go forward by 1 hour",
    forward = true,
    minutesOfDayBefore = 2 * 60,
    minutesOfDayAfter = 3 * 60,
    timeZoneName = "Central European Time",
    timeZoneOffsets = "UTC+1 → UTC+2",
    nextChange = "Sun, Oct 25, 2026 · 03:00 → 02:00",
)

private val SampleStateBackward = SampleStateForward.copy(
    date = "Sunday, October 25, 2026",
    timeBefore = "03:00",
    timeAfter = "02:00",
    delta = "−1 hour",
    description = "Clocks go back by 1 hour",
    forward = false,
    minutesOfDayBefore = 3 * 60,
    minutesOfDayAfter = 2 * 60,
    timeZoneOffsets = "UTC+2 → UTC+1",
    nextChange = "Sun, Mar 28, 2027 · 02:00 → 03:00",
)

/**
 * Stateless entry point: all content comes from state. onOpenSettings goes to the overlaid gear
 * button and onDismiss to the OK button in ChangeBody.
 */
@Composable
fun DaylightSavingTimeChangeCard(
    state: DaylightSavingTimeChangeUiState,
    onOpenSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    val configuration = LocalConfiguration.current
    // Orientation is taken from the window's size, so split-screen and free-form windows count
    // too. A square window counts as portrait.
    val isLandscape = configuration.screenWidthDp > configuration.screenHeightDp
    // The card fills the available width up to this dimension resource, and the outer Box centers
    // it once the window is wider than that.
    val maxWidth = dimensionResource(R.dimen.daylight_saving_time_dialog_max_width)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = maxWidth)
                .fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = DstCardBg,
            border = BorderStroke(1.dp, DstBorder),
        ) {
            // Layering box: the layout fills it first, and the settings button is composed
            // afterwards, so it draws on top at the top end corner.
            Box(contentAlignment = Alignment.TopStart) {
                if (isLandscape) {
                    // IntrinsicSize.Min makes the row as tall as the larger minimum intrinsic
                    // height of its children, so the hero's fillMaxHeight has a bounded height to
                    // fill. The equal weights split the width in half.
                    Row(Modifier.height(IntrinsicSize.Min)) {
                        ClockHero(
                            state = state,
                            landscape = true,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                        )
                        // The extra end padding keeps the title clear of the settings button,
                        // which overlaps the body's top in the side-by-side layout.
                        ChangeBody(
                            state = state,
                            onDismiss = onDismiss,
                            modifier = Modifier.weight(1f),
                            titleEndPadding = 32.dp,
                        )
                    }
                } else {
                    Column {
                        ClockHero(
                            state = state,
                            landscape = false,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(HeroHeight),
                        )
                        // In the stacked layout the settings button sits over the hero, so the
                        // title keeps the default zero end padding.
                        ChangeBody(state = state, onDismiss = onDismiss)
                    }
                }
                IconButton(
                    onClick = onOpenSettings,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp),
                ) {
                    Icon(Icons.Filled.Settings, contentDescription = null)
                }
            }
        }
    }
}

/**
 * Backdrop for the dial. A radial gradient runs from the direction-specific inner color through
 * DstHeroMid to the card background. A fade strip is then added on the edge that touches
 * ChangeBody, so the hero meets the body without a hard seam.
 */
@Composable
private fun ClockHero(state: DaylightSavingTimeChangeUiState, landscape: Boolean, modifier: Modifier = Modifier) {
    val accent = dstAccent(state.forward)
    val heroInner = if (state.forward) DstHeroInnerForward else DstHeroInnerBackward
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The center sits at 45% of the height, just above the middle, and the radius is 0.75
            // of the larger side. For a 300×200 px hero, the gradient reaches DstCardBg 225 px
            // from the center.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(heroInner, DstHeroMid, DstCardBg),
                    center = Offset(size.width / 2f, size.height * 0.45f),
                    radius = size.maxDimension * 0.75f,
                ),
            )
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            ChangeClock(
                minutesBefore = state.minutesOfDayBefore,
                minutesAfter = state.minutesOfDayAfter,
                forward = state.forward,
                description = state.description,
                modifier = Modifier.size(ClockSize),
            )
        }
        // The fade goes on the side that faces ChangeBody: the end edge in the row layout and the
        // bottom edge in the column layout.
        if (landscape) {
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(HeroSideFade)
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, DstCardBg),
                        ),
                    ),
            )
        } else {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(HeroBottomFade)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, DstCardBg),
                        ),
                    ),
            )
        }
    }
}

/**
 * Draws a 12-hour dial with ticks, an accent arc and arrowhead from the time before the change to
 * the time after it, and hands showing the time after. Dial angles are in degrees, with 0 at
 * twelve o'clock and increasing clockwise, at 0.5 degree per minute.
 */
@Composable
private fun ChangeClock(
    minutesBefore: Int,
    minutesAfter: Int,
    forward: Boolean,
    description: String,
    modifier: Modifier = Modifier,
) {
    val accent = dstAccent(forward)
    // The drawing carries description as its content description, so accessibility services
    // announce the change rather than an unlabeled canvas.
    Canvas(modifier.semantics { contentDescription = description }) {
        val radius = size.minDimension / 2f
        drawCircle(DstTileBg, radius)
        drawCircle(DstBorder, radius, style = Stroke(width = 1.dp.toPx()))
        // Twelve ticks sit 30 degrees apart, inset 7dp from the rim. Indices 0, 3, 6 and 9
        // (twelve, three, six and nine o'clock) get 8dp ticks, and the rest get 4dp.
        repeat(12) { i ->
            val tickLen = if (i % 3 == 0) 8.dp.toPx() else 4.dp.toPx()
            val rOuter = radius - 7.dp.toPx()
            val rInner = rOuter - tickLen
            val a = i * 30f
            drawLine(
                DstMiniLabel,
                pointOnDial(a, rInner),
                pointOnDial(a, rOuter),
                strokeWidth = 1.5.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
        // Arc from the time before the change to the time after it, running
        // clockwise for a forward change and counter-clockwise for a backward one.
        var delta = minutesAfter - minutesBefore
        // These two lines force the sign to match the direction across midnight. A forward change
        // from 23:30 (1410) to 00:30 (30) gives -1380, and adding 1440 makes it 60. A backward
        // change from 00:30 to 23:30 gives 1380, and subtracting 1440 makes it -60.
        if (forward && delta < 0) delta += 24 * 60
        if (!forward && delta > 0) delta -= 24 * 60
        // The modulo folds afternoon times onto the 12-hour dial. For example, 02:00 is 120
        // minutes, which gives 60 degrees at the two o'clock mark. With 03:00 after it, the delta
        // of 60 gives a 30-degree sweep.
        val startAngle = (minutesBefore % 720) * 0.5f
        val sweep = delta * 0.5f
        val arcRadius = radius - 24.dp.toPx()
        val topLeft = Offset(center.x - arcRadius, center.y - arcRadius)
        // drawArc counts 0 degrees at three o'clock, so 90 is subtracted to line it up with the
        // dial's twelve o'clock. A negative sweep makes drawArc run counter-clockwise.
        drawArc(
            color = accent,
            startAngle = startAngle - 90f,
            sweepAngle = sweep,
            useCenter = false,
            topLeft = topLeft,
            size = Size(arcRadius * 2f, arcRadius * 2f),
            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round),
        )
        // The arrowhead sits at the arc's end angle, and its orientation follows the sign of the
        // sweep. A zero sweep, as with equal before and after minutes, is oriented as backward.
        drawArrowHead(startAngle + sweep, arcRadius, forward = sweep > 0f, color = accent)
        // Hour and minute hands show the time after the change.
        val hourAngle = (minutesAfter % 720) * 0.5f
        drawLine(
            DstValue,
            center,
            pointOnDial(hourAngle, radius * 0.42f),
            strokeWidth = 4.dp.toPx(),
            cap = StrokeCap.Round,
        )
        // The minute hand uses 6 degrees per minute past the hour and reaches 64% of the radius,
        // so 03:00 points it straight up.
        drawLine(
            DstValue,
            center,
            pointOnDial((minutesAfter % 60) * 6f, radius * 0.64f),
            strokeWidth = 2.5.dp.toPx(),
            cap = StrokeCap.Round,
        )
        // The accent hub is drawn last, so it covers the point where both hands start.
        drawCircle(accent, 4.dp.toPx())
    }
}

/** An arrowhead at [angle] on the comparison arc, pointing in the time's direction of travel. */
private fun DrawScope.drawArrowHead(angle: Float, radius: Float, forward: Boolean, color: Color) {
    // u is the outward radial unit vector at angle, using the same dial convention as pointOnDial.
    // Scaled by radius, it puts the tip on the arc's circle.
    val a = Math.toRadians((angle - 90f).toDouble())
    val ux = cos(a).toFloat()
    val uy = sin(a).toFloat()
    // Arc growth is clockwise, so its tangent is (-sin, cos); flip for sweep < 0.
    val tx = if (forward) -uy else uy
    val ty = if (forward) ux else -ux
    val tip = Offset(center.x + ux * radius, center.y + uy * radius)
    val len = 9.dp.toPx()
    // The half-width is capped at a quarter of the radius, so the head stays proportionate on a
    // small arc.
    val halfWidth = minOf(6.dp.toPx(), radius / 4f)
    // The triangle straddles the arc end. Its apex lies 0.6 of len ahead along the tangent and its
    // base 0.4 behind, with the base corners spread radially by halfWidth to either side.
    val base = Offset(tip.x - tx * len * 0.4f, tip.y - ty * len * 0.4f)
    val path = Path().apply {
        moveTo(tip.x + tx * len * 0.6f, tip.y + ty * len * 0.6f)
        lineTo(base.x + ux * halfWidth, base.y + uy * halfWidth)
        lineTo(base.x - ux * halfWidth, base.y - uy * halfWidth)
        close()
    }
    drawPath(path, color)
}

/**
 * Converts a dial angle (degrees, 0 at twelve, clockwise) and a radius into canvas coordinates
 * around the center. With y pointing down, 90 gives the point right of center and 180 the point
 * below it.
 */
private fun DrawScope.pointOnDial(angle: Float, radius: Float): Offset {
    val a = Math.toRadians((angle - 90f).toDouble())
    return Offset(center.x + (radius * cos(a)).toFloat(), center.y + (radius * sin(a)).toFloat())
}

/**
 * Text column, from top to bottom: title, date, the before→after time tile with an accent arrow,
 * description, time zone row, an optional next-change section, and the OK button at the end edge.
 */
@Composable
private fun ChangeBody(
    state: DaylightSavingTimeChangeUiState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    titleEndPadding: Dp = 0.dp,
) {
    val accent = dstAccent(state.forward)
    Column(modifier.padding(22.dp)) {
        Text(
            state.title,
            modifier = Modifier.padding(end = titleEndPadding),
            color = DstTitle,
            fontSize = 23.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.drawable.ic_event_24dp),
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = DstMiniLabel,
            )
            Spacer(Modifier.width(6.dp))
            MiniLabel(state.date)
        }
        Spacer(Modifier.height(18.dp))
        // Before → after times, always laid out left-to-right so the arrow
        // reads correctly in RTL locales too.
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = DstTileBg) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    Modifier.padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The time before is dimmer and regular weight, while the time after is
                    // brighter and semibold, so the new time stands out.
                    Text(state.timeBefore, color = DstLabel, fontSize = 28.sp)
                    Text("→", Modifier.padding(horizontal = 16.dp), color = accent, fontSize = 24.sp)
                    Text(state.timeAfter, color = DstTitle, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(state.description, color = DstLabel, fontSize = 14.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(16.dp))
        HorizontalDivider(color = DstBorder)
        Spacer(Modifier.height(12.dp))
        // Timezone row: the zone name with its UTC offsets before → after the change.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Text(stringResource(R.string.timezone), color = DstLabel, fontSize = 14.sp)
            Spacer(Modifier.width(16.dp))
            // Weight 1f gives this column all the width left after the label, so a long zone name
            // wraps here and stays end-aligned.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                Text(
                    state.timeZoneName,
                    color = DstValue,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.End,
                )
                Text(state.timeZoneOffsets, color = DstLabel, fontSize = 13.sp, textAlign = TextAlign.End)
            }
        }
        // An empty nextChange drops the whole section, its divider included, so the time zone row
        // is followed directly by the spacer above the OK button.
        if (state.nextChange.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = DstBorder)
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.daylight_saving_time_change_next), color = DstLabel, fontSize = 14.sp)
            Spacer(Modifier.height(2.dp))
            Text(state.nextChange, color = DstValue, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.height(20.dp))
        // Aligned to the column's end edge, and it calls onDismiss on each click.
        OkButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End))
    }
}

/**
 * OK button whose container color follows its press state.
 */
@Composable
private fun OkButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Darker container color while pressed.
    val source = remember { MutableInteractionSource() }
    // The remembered source is also passed to Button, so its press and release events update
    // pressed, and each change recomposes with DstButtonPressed or DstButton. remember keeps the
    // same source across recompositions.
    val pressed by source.collectIsPressedAsState()
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (pressed) DstButtonPressed else DstButton,
            contentColor = Color.White,
        ),
        interactionSource = source,
    ) {
        // The label uses the platform's own OK string resource, so it follows the system locale.
        Text(stringResource(android.R.string.ok))
    }
}

/**
 * Small, letter-spaced secondary label; ChangeBody uses it for the date beside the calendar icon.
 */
@Composable
private fun MiniLabel(text: String) {
    Text(
        text,
        color = DstMiniLabel,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.8.sp,
    )
}

private val SettingsIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_settings_24dp),
        contentDescription = stringResource(R.string.settings),
        tint = DstLabel,
        modifier = Modifier.size(22.dp)
    )
}

private val OkTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}
