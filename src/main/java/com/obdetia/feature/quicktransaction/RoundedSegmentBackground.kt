/*
 * Draws a filled rectangle into a bitmap and wraps it as a Glance ImageProvider. Only the left
 * corners, the right corners, both or neither are rounded, so segments placed side by side can
 * meet with square inner edges.
 */
package com.obdetia.feature.quicktransaction

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import androidx.compose.ui.unit.Dp
import androidx.glance.ImageProvider

/**
 * Renders a filled button segment to a Bitmap, rounding only its left and/or
 * right corners as requested.
 */
fun roundedSegmentBackground(
    context: Context,
    fillColor: Int,
    widthDp: Dp,
    heightDp: Dp,
    cornerRadiusDp: Dp,
    roundLeft: Boolean,
    roundRight: Boolean,
): ImageProvider {
    // Dp values are multiplied by the display density to get pixels. For example, 48.dp at density
    // 2.75 gives 132 px.
    val density = context.resources.displayMetrics.density
    // coerceAtLeast(1) keeps a zero or tiny size from reaching Bitmap.createBitmap, which rejects
    // a width or height of zero or less.
    val widthPx = (widthDp.value * density).toInt().coerceAtLeast(1)
    val heightPx = (heightDp.value * density).toInt().coerceAtLeast(1)
    val radiusPx = cornerRadiusDp.value * density

    val drawable = GradientDrawable().apply {
        setColor(fillColor)
        val left = if (roundLeft) radiusPx else 0f
        val right = if (roundRight) radiusPx else 0f
        // GradientDrawable takes eight values, an x and y radius for each corner, clockwise from
        // top-left. Each side's radius therefore fills the two corners on that side.
        cornerRadii = floatArrayOf(
            left, left,     // top-left (x, y)
            right, right,   // top-right
            right, right,   // bottom-right
            left, left,     // bottom-left
        )
    }

    val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
    // A new drawable has empty bounds and would draw nothing, so its bounds are set to the full
    // bitmap size.
    drawable.setBounds(0, 0, widthPx, heightPx)
    drawable.draw(Canvas(bitmap))
    return ImageProvider(bitmap)
}
