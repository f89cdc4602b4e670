/*
 * Lays out the quick-settings tiles as a grid on the pages of a ViewPager2, and lets the gamepad
 * shoulder buttons turn those pages. On every size change, rebuildPages rebuilds the ordered tile
 * map, reusing any tile already created under the same key. It then gets a row and column count
 * from the pager's measured size and hands the tiles, chunked into pages, to the adapter. Pages
 * are replaced only when the grid size or the tile count changes, and only when both grid
 * dimensions are positive. An R1 or L1 press moves one page, blocks focus during the scroll, and
 * after a delay focuses the first tile of the new page.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.quicksettings.QuickSettingsAdapter
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.TccView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.AmbientLightQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.BaseQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.CleanMemoryQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.ControllerStyleQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.FanControlQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.ChargingSeparationQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.FocusLockQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.PerformanceQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.ForceLandscapeQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.VibrateQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.page.QuickSettingsPage
import config.AppConfig
import panel.BasePanel

/**
 * Needs a layout holding vp_qs_view and indicator; without the pager, rebuildPages does nothing
 * and shoulder-button presses fall through to the default key handling.
 */
class QuickSettingsPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : BasePanel(context, attrs, defStyleAttr, defStyleRes) {
    private var pager: ViewPager2? = null
    private var indicator: ViewPagerIndicator? = null
    /**
     * Starts at -1 so that the first positive grid size always differs from the stored one and
     * forces the first page build.
     */
    private var rowCount = -1
    private var colCount = -1
    /**
     * The order of this list is the order of the tiles across the pages. Each string must match a
     * branch in rebuildPages exactly; a name with no branch is silently skipped.
     */
    private val defaultItemNames = arrayListOf(
        "FocusLockQsItem",
        "PerformanceQsItem",
        "FanControlQsItem",
        "ClearMemoryQsItem",
        "ControllerStyleQsItem",
        "ChargingSeparationQsItem",
        "VibrateQsItem",
        "AmbientLightQsItem",
        "forceLandScapeMode"
    )
    /**
     * mutableMapOf keeps insertion order, so the values come out in defaultItemNames order when
     * they are chunked into pages. It holds the live tile views between rebuilds.
     */
    private val itemMap = mutableMapOf<String, BaseQsItem>()

    init {
        background = DrawableUtils.createBackground(context.getColor(R.color.raw_surface_100), BasePanel.defaultCornerRadius())
        isFocusable = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both lookups run after inflation; either field stays null if its id is absent from the
        // layout.
        pager = findViewById(R.id.vp_qs_view)
        indicator = findViewById(R.id.indicator)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Logger.logDebug(TAG, "onSizeChanged(): isNotEmpty() = ${childCount != 0}")
        // The grid depends on the measured size, so every resize recomputes the pages.
        rebuildPages()
    }

    fun rebuildPages() {
        // The old tiles are copied aside and the map is cleared. Only names still wanted are
        // re-added, each reusing its old view or getting a new one, and in list order.
        val recycledItemMaps = mutableMapOf<String, BaseQsItem>()
        recycledItemMaps.putAll(itemMap)
        itemMap.clear()
        defaultItemNames.forEach {
            when (it) {
                "FocusLockQsItem" -> {
                    // Focus lock is only offered in controller mode 0
                    if (AppConfig.CONTROLLER_MODE.currentValue() == 0) {
                        // The old entry is reused only if it has the expected type. A missing key
                        // gives null, which fails the is-check, so a fresh tile is built with this
                        // context.
                        if (recycledItemMaps[it] is FocusLockQsItem) {
                            recycledItemMaps[it]?.let { item ->
                                itemMap[it] = item
                            }
                        } else {
                            itemMap[it] = FocusLockQsItem(context)
                        }
                    } else {
                        itemMap.remove("FocusLockQsItem")
                    }
                }

                "PerformanceQsItem" -> {
                    if (recycledItemMaps[it] is PerformanceQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = PerformanceQsItem(context)
                    }
                }

                "FanControlQsItem" -> {
                    if (recycledItemMaps[it] is FanControlQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = FanControlQsItem(context)
                    }
                }

                "ClearMemoryQsItem" -> {
                    if (recycledItemMaps[it] is CleanMemoryQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = CleanMemoryQsItem(context)
                    }
                }

                "ControllerStyleQsItem" -> {
                    if (recycledItemMaps[it] is ControllerStyleQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = ControllerStyleQsItem(context)
                    }
                }

                "ChargingSeparationQsItem" -> {
                    if (recycledItemMaps[it] is ChargingSeparationQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = ChargingSeparationQsItem(context)
                    }
                }

                "VibrateQsItem" -> {
                    if (recycledItemMaps[it] is VibrateQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = VibrateQsItem(context)
                    }
                }

                "AmbientLightQsItem" -> {
                    if (recycledItemMaps[it] is AmbientLightQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = AmbientLightQsItem(context)
                    }
                }

                "forceLandScapeMode" -> {
                    if (recycledItemMaps[it] is ForceLandscapeQsItem) {
                        recycledItemMaps[it]?.let { item ->
                            itemMap[it] = item
                        }
                    } else {
                        itemMap[it] = ForceLandscapeQsItem(context)
                    }
                }
            }
        }

        pager?.let { pagerView ->
            val pageFragments = mutableListOf<ArrayList<BaseQsItem>>()
            // The result is read as [rows, columns]. Before the first layout, the measured sizes
            // are 0, which can yield non-positive counts and skip the rebuild below.
            val rowAndColum = QuickSettingsPage.calculateGridSize(
                pager!!.measuredWidth, pager!!.measuredHeight
            )
            (pagerView.adapter as? QuickSettingsAdapter)?.let {
                Logger.logDebug(TAG, "pageFragments size = ${pageFragments.size}")
            }
            (pager!!.adapter as? QuickSettingsAdapter)?.let { pagerAdapter ->
                val totalItemCount = pagerAdapter.getPages().sumOf { it.size }
                Logger.logDebug(TAG, "referenceItems(): rowAndColum = ${rowAndColum[0]}-${rowAndColum[1]}")
                // Example: with 2 rows and 3 columns and all 9 tiles, the tiles are chunked by 6
                // into pages of 6 and 3. If the controller mode later drops FocusLockQsItem, 8
                // differs from 9, so the tiles are repaged into 6 and 2. With rows or columns at
                // 0, rowCount and colCount are left unchanged and nothing is replaced.
                if ((rowAndColum[0] != rowCount || rowAndColum[1] != colCount || itemMap.size != totalItemCount) && rowAndColum[0] > 0 && rowAndColum[1] > 0) {
                    rowCount = rowAndColum[0]
                    colCount = rowAndColum[1]
                    // chunked keeps order, and only the last page can be partly filled.
                    itemMap.values.toList().chunked(
                        rowCount * colCount
                    ).forEach {
                        pageFragments.add(ArrayList(it))
                    }

                    pagerAdapter.replacePages(pageFragments)
                    // Rebinding lets the indicator reflect the new page count.
                    indicator?.bindPager(pager!!)
                }
            }
        }
    }


    /**
     * Only ACTION_DOWN is consumed. At the first or last page, and for ACTION_UP and other keys,
     * the event goes to the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (pager != null && event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                    val scrollToPosition = pager!!.currentItem + 1
                    if (pager!!.adapter != null && scrollToPosition < pager!!.adapter!!.itemCount) {
                        // Focus is blocked and cleared while the pager smooth-scrolls, so focus
                        // does not stay on a tile that scrolls away. The delayed focus call below
                        // lifts the block.
                        TccView.setBlockFocus(true)
                        clearFocus()
                        pager!!.setCurrentItem(scrollToPosition, true)
                        // The 250 ms delay gives the smooth scroll time to bind the target page.
                        // If the page is still not bound, its view holder is null and nothing is
                        // focused.
                        postDelayed({ focusPageItemForward(this, scrollToPosition) }, 250)
                        return true
                    }
                } else if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                    val scrollToPosition = pager!!.currentItem - 1
                    // Ensures the pager has an adapter and stops at page 0; position -1 would be
                    // out of range.
                    if (pager!!.adapter != null && scrollToPosition > -1) {
                        TccView.setBlockFocus(true)
                        clearFocus()
                        pager!!.setCurrentItem(scrollToPosition, true)
                        postDelayed({ focusPageItemBackward(this, scrollToPosition) }, 250)
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Focuses the first child of the item view of the page at position. Nothing is focused if that
     * view is not a ViewGroup or has no children.
     */
    private fun focusPageItemForward(panel: QuickSettingsPanel, position: Int) {
        // The block is lifted first, so focus is re-enabled even when no tile can be focused.
        TccView.setBlockFocus(false)
        ((panel.pager!!.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position)?.itemView as ViewGroup?)?.let {
            if (it.childCount != 0) {
                it.getChildAt(0).apply {
                    // Made focusable in touch mode just for this call, so requestFocus can succeed
                    // in touch mode; the flag is reset right after so the tile keeps its normal
                    // touch behaviour.
                    isFocusableInTouchMode = true
                    requestFocus()
                    isFocusableInTouchMode = false
                }
            }
        }
    }

    /**
     * Focuses the first child of the item view of the page at position, as focusPageItemForward
     * does. Nothing is focused if that view is not a ViewGroup or has no children.
     */
    private fun focusPageItemBackward(panel: QuickSettingsPanel, position: Int) {
        // Same order as in focusPageItemForward: the block is lifted before any lookup, whether or
        // not a tile is then found.
        TccView.setBlockFocus(false)
        ((panel.pager!!.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position)?.itemView as ViewGroup?)?.let {
            if (it.childCount != 0) {
                it.getChildAt(0).apply {
                    isFocusableInTouchMode = true
                    requestFocus()
                    isFocusableInTouchMode = false
                }
            }
        }
    }

    companion object {
        /**
         * Log tag passed to Logger.logDebug by this panel.
         */
        private val TAG = QuickSettingsPanel::class.java.simpleName
    }
}
