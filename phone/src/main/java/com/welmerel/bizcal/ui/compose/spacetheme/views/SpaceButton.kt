package com.welmerel.bizcal.ui.compose.spacetheme.views

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.welmerel.bizcal.ui.compose.spacetheme.BrandMagenta as brandMagenta
import com.welmerel.bizcal.ui.compose.spacetheme.BrandProGradient as brandProGradient
import com.welmerel.bizcal.ui.compose.spacetheme.BrandRedDark as brandRedDark
import com.welmerel.bizcal.ui.compose.spacetheme.readexPro
import com.welmerel.bizcal.ui.compose.spacetheme.spaceColors
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientEnd as spaceGradientEnd
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientMid as spaceGradientMid
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientPressedEnd as spaceGradientPressedEnd
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientPressedMid as spaceGradientPressedMid
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientPressedStart as spaceGradientPressedStart
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientStart as spaceGradientStart

object SpaceButton {

    /**
     * The default color is read from spaceColors on every call, so it follows the current
     * space colors unless the caller passes one.
     */
    @Composable
    fun Secondary(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        size: SpaceButtonSize = SpaceButtonSize.LARGE,
        color: Color = spaceColors.accent
    ) = SpaceButtonImpl(
        variant = SpaceButtonVariant.SECONDARY,
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = size,
        color = color
    )

    /**
     * Takes no color and passes none, so every Pro button keeps SpaceButtonImpl's own color and
     * callers cannot recolor it.
     */
    @Composable
    fun Pro(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        size: SpaceButtonSize = SpaceButtonSize.LARGE,
    ) = SpaceButtonImpl(
        variant = SpaceButtonVariant.PRO,
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = size
    )
}

/**
 * SPACE Compose button.
 *
 *     SpaceButton(text = "Login", onClick = { ... })
 *     SpaceButton("Pro", onClick = { ... }, variant = SpaceButtonVariant.PRO)
 *     SpaceButton("Cancel", onClick = { ... }, variant = SpaceButtonVariant.SECONDARY)
 */
enum class SpaceButtonVariant {
    /** Filled, accent gradient, white text. */
    PRIMARY,

    /** Filled, Pro gradient, white text. */
    PRO,

    /** Filled, white background with white glow – for use on dark surfaces.
     *  Text colour set via [color] or the theme accent. */
    LIGHT,

    /** Outlined, accent-coloured stroke, no fill. */
    SECONDARY,

    /** No background, no border, just accent-coloured text. */
    TERTIARY,
}

enum class SpaceButtonSize {
    /** Regular size (52dp min height). */
    LARGE,

    /** Small size (32dp min height). */
    SMALL,
}

// === Tokens ===
private val CORNER_RADIUS = 20.dp
private val MIN_HEIGHT = 52.dp
private val CONTENT_PADDING_H = 30.dp
private val CONTENT_PADDING_V = 14.dp
private val BORDER_WIDTH = 1.dp

private val LABEL_MAX_SIZE = 15.5.sp
private val LABEL_MIN_SIZE = 14.sp

// === Small-size tokens ===
private val SMALL_CORNER_RADIUS = 14.dp
private val SMALL_MIN_HEIGHT = 32.dp
private val SMALL_CONTENT_PADDING_H = 18.dp
private val SMALL_CONTENT_PADDING_V = 4.dp
private val SMALL_LABEL_MAX_SIZE = 12.sp
private val SMALL_LABEL_MIN_SIZE = 11.sp

// === Glow specs ===
// A wide soft glow plus a tight inner glow per variant. On API < 31 (RenderEffect not
// available) a plain shadow with FallbackElevation is drawn instead.
private val PrimaryGlow = listOf(
    GlowSpec(color = spaceGradientMid.copy(alpha = 0.6f), blur = 24.dp, spread = 0.dp, offsetY = (-4).dp),
    GlowSpec(color = spaceGradientStart.copy(alpha = 0.5f), blur = 6.dp, spread = 0.dp, offsetY = (-2).dp),
)
/**
 * Same blur radii and offsets as PrimaryGlow; only the colours differ.
 */
private val ProGlow = listOf(
    GlowSpec(color = brandMagenta.copy(alpha = 0.6f), blur = 24.dp, spread = 0.dp, offsetY = (-4).dp),
    GlowSpec(color = brandRedDark.copy(alpha = 0.5f), blur = 6.dp, spread = 0.dp, offsetY = (-2).dp),
)
// LIGHT = white background → soft white glow instead of an accent glow.
private val WhiteGlow = listOf(
    GlowSpec(color = Color.White.copy(alpha = 0.45f), blur = 24.dp, spread = 0.dp, offsetY = (-4).dp),
    GlowSpec(color = Color.White.copy(alpha = 0.35f), blur = 6.dp, spread = 0.dp, offsetY = (-2).dp),
)
/**
 * Used only below API 31, in place of the blurred glow.
 */
private val FallbackElevation = 12.dp

/**
 * Space-themed button with a Readex Pro Bold label and small negative letter spacing.
 */
@Composable
fun SpaceButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: SpaceButtonVariant = SpaceButtonVariant.PRIMARY,
    enabled: Boolean = true,
    size: SpaceButtonSize = SpaceButtonSize.LARGE,
    /** Optional text color override. */
    color: Color? = null,
) {
    // The public entry always passes circle = false, so this path always draws the rounded-corner
    // shape.
    SpaceButtonImpl(
        variant = variant,
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = size,
        circle = false,
        color = color,
    )
}

// === Internal implementation ===
@Composable
private fun SpaceButtonImpl(
    variant: SpaceButtonVariant,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    size: SpaceButtonSize,
    circle: Boolean = false,
    /** Optional override for the label/border/ripple colour. */
    color: Color? = null,
) {
    val isSmall = size == SpaceButtonSize.SMALL
    val cornerRadius = if (isSmall) SMALL_CORNER_RADIUS else CORNER_RADIUS
    val shape: Shape = if (circle) CircleShape else RoundedCornerShape(cornerRadius)
    val accent = spaceColors.accent

    // The same source drives both the ripple and the pressed state used for scale, glow alpha and
    // pressed fills.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // Press-scaling (0.98 on press, all variants).
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) 0.98f else 1f,
        label = "scale",
    )

    // Glow softens while pressed (alpha 1.0 → 0.8).
    val glowAlpha by animateFloatAsState(
        targetValue = if (pressed) 0.8f else 1f,
        label = "glowAlpha",
    )

    // Modifier.blur needs RenderEffect, which exists only from API 31 (S). Below that the blur
    // would do nothing, so the glow boxes are skipped and the shadow fallback is used.
    val useRenderEffect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    val isGlowVariant = variant == SpaceButtonVariant.PRIMARY
        || variant == SpaceButtonVariant.PRO
        || variant == SpaceButtonVariant.LIGHT

    val signatureGlow = when (variant) {
        SpaceButtonVariant.PRO -> ProGlow
        SpaceButtonVariant.LIGHT -> WhiteGlow
        else -> PrimaryGlow
    }.let { specs ->
        // Für Small: Glow verkleinern, damit es proportional zur kleineren Button-Größe bleibt.
        if (isSmall) specs.map { it.scaledBy(0.3f) } else specs
    }

    // Filled variants (PRIMARY, PRO) default to a white label; `color` overrides it.
    // The resolved colour is also used for the ripple, the outline and the LIGHT press tint.
    val isFilledVariant = variant == SpaceButtonVariant.PRIMARY
        || variant == SpaceButtonVariant.PRO
    // `color` overrides every variant, including the filled ones. LIGHT, SECONDARY and TERTIARY
    // fall back to the theme accent.
    val resolvedLabelColor = color ?: if (isFilledVariant) Color.White else accent
    // Disabled labels drop to 60% alpha. The SECONDARY border uses the same 60% value.
    val textColor = resolvedLabelColor.copy(alpha = if (enabled) 1f else 0.6f)

    // Layer 1: glow layers (one Box per spec) — drawn BEHIND the button surface.
    // ACHTUNG: blur wirkt auf ALLE Pixel im Box (auch die Buttonfarbe!) — darum
    // das Glow als getrennte Sibling-Box, NICHT in `.shadow()` der Surface-Box.
    Box(
        modifier = modifier
            .graphicsLayer {
                // Press scale.
                scaleX = scale
                // Scaling the outer Box scales glow and surface together around the centre. The
                // layout size stays unchanged, so neighbours do not move on press.
                scaleY = scale
            },
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        // Glow as dedicated blurred box, behind the surface.
        if (isGlowVariant && enabled && useRenderEffect) {
            // One sibling Box per spec, drawn in list order, so the tight inner glow sits on top
            // of the wide soft one.
            signatureGlow.forEach { spec ->
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .blur(spec.blur, BlurredEdgeTreatment.Unbounded)
                        .drawBehind {
                            val spreadPx = spec.spread.toPx()
                            val offsetYPx = spec.offsetY.toPx()
                            // The rect grows by spread on each side and shifts by offsetY. With
                            // spread 0 and offsetY -4dp, a 200×52 px surface gets a 200×52 px rect
                            // whose top is 4dp above it, so the glow leans upward.
                            val glowSize = androidx.compose.ui.geometry.Size(
                                width = this.size.width + 2 * spreadPx,
                                height = this.size.height + 2 * spreadPx,
                            )
                            // For a circle, half the glow height keeps the glow fully round even
                            // when spread enlarges it.
                            val radius = if (circle) (glowSize.height / 2f)
                            else cornerRadius.toPx()
                            drawRoundRect(
                                color = spec.color.copy(alpha = spec.color.alpha * glowAlpha),
                                topLeft = androidx.compose.ui.geometry.Offset(
                                    -spreadPx,
                                    offsetYPx - spreadPx,
                                ),
                                size = glowSize,
                                cornerRadius = CornerRadius(radius),
                            )
                        }
                )
            }
        }

        // Layer 2: solid surface box (button itself, sharp).
        // Glow variants: fallback shadow when RenderEffect is missing (API < 31).
        val shadowMod = if (isGlowVariant && enabled && !useRenderEffect) {
            // The fallback shadow is tinted with the wide glow's colour. Small buttons get 12dp ×
            // 0.3 = 3.6dp elevation, matching the 0.3 glow scaling.
            Modifier.shadow(
                elevation = if (isSmall) FallbackElevation * 0.3f else FallbackElevation,
                shape = shape,
                clip = false,
                ambientColor = signatureGlow.first().color,
                spotColor = signatureGlow.first().color,
            )
        } else Modifier

        // defaultMinSize only sets a floor. An explicit height from the caller's modifier still
        // takes precedence.
        val minHeight = if (isSmall) SMALL_MIN_HEIGHT else MIN_HEIGHT

        // Modifier order matters. The shadow comes before clip so it is not clipped away. Fills,
        // border and ripple come after clip, so they follow the shape. Padding comes last, so the
        // drawn and clickable area includes it.
        val resolved = Modifier
            .then(shadowMod)
            .defaultMinSize(minHeight = minHeight)
            .clip(shape)
            .then(
                when (variant) {
                    // The brush is rebuilt on each draw, so it follows size changes and press
                    // state.
                    SpaceButtonVariant.PRIMARY -> Modifier.drawBehind { drawRect(buttonGradientBrush(this, pressed, enabled)) }
                    SpaceButtonVariant.PRO -> Modifier.drawBehind {
                        // Pro gradient, 0.4 alpha when disabled.
                        drawRect(brush = brandProGradient, alpha = if (enabled) 1f else 0.4f)
                        // While pressed, slightly lighten the surface with a white overlay.
                        if (pressed && enabled) {
                            // Pressing lightens PRO with a 25% white overlay; it is skipped when
                            // disabled.
                            drawRect(Color.White.copy(alpha = 0.25f))
                        }
                    }
                    SpaceButtonVariant.LIGHT -> Modifier.drawBehind {
                        // Solid white surface; a pale tint of the label colour while pressed.
                        drawRect(stopColor(Color.White, enabled))
                        if (pressed && enabled) {
                            // A transparent-to-12% tint of the label colour is drawn over the
                            // white fill, so the press shows on a surface that is already white.
                            drawRect(lightPressedTintBrush(this, resolvedLabelColor))
                        }
                    }
                    SpaceButtonVariant.SECONDARY -> Modifier.border(BORDER_WIDTH, resolvedLabelColor.copy(alpha = if (enabled) 1f else 0.6f), shape)
                    SpaceButtonVariant.TERTIARY -> Modifier
                },
            )
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = resolvedLabelColor),
                enabled = enabled,
                onClick = onClick,
            )
            .padding(
                horizontal = if (isSmall) SMALL_CONTENT_PADDING_H else CONTENT_PADDING_H,
                vertical = if (isSmall) SMALL_CONTENT_PADDING_V else CONTENT_PADDING_V,
            )

        Box(modifier = resolved, contentAlignment = Alignment.Center) {
            SpaceButtonLabel(
                text = text,
                small = isSmall,
                style = TextStyle(
                    color = textColor,
                    fontFamily = readexPro,
                    fontWeight = FontWeight.W700,
                    letterSpacing = (-0.01).em,
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

@Composable
private fun SpaceButtonLabel(
    text: String,
    small: Boolean,
    style: TextStyle,
) {
    // The label is always one line. Auto-size picks the largest size that fits, in 0.25sp steps:
    // 14–15.5sp (7 sizes) for LARGE and 11–12sp (5 sizes) for SMALL. Below the minimum it shrinks
    // no further.
    // (Compose foundation 1.7 has no TextAutoSize: the size steps down 0.25sp per layout while the line overflows.)
    val minFontSize = if (small) SMALL_LABEL_MIN_SIZE else LABEL_MIN_SIZE
    var fontSize by remember(text, small) { mutableStateOf(if (small) SMALL_LABEL_MAX_SIZE else LABEL_MAX_SIZE) }
    BasicText(
        text = text,
        style = style.copy(fontSize = fontSize),
        softWrap = false,
        maxLines = 1,
        // Auto-shrink so longer labels (e.g. "Starte einen", "Verwalte dein Abonnement")
        // scale down between min and max size instead of being ellipsised.
        onTextLayout = { if (it.hasVisualOverflow && fontSize > minFontSize) fontSize = (fontSize.value - 0.25f).sp },
    )
}

// === Helpers ===
private fun stopColor(color: Color, enabled: Boolean): Color =
    if (enabled) color else color.copy(alpha = 0.4f)

/**
 * Per-button diagonal gradient spaceGradientStart → spaceGradientMid → spaceGradientEnd,
 * using the pressed palette while pressed and enabled.
 */
private fun buttonGradientBrush(
    scope: DrawScope,
    pressed: Boolean,
    enabled: Boolean,
): Brush {
    // The pressed palette applies only when enabled. A disabled button keeps the normal colours at
    // 40% alpha.
    val usePressed = pressed && enabled
    val start = if (usePressed) spaceGradientPressedStart else spaceGradientStart
    val mid = if (usePressed) spaceGradientPressedMid else spaceGradientMid
    val end = if (usePressed) spaceGradientPressedEnd else spaceGradientEnd
    // Start and end come from the current draw size, so the diagonal always spans the whole
    // surface, whatever its aspect ratio.
    return Brush.linearGradient(
        colorStops = arrayOf(
            0.0f to stopColor(start, enabled),
            0.5f to stopColor(mid, enabled),
            1.0f to stopColor(end, enabled),
        ),
        // start = bottom-LEFT (0, height), end = top-RIGHT (width, 0)
        start = androidx.compose.ui.geometry.Offset(0f, scope.size.height),
        end = androidx.compose.ui.geometry.Offset(scope.size.width, 0f),
    )
}

/**
 * Press overlay for the LIGHT variant: transparent → 12% [tint],
 * bottom-left → top-right.
 */
private fun lightPressedTintBrush(scope: DrawScope, tint: Color): Brush = Brush.linearGradient(
    colorStops = arrayOf(
        0.0f to Color.Transparent,
        1.0f to tint.copy(alpha = 0.12f),
    ),
    start = androidx.compose.ui.geometry.Offset(0f, scope.size.height),
    end = androidx.compose.ui.geometry.Offset(scope.size.width, 0f),
)
