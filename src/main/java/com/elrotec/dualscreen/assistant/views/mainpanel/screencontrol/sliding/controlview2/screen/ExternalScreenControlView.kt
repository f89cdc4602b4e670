/*
 * Brightness slider for the display this view sits on, shown and set as a percent from 0 to 100.
 * On Android 13 and later it goes through a BrightnessController bound to that display. Earlier
 * versions read and write the global SCREEN_BRIGHTNESS setting for the current user, which
 * PrimaryScreenControlView uses too. DualScreenControlView calls onSlidingAttached to refresh it,
 * and ScreenControlPanel calls updateSliding to push a shared value.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen

import android.content.Context
import android.os.UserHandle
import android.provider.Settings
import android.util.AttributeSet
import brightness.BrightnessController
import app.ui.slider.BrightnessSlidingBar
import app.system.BuildUtils

class ExternalScreenControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BrightnessSlidingBar(context, attrs, defStyleAttr, defStyleRes) {


    init {
        initProgressRange()
    }

    fun initProgressRange() {
        minProgress = 0
        maxProgress = 100
    }

    override fun onSlidingAttached() {
        val brightness: Int
        val resolver = context.contentResolver
        if (BuildUtils.isTiramisuOrLater()) {
            //android 13 later
            if (mBrightnessA13 == null) mBrightnessA13 = createBrightnessController()
            // If the controller could not be made, brightness falls back to 0.
            brightness = mBrightnessA13?.readBrightness() ?: 0
        } else {
            brightness = Settings.System.getIntForUser(
                resolver,
                Settings.System.SCREEN_BRIGHTNESS,
                UserHandle.USER_CURRENT
            )
        }
        progress = toPercent(brightness, brightnessMax, 0)
    }

    override fun createBrightnessController(): BrightnessController {
        return super.createBrightnessController().also {
            // Binds the controller to the view's current display, which is null while the view is
            // detached, so creation belongs in onSlidingAttached, where it happens.
            it.attachDisplay(display)
        }
    }


    override fun updateSliding(progress: Int, fromUser: Boolean) {
        val brightness = percentToValue(progress, brightnessMax, 0)
        if (BuildUtils.isTiramisuOrLater()) {
            mBrightnessA13?.applyBrightness(fromUser, brightness)
        } else {
            val resolver = context.contentResolver
            try {
                val current = Settings.System.getIntForUser(
                    resolver, Settings.System.SCREEN_BRIGHTNESS,
                    UserHandle.USER_CURRENT
                )
                // Skipping an unchanged value avoids a write that would notify the
                // SCREEN_BRIGHTNESS observer in DualScreenControlView and trigger another refresh.
                if (brightness != current) {
                    Settings.System.putIntForUser(
                        resolver, Settings.System.SCREEN_BRIGHTNESS,
                        brightness, UserHandle.USER_CURRENT
                    )
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
    }



}
