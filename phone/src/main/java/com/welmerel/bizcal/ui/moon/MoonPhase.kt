package com.welmerel.bizcal.ui.moon

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlin.math.abs

// Dark fill for the unlit portion of the moon.
private val MoonDark = Color(0xFF090D1C)
// Earthshine gradient, from the center to the limb.
private val EarthshineInner = Color(0xFF21305F)
private val EarthshineOuter = Color(0xFF0A0F22)

// Lit-face gradient stops, from the highlight outward.
private val LIGHT_STOPS: Array<Pair<Float, Color>> = arrayOf(
    0f to Color(0xFFFFFDF5),
    0.45f to Color(0xFFEFECE1),
    0.8f to Color(0xFFD2CEBF),
    1f to Color(0xFFB3AE9F),
)

/**
 * Renders the current phase of the moon.
 *
 * @param phase illuminated fraction in 0..1
 *              (0 = New Moon, 0.5 = half lit, 1 = Full Moon).
 * @param isNorthernHemisphere true for the northern hemisphere, false for southern.
 * @param contentDescription accessibility label, or null for purely decorative use.
 */
@Composable
fun MoonPhase(
    phase: Float,
    isNorthernHemisphere: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Clamping keeps rx at most r. An unclamped phase of 1.5 would give rx = 2r, an oval wider
    // than the disk.
    val p = phase.coerceIn(0f, 1f)
    // A description is attached only when a label is given.
    val semantics = if (contentDescription != null) {
        modifier.semantics { this.contentDescription = contentDescription }
    } else {
        modifier
    }
    Canvas(modifier = semantics) {
        drawMoonPhase(p, isNorthernHemisphere)
    }
}

private fun DrawScope.drawMoonPhase(p: Float, isNorthernHemisphere: Boolean) {
    // The smaller side sets the diameter, so the disk fits and stays centred on a non-square
    // canvas. For example, 200×100 gives r = 50.
    val d = minOf(size.width, size.height)
    val r = d / 2f
    val cx = size.width / 2f
    val cy = size.height / 2f
    val left = cx - r
    val top = cy - r
    val topLeft = Offset(left, top)
    val boxSize = Size(d, d)

    // The lit half is drawn on the right for the northern hemisphere.
    val lightOnRight = isNorthernHemisphere
    // Lit-face gradient is shifted up-left so the face reads as 3D.
    val shiftX = r * 0.4f
    val shiftY = r * 0.4f
    // The farthest limb point is about 1.57r from the shifted center, or 0.82 of the 1.9r radius.
    // The limb therefore shades near the 0.8 stop, never the last one.
    val faceBrush = Brush.radialGradient(
        colorStops = *LIGHT_STOPS,
        center = Offset(cx - shiftX, cy - shiftY),
        radius = d * 0.95f,
    )

    // Unlit side: faint bluish earthshine deepening toward the limb.
    val unlitBrush = Brush.radialGradient(
        colors = listOf(EarthshineInner, EarthshineOuter),
        center = Offset(cx, cy),
        radius = r,
    )

    // Clip everything to the full disk so earthshine and lit regions stay circular.
    val diskPath = Path().apply { addOval(Rect(topLeft, boxSize)) }

    // The clip lasts only for drawBlock and trims box-sized shapes to the circle.
    withTransform(
        transformBlock = { clipPath(diskPath, ClipOp.Intersect) },
        drawBlock = {
            // Unlit side first; the lit patch draws over it below.
            drawCircle(brush = unlitBrush, radius = r, center = Offset(cx, cy))
            drawRect(color = MoonDark, topLeft = topLeft, size = boxSize)

            if (p > 0f) {
                // Half-disk lit face on the lit hemisphere.
                val halfLeft = if (lightOnRight) Offset(cx, top) else Offset(left, top)
                drawRect(brush = faceBrush, topLeft = halfLeft, size = Size(r, d))

                // Terminator ellipse, x-radius = r * |1 - 2*p|:
                // 0 at half lit (straight edge), full diameter at new/full moon.
                val rx = r * abs(1f - 2f * p)
                // At p = 0.5, rx is 0, so no zero-width oval is drawn.
                if (rx > 0f) {
                    val terminatorTopLeft = Offset(cx - rx, top)
                    val terminatorSize = Size(2f * rx, d)
                    // p = 0.25 and p = 0.75 both give rx = r/2. Only this test decides dark versus
                    // lit.
                    if (p < 0.5f) {
                        // Crescent: dark ellipse cuts into the lit half.
                        drawOval(color = MoonDark, topLeft = terminatorTopLeft, size = terminatorSize)
                    } else {
                        // Gibbous: lit ellipse extends past the lit half.
                        drawOval(brush = faceBrush, topLeft = terminatorTopLeft, size = terminatorSize)
                    }
                }
            }
        },
    )
}
