/*
 * Lays out quick-settings item views in a grid sized to how many fixed-size items fit on the page.
 * calculateGridSize turns a width and height into row and column counts, onSizeChanged stores
 * them, and onLayout centers each child in its cell. Nothing is positioned until a size change has
 * set both counts. setItems replaces the children, and focusSearch keeps left and right focus
 * moves inside the page.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.page

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.BaseQsItem
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger

class QuickSettingsPage : ViewGroup {

    /**
     * -1 means not computed yet, and onLayout places nothing until onSizeChanged replaces both
     * values.
     */
    private var rowCount: Int = -1
    private var columnCount: Int = -1

    companion object {
        private val verticalPadding: Int = dpToPx(0)
        private val horizontalPadding: Int = dpToPx(10)
        private val minHorizontalSpace: Int = dpToPx(5)
        private var minVerticalSpace: Int = dpToPx(5)

        /**
         * Returns [rows, columns]. The counts are the whole items that fit after padding on both
         * sides. One column or row is then dropped when the spare room per cell is not above the
         * minimum gap. Example: usable width 500 and item width 120 give 4 columns, 125-wide cells
         * and 5 spare; if 5 is not above minHorizontalSpace, 3 columns are returned. A count of 0
         * stays 0, and a count of 1 is never lowered.
         */
        fun calculateGridSize(width: Int, height: Int): Array<Int> {
            val horizontalPaddings = 2 * horizontalPadding
            var narrowWidth = width - horizontalPaddings
            val verticalPaddings = 2 * verticalPadding
            var narrowHeight = height - verticalPaddings

            val itemWidth = BaseQsItem.getItemWidth()
            val itemHeight = BaseQsItem.getItemHeight()

            var rowCount = narrowHeight / itemHeight
            var columnCount = narrowWidth / itemWidth

            // Size of a single cell
            if (columnCount > 0) {
                narrowWidth = narrowWidth.divideInts(columnCount).toInt()
            }

            if (rowCount > 0) {
                narrowHeight = narrowHeight.divideInts(rowCount).toInt()
            }

            val horizontalSpace = narrowWidth - itemWidth
            if (horizontalSpace <= minHorizontalSpace) {
                Logger.logDebug("QuickSettingsPage", "calculateRowAndColum 1 = $horizontalSpace")
                if (columnCount > 1) {
                    columnCount--
                }
            }

            val verticalSpace = narrowHeight - itemHeight
            if (verticalSpace <= minVerticalSpace) {
                Logger.logDebug(
                    "QuickSettingsPage",
                    "calculateRowAndColum 2 = $verticalSpace, verticalMinSpace = $minVerticalSpace"
                )
                if (rowCount > 1) {
                    rowCount--
                }
            }

            return arrayOf(rowCount, columnCount)
        }
    }

    /**
     * A left or right move is rejected when the found view's visible rect lies outside this page's
     * visible rect. Focus then stays on v, or goes to the found view when v is null. When nothing
     * is found, focus stays on v, or on the page when v is null.
     */
    override fun focusSearch(v: View?, direction: Int): View? {
        var result = super.focusSearch(v, direction)
        if (result != null) {
            if (FOCUS_LEFT == direction || FOCUS_RIGHT == direction) {
                val resultRect = Rect()
                result.getGlobalVisibleRect(resultRect)

                val currentRect = Rect()
                getGlobalVisibleRect(currentRect)
                if (!currentRect.contains(resultRect)) {
                    if (v == null) return result else return v
                }
            }
            return result
        } else {
            return v ?: this
        }
    }

    /**
     * Places children row by row, left to right. Example: cell width 125 and child width 120 at
     * column 2 give left = 2*125 + 2.5 + horizontalPadding. Children past rowCount * columnCount
     * are skipped by the early return.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (columnCount == -1 || this.rowCount == -1) {
            return
        }

        val currentPoint = Point(0, 0)
        var narrowWidth = measuredWidth - (horizontalPadding * 2)
        var narrowHeight = measuredHeight - (verticalPadding * 2)

        // Size of a single cell
        if (columnCount > 0) {
            narrowWidth = narrowWidth.divideInts(columnCount).toInt()
        }

        if (rowCount > 0) {
            narrowHeight = narrowHeight.divideInts(rowCount).toInt()
        }

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (currentPoint.x >= columnCount) {
                currentPoint.x = 0
                currentPoint.y++
            }

            if (currentPoint.y >= rowCount) {
                return
            }

            child.let { view ->
                val horizontalSpace = 0.5f * (narrowWidth - view.measuredWidth)
                val left = (currentPoint.x * narrowWidth + horizontalSpace + horizontalPadding).toInt()

                val verticalSpace = 0.5f * (narrowHeight - view.measuredHeight)
                val top = (currentPoint.y * narrowHeight + verticalSpace + verticalPadding).toInt()

                view.layout(left, top, left + view.measuredWidth, top + view.measuredHeight)
            }

            currentPoint.x++
        }
    }

    /**
     * Children are measured against the page's own specs, and the page's size comes from
     * DrawableUtils.getMeasuredSize on each spec, not from its children.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            DrawableUtils.getMeasuredSize(widthMeasureSpec, 0),
            DrawableUtils.getMeasuredSize(heightMeasureSpec, 0)
        )
        Logger.logDebug(
            QuickSettingsPage::class.simpleName,
            "onMeasure() -> measuredWidth = $measuredWidth, measuredHeight = $measuredHeight"
        )
    }

    /**
     * Grid counts are refreshed only here, so each new size yields new counts before the next
     * layout.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val gridSize = calculateGridSize(measuredWidth, measuredHeight)
        this.rowCount = gridSize[0]
        this.columnCount = gridSize[1]
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        isFocusable = false
    }

    @Suppress("unused")
    fun setItems(items: ArrayList<BaseQsItem>) {
        Logger.logDebug(QuickSettingsPage::class.simpleName, "setItems() -> ${items.size}")
        removeAllViews()
        for (item in items) {
            item.parent?.let {
                (it as ViewGroup).removeView(item)
            }
            addView(item)
        }
    }
}
