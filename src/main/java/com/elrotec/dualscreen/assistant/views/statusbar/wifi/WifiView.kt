/*
 * Shows Wi-Fi signal strength as a status-bar item holding a single image view. The image view is
 * a square of `iconSize`, centred vertically, and starts on the level-0 drawable. Callers pass an
 * RSSI to `setWifiRSSI`, which swaps in the drawable for the matching level.
 */
package com.elrotec.dualscreen.assistant.views.statusbar.wifi

import android.content.Context
import android.net.wifi.WifiManager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarItemView

class WifiView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : StatusBarItemView(context, attrs, defStyleAttr) {
    override fun getPositionIndex(): Int = 1

    private val icon = WifiIconView(context)
    private val iconParams = LinearLayout.LayoutParams(iconSize, iconSize).apply { gravity = Gravity.CENTER_VERTICAL }

    /**
     * Kotlin runs property initializers and `init` blocks in declaration order, so this block must
     * stay below `icon` and `iconParams`. If it were moved above them, `addView` would receive
     * uninitialized values.
     */
    init {
        addIconView()
    }

    private fun addIconView() {
        addView(icon, iconParams)
    }

    fun setWifiRSSI(rssi: Int) {
        // `calculateSignalLevel` with 4 levels buckets the RSSI into 0 through 3, and each level
        // picks its own drawable. Any other result falls back to the level-0 icon.
        when (WifiManager.calculateSignalLevel(rssi, 4)) {

            0 -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_0))

            1 -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_1))

            2 -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_2))

            3 -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_3))

            else -> icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_0))
        }
    }

    class WifiIconView(context: Context) : AppCompatImageView(context) {

        init {
            scaleType                           = ScaleType.FIT_CENTER
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wifi_level_0))
        }

    }
}
