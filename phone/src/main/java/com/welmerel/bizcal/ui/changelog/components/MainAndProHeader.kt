/*
 * Draws a collapsing header with a purple gradient sky, a star field, a one-time shooting star, a
 * rocket image, a title group and a cloud bank along the bottom. MainAndProHeader smooths the
 * caller's progress value (0 expanded, 1 collapsed) and derives from it the box height and the
 * alphas. It hands those values to SkyCanvas, which draws through drawStarField, and to
 * HeaderTitle, which slides the text between a stacked layout and a one-line row.
 * changelogHeaderInsets turns a content layout into the horizontal and vertical offsets that the
 * header uses for the hero text and the rocket.
 */
package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.ChangelogContentLayout
import com.welmerel.bizcal.ui.changelog.changelogTwoColumnMinWidth
import kotlinx.coroutines.flow.first

/**
 * The expanded height excludes the status bar, which MainAndProHeader adds on top; the short
 * variant works out to 248dp.
 */
public val ChangelogHeaderFullHeight = 280.dp
private val ChangelogHeaderCollapsedHeight = 116.dp
public val ChangelogHeaderShortHeight = ChangelogHeaderFullHeight - 32.dp

/**
 * These four stops feed one vertical gradient, from the top of the box to the bottom.
 */
public val SkyTop = Color(0xFF191233)
public val SkyUpperMid = Color(0xFF291A52)
public val SkyLowerMid = Color(0xFF442A8C)
public val SkyBottom = Color(0xFF5A34A0)

// Eyebrow and compact version label colour on the deep header.
private val LabelPurple = Color(0xFFC3B3EC)

// Compact mode docks the hero into a one-line row.
private val CompactTitleTopMargin = 4.dp
/**
 * The compact label is vertically centred inside this row height, measured from the compact top
 * margin.
 */
private val CompactTitleRowHeight = 48.dp
/**
 * Horizontal position of the compact label, or of the title when there is no label.
 */
private val CompactTitleStartInset = 68.dp

/**
 * The rocket painter is drawn stretched to exactly this width and height.
 */
private val RocketWidth = 140.dp
private val RocketHeight = 184.dp
private val RocketEndInset = 56.dp

/**
 * Rotation angles in degrees, handed out in turn to successive sparkles and wrapping after eight.
 */
private val SparkleAngles = floatArrayOf(
    0f, 11f, -7f, 17f, -14f, 6f, -19f, 4f,
)
/**
 * Direction and length of the shooting-star streak: 49dp to the right and 18dp up, since canvas y
 * grows downward.
 */
private val ShootingStarStreak = DpOffset(49.dp, (-18).dp)

/**
 * Each Star gives fractional x and y positions, a radius in dp and an alpha; drawStarField scales
 * x by the canvas width and y by the sky height.
 */
private val stars = listOf(
    Star(0.15f, 0.13f, 1f, 0.90f),
    Star(0.17f, 0.30f, 0.75f, 0.50f),
    Star(0.24f, 0.08f, 1.25f, 0.80f),
    Star(0.34f, 0.22f, 1f, 0.60f),
    Star(0.42f, 0.05f, 0.75f, 0.40f),
    Star(0.47f, 0.34f, 1f, 0.70f),
    Star(0.65f, 0.14f, 1.25f, 0.90f),
    Star(0.63f, 0.28f, 0.75f, 0.50f),
    Star(0.71f, 0.06f, 1f, 0.60f),
    Star(0.78f, 0.20f, 1.25f, 0.85f),
    Star(0.86f, 0.10f, 0.75f, 0.50f),
    Star(0.92f, 0.26f, 1f, 0.70f),
    Star(0.13f, 0.44f, 0.75f, 0.40f),
    Star(0.51f, 0.32f, 1f, 0.55f),
    Star(0.60f, 0.42f, 0.75f, 0.45f),
)
/**
 * drawStarField compares the canvas width in dp against this threshold to choose between the 15
 * base stars and the 29 wide stars.
 */
private val WideStarFieldMinWidth = changelogTwoColumnMinWidth
private val wideExtraStars = listOf(
    Star(0.05f, 0.10f, 1f, 0.70f),
    Star(0.09f, 0.24f, 0.75f, 0.45f),
    Star(0.20f, 0.06f, 0.75f, 0.60f),
    Star(0.29f, 0.15f, 1f, 0.65f),
    Star(0.31f, 0.04f, 0.75f, 0.50f),
    Star(0.38f, 0.29f, 0.75f, 0.50f),
    Star(0.44f, 0.18f, 1.25f, 0.75f),
    Star(0.55f, 0.09f, 0.75f, 0.55f),
    Star(0.57f, 0.24f, 1f, 0.60f),
    Star(0.68f, 0.36f, 0.75f, 0.40f),
    Star(0.74f, 0.13f, 0.75f, 0.50f),
    Star(0.82f, 0.04f, 1f, 0.70f),
    Star(0.89f, 0.38f, 0.75f, 0.45f),
    Star(0.96f, 0.17f, 1f, 0.60f),
)
/**
 * The extra stars are appended after the base list, so the sparkle-versus-dot pattern of the base
 * stars is the same in both fields.
 */
private val wideStars = stars + wideExtraStars
/**
 * Hero start insets for phone, wide, two-column and large two-column layouts, in that order.
 */
private val HeroStartInset = 24.dp
private val HeroStartInsetWide = 72.dp
private val HeroStartInsetTwoColumn = 176.dp
private val HeroStartInsetLargeTwoColumn = 272.dp
/**
 * Extra downward shift of the rocket below the sky bottom; only the wide, non-large-tablet case
 * uses 16dp.
 */
private val RocketDropNone = 0.dp
private val RocketDropSmallTabletPortrait = 16.dp
/**
 * Default insets for the header, equal to the fallback branch of changelogHeaderInsets.
 */
private val PhoneHeaderInsets = ChangelogHeaderInsets(
    heroStart = HeroStartInset,
    rocketEnd = RocketEndInset,
    rocketDrop = RocketDropNone,
)

/**
 * Branches are tested in order, so a large tablet in two columns matches before the plain
 * two-column case. rocketEnd grows by as much as the hero inset grows over its 24dp base. For
 * example, two columns give 56 + (176 − 24) = 208dp, and large two columns give 56 + 248 = 304dp.
 */
public fun changelogHeaderInsets(layout: ChangelogContentLayout): ChangelogHeaderInsets = when {
    layout.twoColumns && layout.largeTablet -> {
        ChangelogHeaderInsets(
            heroStart = HeroStartInsetLargeTwoColumn,
            rocketEnd = RocketEndInset + (HeroStartInsetLargeTwoColumn - HeroStartInset),
            rocketDrop = RocketDropNone,
        )
    }
    layout.twoColumns -> {
        ChangelogHeaderInsets(
            heroStart = HeroStartInsetTwoColumn,
            rocketEnd = RocketEndInset + (HeroStartInsetTwoColumn - HeroStartInset),
            rocketDrop = RocketDropNone,
        )
    }
    // Wide layouts give 56 + 48 = 104dp of rocket end inset, and they lower the rocket 16dp unless
    // the layout is a large tablet.
    layout.wide -> {
        ChangelogHeaderInsets(
            heroStart = HeroStartInsetWide,
            rocketEnd = RocketEndInset + (HeroStartInsetWide - HeroStartInset),
            rocketDrop = if (layout.largeTablet) RocketDropNone else RocketDropSmallTabletPortrait,
        )
    }
    else -> ChangelogHeaderInsets(
        heroStart = HeroStartInset,
        rocketEnd = RocketEndInset,
        rocketDrop = RocketDropNone,
    )
}
/**
 * The negative version gap pulls the title 8dp up into the bottom of the label's line box.
 */
private val HeroEyebrowGap = 4.dp
private val HeroVersionGap = (-8).dp

private val CompactWordGap = 6.dp

@Composable
public fun MainAndProHeader(
    title: String,
    modifier: Modifier = Modifier,
    eyebrow: String? = null,
    label: String? = null,
    rocketRes: Int = R.drawable.rocket,
    insets: ChangelogHeaderInsets = PhoneHeaderInsets,
    headerHeight: Dp = ChangelogHeaderFullHeight,
    progress: () -> Float = { 0f },
) {
    // progress() is read during composition and then smoothed, so a sudden jump in the caller's
    // value animates instead of snapping.
    val progressState = animateFloatAsState(
        targetValue = progress(),
        label = "changelogHeaderProgress",
    )
    // The shooting star flies once, the first time the header collapses past
    // 0.15 progress; rememberSaveable keeps it from replaying after
    // configuration changes.
    var hasFlown by rememberSaveable { mutableStateOf(false) }
    // After a restore with hasFlown already true, the star starts at flight value 1 and is drawn
    // at its final displaced position, without animating.
    val shootingStarFlight = remember {
        Animatable(if (hasFlown) 1f else 0f)
    }
    // hasFlown is set before the animation starts. A configuration change in mid-flight therefore
    // restores the star at its end state and does not restart the flight.
    LaunchedEffect(Unit) {
        if (hasFlown) return@LaunchedEffect
        snapshotFlow { progressState.value >= 0.15f }.first { it }
        hasFlown = true
        shootingStarFlight.animateTo(1f, animationSpec = tween(1_000, easing = LinearEasing))
    }
    // The status-bar height is added to both the box height and the sky height, because the header
    // draws behind the status bar.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Eases in: the header starts collapsing slowly and speeds up with progress.
    val eased = progressState.value * (0.5f + progressState.value * 0.5f)
    // Example: with a 280dp header at progress 0.5, eased is 0.5 × 0.75 = 0.375, giving 280 − 164
    // × 0.375 = 218.5dp plus the status bar.
    val height = lerp(headerHeight, ChangelogHeaderCollapsedHeight, eased) + statusBarTop
    // The eyebrow reaches zero alpha at progress 1/1.7, about 0.59; only the eyebrow uses this
    // value.
    val titleAlpha = (1f - progressState.value * 1.7f).coerceAtLeast(0f)
    // Stars fade to half during the collapse instead of lingering at full alpha.
    val starsAlpha = 1f - progressState.value * 0.5f
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(Brush.verticalGradient(listOf(SkyTop, SkyUpperMid, SkyLowerMid, SkyBottom))),
    ) {
        // The sky height stays at the expanded header height, so stars and
        // rocket don't move while the header collapses.
        SkyCanvas(
            starsAlpha = starsAlpha,
            shootingProgress = { shootingStarFlight.value },
            skyHeight = statusBarTop + headerHeight,
            rocketRes = rocketRes,
            rocketEnd = insets.rocketEnd,
            rocketDrop = insets.rocketDrop,
            modifier = Modifier.fillMaxSize(),
        )
        // The padding keeps the title group below the status bar, while the sky above still fills
        // that area.
        Box(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
            HeaderTitle(
                title = title,
                eyebrow = eyebrow,
                label = label,
                progress = progressState.value,
                eyebrowAlpha = titleAlpha,
                heroStartInset = insets.heroStart,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // As the last child, the cloud bank draws over both the sky and the title; it sits at the
        // bottom centre, pushed 1dp down.
        CloudBank(modifier = Modifier.align(Alignment.BottomCenter).offset(y = 1.dp))
    }
}

/**
 * Star positions depend on skyHeightPx rather than on the canvas height, so the stars stay in
 * place while the canvas shrinks. Each y gets a 0.12 shift: a star at (0.15, 0.13) in a 300px sky
 * lands 75px down, at 0.15 of the width.
 */
public fun DrawScope.drawStarField(sparkle: Painter, skyHeightPx: Float, starsAlpha: Float = 1f) {
    var starIndex = 0
    var sparkleIndex = 0
    val starList = if (size.width.toDp() >= WideStarFieldMinWidth) wideStars else stars
    starList.forEach { star ->
        val center = Offset(
            x = size.width * star.xFraction,
            y = skyHeightPx * (star.yFraction + 0.12f),
        )
        val alpha = star.alpha * starsAlpha
        // Every other star of at least 1dp radius is drawn as a pointed
        // sparkle; all other stars stay round dots.
        val baseRadius = star.radiusDp >= 1f
        val isSparkle = baseRadius && starIndex % 2 == 0
        if (baseRadius) starIndex++
        if (isSparkle) {
            // The sparkle square side is 16 times the radius, so a 1dp star becomes a 16dp
            // sparkle.
            val sparkleSize = star.radiusDp.dp.toPx() * 2f * 8f
            val angle = SparkleAngles[sparkleIndex++ % SparkleAngles.size]
            // Sparkles keep at least 60% of the field alpha.
            withTransform({ rotate(angle, pivot = center) }) {
                // The square is offset by half its size, so the sparkle is centred on the star,
                // the same point used as the rotation pivot.
                translate(
                    left = center.x - sparkleSize / 2f,
                    top = center.y - sparkleSize / 2f,
                ) {
                    with(sparkle) {
                        draw(
                            size = Size(sparkleSize, sparkleSize),
                            alpha = alpha.coerceAtLeast(0.6f * starsAlpha),
                        )
                    }
                }
            }
        } else {
            // Stars that are not sparkles are plain white circles, with the star alpha scaled by
            // the field alpha.
            drawCircle(
                color = Color.White.copy(alpha = alpha),
                radius = star.radiusDp.dp.toPx(),
                center = center,
            )
        }
    }
}

/**
 * Eyebrow, version label and title moving between the expanded and compact
 * layouts as one group: expanded stacks them left-aligned and vertically
 * centred; compact docks label and title in one row. The eyebrow fades out
 * by 0.59 progress.
 */
@Composable
private fun HeaderTitle(
    title: String,
    eyebrow: String?,
    label: String?,
    progress: Float,
    eyebrowAlpha: Float,
    heroStartInset: Dp,
    modifier: Modifier = Modifier,
) {
    // The label and title interpolate from the larger traveling styles to the compact styles as
    // progress rises.
    val typography = MaterialTheme.typography
    // Styles come from the theme; only the eyebrow letter spacing and the
    // compact label weight are set here.
    val travelingLabelStyle = typography.headlineMedium.copy(color = Color.White)
    val compactLabelStyle = typography.titleMedium.copy(
        color = LabelPurple,
        fontWeight = FontWeight.Normal,
    )
    val travelingTitleStyle = typography.displayLarge.copy(color = Color.White)
    val compactTitleStyle = typography.titleMedium.copy(color = Color.White)
    // progress is a key, so a new measure policy is built on each progress change; this lets the
    // placements follow the animation.
    val measurePolicy = remember(eyebrow, label, heroStartInset, progress) {
        MeasurePolicy { measurables, constraints ->
            val contentConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            var index = 0
            // Measurables are taken in emission order, so these null checks must match the
            // conditional children of the Layout below; the title is always the last child.
            val eyebrowPlaceable = if (eyebrow != null) measurables[index++].measure(contentConstraints) else null
            val labelPlaceable = if (label != null) measurables[index++].measure(contentConstraints) else null
            val titlePlaceable = measurables[index].measure(contentConstraints)

            // The eyebrow, label and title share this left edge in the expanded stack.
            val startInsetPx = heroStartInset.roundToPx()

            // Expanded stack, left-aligned at the hero inset.
            val eyebrowOffset = IntOffset(
                x = startInsetPx,
                y = 0,
            )
            // The label sits below the eyebrow plus the 4dp gap, or at the top if there is no
            // eyebrow; the title follows the label in the same way.
            val labelOffsetExpanded = IntOffset(
                x = startInsetPx,
                y = eyebrowOffset.y + (eyebrowPlaceable?.let { it.height + HeroEyebrowGap.roundToPx() } ?: 0),
            )
            val titleOffsetExpanded = IntOffset(
                x = startInsetPx,
                y = labelOffsetExpanded.y + (labelPlaceable?.let { it.height + HeroVersionGap.roundToPx() } ?: 0),
            )

            // The stack is centred vertically; when it is taller than the
            // box it starts at the top.
            val groupHeight = (eyebrowPlaceable?.let { it.height + HeroEyebrowGap.roundToPx() } ?: 0) +
                (labelPlaceable?.let { it.height + HeroVersionGap.roundToPx() } ?: 0) + titlePlaceable.height
            // Example: a 400px box and a 160px group give a contentTop of 120px; a 500px group
            // gives 0.
            val contentTop = ((constraints.maxHeight - groupHeight) / 2).coerceAtLeast(0)
            // The eyebrow is never interpolated; it stays in its centred spot and only fades out.
            val eyebrowContentOffset = eyebrowOffset.copy(
                y = eyebrowOffset.y + contentTop,
            )
            val labelOffsetCentered = labelOffsetExpanded.copy(
                y = labelOffsetExpanded.y + contentTop,
            )
            val titleOffsetCentered = titleOffsetExpanded.copy(
                y = titleOffsetExpanded.y + contentTop,
            )

            // Compact row: the label is centred in a fixed-height row and the
            // title is centred against the label.
            val labelHeight = labelPlaceable?.height ?: titlePlaceable.height
            // Without a label, labelHeight falls back to the title height, so the title itself is
            // centred in the row. For instance, at density 1 a 24px label gives 4 + (48 − 24) / 2
            // = 16px.
            val rowTopPx = CompactTitleTopMargin.roundToPx() +
                (CompactTitleRowHeight.roundToPx() - labelHeight) / 2
            val labelOffsetCompact = IntOffset(
                x = CompactTitleStartInset.roundToPx(),
                y = rowTopPx,
            )
            // The title starts 6dp after the label's right edge. Its y shifts by half the height
            // difference, which is negative when the title is taller than the label.
            val titleOffsetCompact = if (labelPlaceable != null) {
                labelOffsetCompact.copy(
                    x = labelOffsetCompact.x + labelPlaceable.width + CompactWordGap.roundToPx(),
                    y = labelOffsetCompact.y + (labelPlaceable.height - titlePlaceable.height) / 2,
                )
            } else {
                // Without a label the title takes the label's slot.
                labelOffsetCompact
            }

            // The animated progress moves the text linearly, while the box height follows the
            // eased curve.
            layout(constraints.maxWidth, constraints.maxHeight) {
                eyebrowPlaceable?.place(eyebrowContentOffset.x, eyebrowContentOffset.y)
                // lerp on IntOffset interpolates x and y separately between the centred and the
                // compact positions.
                labelPlaceable?.place(lerp(labelOffsetCentered, labelOffsetCompact, progress))
                titlePlaceable.place(lerp(titleOffsetCentered, titleOffsetCompact, progress))
            }
        }
    }
    // The order of children here fixes the indices read in the measure policy: eyebrow, then
    // label, then title.
    Layout(
        modifier = modifier,
        measurePolicy = measurePolicy,
        content = {
            if (eyebrow != null) {
                Text(
                    text = eyebrow,
                    color = LabelPurple,
                    style = typography.labelLarge.copy(letterSpacing = 1.5.sp),
                    modifier = Modifier.alpha(eyebrowAlpha),
                )
            }
            if (label != null) {
                // The label's colour goes from white at progress 0 to LabelPurple at 1, halfway
                // between them at 0.5.
                Text(
                    text = label,
                    style = travellingStyle(progress, travelingLabelStyle, compactLabelStyle),
                )
            }
            Text(
                text = title,
                style = travellingStyle(progress, travelingTitleStyle, compactTitleStyle),
            )
        },
    )
}

/**
 * Starts from a copy of the first style, then interpolates colour, font size and weight. An
 * unspecified colour counts as white, and a missing weight as Normal.
 */
@Suppress("ComplexCondition")
private fun travellingStyle(
    progress: Float,
    from: androidx.compose.ui.text.TextStyle,
    to: androidx.compose.ui.text.TextStyle,
): androidx.compose.ui.text.TextStyle = from.copy(
    color = lerp(
        from.color.takeUnless { it == Color.Unspecified } ?: Color.White,
        to.color.takeUnless { it == Color.Unspecified } ?: Color.White,
        progress,
    ),
    fontSize = lerp(from.fontSize, to.fontSize, progress),
    fontWeight = androidx.compose.ui.text.font.lerp(
        from.fontWeight ?: FontWeight.Normal,
        to.fontWeight ?: FontWeight.Normal,
        progress,
    ),
    // Unspecified line height lets the line height follow the interpolated
    // font size.
    lineHeight = androidx.compose.ui.unit.TextUnit.Unspecified,
)

@Composable
private fun SkyCanvas(
    starsAlpha: Float,
    shootingProgress: () -> Float,
    skyHeight: Dp,
    rocketRes: Int,
    rocketEnd: Dp,
    rocketDrop: Dp,
    modifier: Modifier = Modifier,
) {
    // The rocket image is chosen by the caller, while the sparkle image is always the same
    // pointed-star drawable.
    val rocket = painterResource(rocketRes)
    val sparkle = painterResource(R.drawable.ic_star_pointed_24dp)
    // Clipping is needed because the sky is drawn at the full expanded height even after the box
    // has collapsed below it.
    Canvas(modifier.clipToBounds()) {
        val skyHeightPx = skyHeight.toPx()
        drawStarField(sparkle, skyHeightPx, starsAlpha)

        // Shooting star: visible from the first frame, then accelerates along
        // its streak direction.
        val streakStart = Offset(size.width * 0.4f, skyHeightPx * 0.28f)
        // Before any motion, the streak runs from 40% of the width at 28% of the sky height to
        // that point plus the streak vector.
        val streakEnd = streakStart + ShootingStarStreak.let { Offset(it.x.toPx(), it.y.toPx()) }
        val t = shootingProgress()
        // The offset grows with the square of t: there is none at t = 0, 1.25 streak lengths at t
        // = 0.5, and 5 streak lengths, 245dp right and 90dp up, at t = 1.
        val offset = (streakEnd - streakStart) * (5f * t * t)
        val shootingStart = streakStart + offset
        val shootingEnd = streakEnd + offset
        // The gradient runs from transparent at the tail to white at the head, where the two
        // circles below mark the head.
        drawLine(
            brush = Brush.linearGradient(
                colors = listOf(Color.White.copy(alpha = 0f), Color.White),
                start = shootingStart,
                end = shootingEnd,
            ),
            start = shootingStart,
            end = shootingEnd,
            strokeWidth = 1.dp.toPx(),
            cap = StrokeCap.Round,
        )
        // A faint 2.5dp halo lies under a solid 1.25dp core at the head.
        drawCircle(
            color = Color.White.copy(alpha = 0.35f),
            radius = 2.5.dp.toPx(),
            center = shootingEnd,
        )
        drawCircle(
            color = Color.White,
            radius = 1.25.dp.toPx(),
            center = shootingEnd,
        )

        val rocketSize = Size(RocketWidth.toPx(), RocketHeight.toPx())
        // The rocket's bottom edge sits at the bottom of the expanded sky, plus any drop. Its
        // right edge is rocketEnd from the canvas edge: on a 400dp-wide phone, x = 400 − 56 − 140
        // = 204dp.
        val rocketOffset = Offset(
            x = size.width - rocketEnd.toPx() - rocketSize.width,
            y = skyHeightPx - rocketSize.height + rocketDrop.toPx(),
        )
        // The painter draws from the origin, so the translation places it at rocketOffset.
        translate(left = rocketOffset.x, top = rocketOffset.y) {
            with(rocket) {
                draw(size = rocketSize)
            }
        }
    }
}
