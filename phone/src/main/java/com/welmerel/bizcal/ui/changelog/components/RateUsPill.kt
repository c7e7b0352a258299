/*
 * Draws a pill-shaped "rate us" button with a horizontal gradient fill, a row of glowing gold
 * stars above a one-line headline, and a round star badge at the end; a tap calls onRate.
 * RateUsPill divides the requested height by the reference height to get a scale factor, and every
 * padding, icon size and font size is multiplied by it. One remembered interaction source feeds
 * both the click ripple and a press animation that shrinks the whole pill slightly. The shadow is
 * drawn one of two ways, chosen by API level. GlowingStars is a private helper that only this pill
 * calls.
 */
package com.welmerel.bizcal.ui.changelog.components

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.R

/**
 * Start and end colors of the horizontal gradient behind the pill's content.
 */
private val RateUsGradientStart = Color(0xFF673AB7)
private val RateUsGradientEnd = Color(0xFFBF04C0)
private val StarGold = Color(0xFFFFD166)
/**
 * Badge diameter at the reference height; it is multiplied by the scale factor like every other
 * size.
 */
private val StarBadgeSize = 36.dp

/**
 * On API 31+ this is not applied as an elevation. It drives the blur radius (16dp) and the shadow
 * geometry: an inset of 2dp and a downward shift of 4.8dp plus that inset, 6.8dp in all.
 */
private val PillElevation = 8.dp
/**
 * Elevation for the ordinary shadow modifier, used only below API 31.
 */
private val PillFallbackElevation = 5.dp

/**
 * Dark, semi-transparent color of the blurred shadow behind the pill.
 */
private val PillShadowColor = Color(0xFF1B1928).copy(alpha = 0.45f)

/**
 * The default height and also the reference that the scale factor divides by, so passing 65dp
 * gives a scale of 1.25.
 */
val RateUsPillHeight = 52.dp

@Composable
fun RateUsPill(
    onRate: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = RateUsPillHeight,
) {
    // A corner radius of half the height gives fully round ends, for example 26dp at the default
    // 52dp.
    val shape = RoundedCornerShape(height / 2)

    // Scale paddings, insets, and typography with the pill height so relative spacing stays
    // constant across sizes. All proportions are calibrated at the reference height = 52.dp:
    //   headline 12.5sp, line height 16sp, star 13dp, star spacing 1.5dp,
    //   star badge 36dp, badge icon 20dp, start padding 20dp, end padding 8dp,
    //   stars/headline spacing 2dp, content arrangement spacing 12dp.
    val scale = height / RateUsPillHeight

    // remember keeps the same source across recompositions. The same source is handed to clickable
    // below, which is how press state reaches the scale animation.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Animates between 1 and 0.98 as the press starts and ends, a 2% shrink.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        label = "pillScale",
    )

    // On API 31+ the shadow is a blurred round rect drawn behind the pill; older versions
    // fall back to a regular elevation shadow on the pill itself.
    Box(
        modifier = modifier
            .height(height)
            .graphicsLayer {
                // Scaling in the graphics layer changes only how the pill is drawn, not its layout
                // size, so neighbours do not move. The blurred shadow inside the layer shrinks
                // along with the pill.
                scaleX = pressScale
                scaleY = pressScale
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The blur modifier only takes effect on Android 12 (API 31) and later, so the blurred
        // shadow is drawn only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This shadow box is declared before the Row, so it draws underneath it.
            // matchParentSize takes the pill's size without affecting how the outer Box measures.
            // Unbounded edge treatment lets the blur spread past the box instead of being cut off
            // at its edges.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .blur(
                        radius = PillElevation * 2f,
                        edgeTreatment = BlurredEdgeTreatment.Unbounded,
                    )
                    .drawBehind {
                        // Shadow is inset slightly and shifted down below the pill.
                        val inset = PillElevation.toPx() * 0.25f
                        // The rectangle shrinks by the inset on every side, and its corner radius
                        // is reduced to match so it keeps a pill shape. At 52dp high with a 2dp
                        // inset, it is 48dp tall with a 24dp radius.
                        drawRoundRect(
                            color = PillShadowColor,
                            topLeft = Offset(
                                inset,
                                (PillElevation.toPx() * 0.6f) + inset,
                            ),
                            size = Size(
                                width = size.width - (2 * inset),
                                height = size.height - (2 * inset),
                            ),
                            cornerRadius = CornerRadius(
                                x = size.height / 2f - inset,
                                y = size.height / 2f - inset,
                            ),
                        )
                    },
            )
        }

        // Modifier order matters here. The fallback shadow comes before clip so it is not clipped
        // away. Clip comes before background and clickable so the gradient and the ripple stay
        // inside the pill. Padding comes last so the whole pill, not just the content, responds to
        // touch.
        Row(
            modifier = Modifier
                .matchParentSize()
                .then(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The empty modifier leaves the chain unchanged on API 31+, where the
                        // blurred box already supplies the shadow.
                        Modifier
                    } else {
                        Modifier.shadow(
                            elevation = PillFallbackElevation,
                            shape = shape,
                        )
                    }
                )
                .clip(shape)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(RateUsGradientStart, RateUsGradientEnd),
                    ),
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(
                        color = Color.White,
                    ),
                    onClick = onRate,
                )
                .padding(start = 20.dp * scale, end = 8.dp * scale),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp * scale),
        ) {
            // Stars stacked above the headline.
            Column(modifier = Modifier.weight(1f)) {
                // At scale 1.25 each star is 16.25dp and the gap between stars is about 1.9dp.
                GlowingStars(
                    starSize = 13.dp * scale,
                    spacing = 1.5.dp * scale,
                )

                Spacer(modifier = Modifier.height(2.dp * scale))

                // The Column takes the width left over after the badge, so a long headline is cut
                // to one line with an ellipsis instead of pushing the badge out of the pill.
                Text(
                    text = stringResource(R.string.rate_us),
                    color = Color.White,
                    fontSize = 12.5.sp * scale,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp * scale,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Star badge with semi-transparent white background.
            Box(
                modifier = Modifier
                    .size(StarBadgeSize * scale)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                // Both icons have no content description, so only the headline text describes the
                // button.
                Icon(
                    painter = painterResource(id = R.drawable.ic_stars_24dp),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp * scale),
                    tint = Color.White,
                )
            }
        }
    }
}

/**
 * Row of five gold stars, each with a soft radial glow drawn behind it.
 */
@Composable
private fun GlowingStars(
    starSize: Dp,
    spacing: Dp,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier applies to the whole star row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top,
    ) {
        // The star count is fixed at five and does not change with the scale factor.
        repeat(5) {
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = null,
                modifier = Modifier
                    .drawBehind {
                        // The glow reaches 0.8 of the star's smaller side from its center. For a
                        // 13dp star that is a 10.4dp radius, so the glow spills past the icon's
                        // own bounds and overlaps neighbouring stars across the 1.5dp gap.
                        val radius = size.minDimension * 0.8f
                        // The glow fades from 0.32 alpha at the center to 0.12 at half the radius
                        // and to transparent at the edge. It is drawn behind the gold-tinted star
                        // icon.
                        drawCircle(
                            brush = Brush.radialGradient(
                                0f to StarGold.copy(alpha = 0.32f),
                                0.5f to StarGold.copy(alpha = 0.12f),
                                1f to Color.Transparent,
                                center = center,
                                radius = radius,
                            ),
                            radius = radius,
                        )
                    }
                    .size(starSize),
                tint = StarGold,
            )
        }
    }
}
