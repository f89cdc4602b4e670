/*
 * Shows a fixed Bluetooth drawable as one status bar item. The only child is the image view, added
 * at construction with layout params built from iconSize; onMeasure changes those same params
 * before the parent measures, so a size change reaches the icon in the same pass.
 */
package com.elrotec.dualscreen.assistant.views.statusbar.bluetooth

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarItemView
import com.ro.dualscreen.assistant.utils.DrawableUtils

class BluetoothView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : StatusBarItemView(context, attrs, defStyleAttr) {
    private val positionIndex = 2
    private val icon: BluetoothView.BluetoothIcon = BluetoothIcon(context)
    /**
     * Height is 90% of the width, so an iconSize of 40 px gives a 40 by 36 px icon.
     */
    private val iconLayoutParams =
        LinearLayout.LayoutParams(iconSize, (iconSize * 0.9).toInt()).apply {
            gravity = Gravity.CENTER_VERTICAL
        }

    init {
        addIconView()
    }

    private fun addIconView() {
        addView(icon, iconLayoutParams)
    }

    override fun getPositionIndex(): Int {
        return positionIndex
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val resolveSize = DrawableUtils.resolveSize(heightMeasureSpec, iconBaseSize)
        // When the resolved size differs from iconBaseSize, the icon becomes an iconSize square
        // and the 0.9 height ratio is dropped. This has to run before super.onMeasure to take
        // effect in this pass.
        if (resolveSize != iconBaseSize) {
            iconLayoutParams.height = iconSize
            iconLayoutParams.width = iconLayoutParams.height
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    class BluetoothIcon(context: Context) : AppCompatImageView(context) {
        init {
            scaleType = ScaleType.CENTER_INSIDE
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bluetooth))
        }
    }
}
