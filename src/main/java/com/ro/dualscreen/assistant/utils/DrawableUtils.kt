/*
 * Builds rounded GradientDrawable backgrounds, either flat or with a top-to-bottom two-colour
 * gradient, and wraps pairs of them in a StateListDrawable that swaps on focus, selection or
 * press. Several public names are aliases that return exactly what createRoundedBackground or
 * resolveSize returns. resolveSize turns a measure spec into a size for onMeasure, and
 * updateDecorView sets immersive system-UI flags on a view.
 */
package com.ro.dualscreen.assistant.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.ro.dualscreen.assistant.extension.dpToPx

/**
 * Backgrounds for the app's views, measuring with a default size, and full-screen windows. A
 * radius is in pixels, Int or Float.
 */
object DrawableUtils {

    /**
     * Each state gets its own one-entry set, so focused, selected or pressed alone is enough to
     * match. A single combined set would need all three at once.
     */
    private val activeStates = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(android.R.attr.state_pressed)
    )

    fun createRoundedBackground(color: Int, radius: Number): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    fun createRoundedDrawable(color: Int, radius: Number): Drawable = createRoundedBackground(color, radius)

    fun createRoundRectDrawable(color: Int, radius: Number): Drawable = createRoundedBackground(color, radius)

    fun createBackground(color: Int, radius: Number): Drawable = createRoundedBackground(color, radius)

    /**
     * Filled with focused's colour while focused, selected or pressed, with normal's otherwise.
     */
    fun createRoundedDrawable(normal: Int, focused: Int, radius: Number): Drawable =
        stateList(createRoundedBackground(normal, radius), createRoundedBackground(focused, radius))

    /**
     * Outlined in accent's colour while focused, selected or pressed.
     */
    fun createBackground(fill: Int, accent: Int, radius: Number): Drawable =
        stateList(createRoundedBackground(fill, radius), createDrawable(fill, accent, radius))

    /**
     * The outline is 2 dp converted to pixels, so it looks the same across densities; fill and
     * radius come from createRoundedBackground.
     */
    fun createDrawable(fill: Int, stroke: Int, radius: Number): GradientDrawable =
        createRoundedBackground(fill, radius).apply { setStroke(2.dpToPx(), stroke) }

    /**
     * The eight radii go top-left, top-right, bottom-right, bottom-left, two (x, y) each.
     */
    fun roundedBackground(color: Int, vararg radii: Number): Drawable = GradientDrawable().apply {
        setColor(color)
        // Each passed value is turned into a Float in order, and the array is exactly as long as
        // the number of values passed.
        cornerRadii = FloatArray(radii.size) { radii[it].toFloat() }
    }

    fun createGradientBackground(startColor: Int, endColor: Int, radius: Number): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor)).apply {
            cornerRadius = radius.toFloat()
        }

    fun createGradientBackground(startColor: Int, endColor: Int, radii: FloatArray): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor)).apply {
            cornerRadii = radii
        }

    /**
     * Only a GradientDrawable is changed. Anything else, such as the StateListDrawable from the
     * two-colour builders, is left as it was.
     */
    fun setCornerRadii(drawable: Drawable, radii: FloatArray) {
        (drawable as? GradientDrawable)?.cornerRadii = radii
    }

    private fun stateList(normal: Drawable, active: Drawable) = StateListDrawable().apply {
        activeStates.forEach { addState(it, active) }
        // StateListDrawable uses the first entry whose set matches, and the empty set matches
        // every state. This fallback must therefore be added after the active entries.
        addState(intArrayOf(), normal)
    }

    /**
     * The size a measure spec gives: its size when EXACTLY, no more than defaultSize when
     * AT_MOST, and defaultSize when UNSPECIFIED.
     */
    fun resolveSize(measureSpec: Int, defaultSize: Int): Int {
        val size = View.MeasureSpec.getSize(measureSpec)
        return when (View.MeasureSpec.getMode(measureSpec)) {
            View.MeasureSpec.EXACTLY -> size
            // For example, AT_MOST 300 with defaultSize 200 gives 200, AT_MOST 150 gives 150, and
            // EXACTLY 300 gives 300 whatever the default.
            View.MeasureSpec.AT_MOST -> minOf(size, defaultSize)
            else -> defaultSize
        }
    }

    fun fitSize(measureSpec: Int, defaultSize: Int): Int = resolveSize(measureSpec, defaultSize)

    fun measureSize(measureSpec: Int, defaultSize: Int): Int = resolveSize(measureSpec, defaultSize)

    fun getMeasuredSize(measureSpec: Int, defaultSize: Int): Int = resolveSize(measureSpec, defaultSize)

    /**
     * Shows the view's window full screen: the status and navigation bars stay hidden over it and
     * come back only for a moment on a swipe from the edge.
     */
    @Suppress("DEPRECATION")
    fun updateDecorView(view: View) {
        // The assignment replaces every flag the view had before rather than adding to them.
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
