/*
 * Mirrors a ViewPager2's page in a row of round dots. bindPager creates one zero-sized view per
 * adapter item and registers a page callback; select, run on binding and on each page change,
 * resizes and recolours every dot. Colours, radii and spacing come from styled attributes read
 * once in init.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.service.StyleableIds
import com.ro.dualscreen.assistant.extension.dpToPx

/**
 * A row of dots, one per page of the bound pager; the current page's dot is selected, drawn larger
 * and in the selected colour.
 */
class ViewPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val defaultColor: Int
    private val selectedColor: Int
    private val radius: Int
    private val selectedRadius: Int
    private val distance: Int
    /**
     * Kept so a later bindPager can unregister the callback from the previous pager before
     * switching.
     */
    private var pager: ViewPager2? = null

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        gravity = Gravity.CENTER
        context.obtainStyledAttributes(attrs, StyleableIds.ViewPagerIndicator).run {
            defaultColor = getColor(StyleableIds.ViewPagerIndicator_vpi_default_color, Color.GRAY)
            selectedColor = getColor(StyleableIds.ViewPagerIndicator_vpi_selected_color, Color.WHITE)
            radius = getDimensionPixelSize(StyleableIds.ViewPagerIndicator_vpi_radius, dpToPx(3))
            // Without its own attribute the selected radius equals the normal one, so only the
            // colour marks the current page.
            selectedRadius = getDimensionPixelSize(StyleableIds.ViewPagerIndicator_vpi_radius_selected, radius)
            distance = getDimensionPixelSize(StyleableIds.ViewPagerIndicator_vpi_distance, dpToPx(8))
            recycle()
        }
    }

    /** Shows one dot per page the pager's adapter holds now, and follows the pager's page. */
    fun bindPager(pager: ViewPager2) {
        this.pager?.unregisterOnPageChangeCallback(pageCallback)
        this.pager = pager
        pager.registerOnPageChangeCallback(pageCallback)
        removeAllViews()
        // The count is taken once: a pager without an adapter gives no dots, and items added later
        // get none until bindPager runs again.
        repeat(pager.adapter?.itemCount ?: 0) { page ->
            addView(View(context), LayoutParams(0, 0).apply { marginStart = if (page == 0) 0 else distance })
        }
        select(pager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            val dot = getChildAt(i)
            // A position outside 0 until childCount leaves every dot unselected.
            dot.isSelected = i == position
            // The radius is half the dot's side: the default 3 dp radius makes a 6 dp dot.
            val size = 2 * if (dot.isSelected) selectedRadius else radius
            // Assigning layoutParams requests a new layout, so the new size takes effect.
            dot.layoutParams = (dot.layoutParams as LayoutParams).apply { width = size; height = size }
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (dot.isSelected) selectedColor else defaultColor)
            }
        }
    }
}
