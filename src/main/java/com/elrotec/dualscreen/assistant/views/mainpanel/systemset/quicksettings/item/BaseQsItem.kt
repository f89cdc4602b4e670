/*
 * Base for quick-settings tiles: it extends TCCButtonView, turns off the click effect for every
 * subclass, and takes the tile dimensions from TCCButtonView's static size values.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.content.Context
import android.util.AttributeSet

import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView

open class BaseQsItem
/**
 * @see TCCButtonView.TCCButtonView
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    TCCButtonView(context, attrs, defStyleAttr, defStyleRes) {

    // Declared final so that no subclass can turn the click effect back on.
    final override var hasClickEffect: Boolean = false

    companion object {

        fun getItemHeight(): Int {
            return TCCButtonView.getTotalHeight()
        }

        fun getItemWidth(): Int {
            return TCCButtonView.getSize()
        }
    }
}
