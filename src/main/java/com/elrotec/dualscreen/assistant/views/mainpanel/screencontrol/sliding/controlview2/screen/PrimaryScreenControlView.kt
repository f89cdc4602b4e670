/*
 * Brightness slider for the default display, shown and set as a percent from 0 to 100. It mirrors
 * ExternalScreenControlView, except that its BrightnessController is attached to
 * Display.DEFAULT_DISPLAY whichever display hosts the view. Before Android 13 it reads and writes
 * the same global SCREEN_BRIGHTNESS setting for the current user that the external slider uses, so
 * on those versions the two sliders move one value.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.UserHandle
import android.provider.Settings
import android.util.AttributeSet
import android.view.Display
import brightness.BrightnessController
import app.ui.slider.BrightnessSlidingBar
import app.system.BuildUtils

class PrimaryScreenControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BrightnessSlidingBar(context, attrs, defStyleAttr, defStyleRes) {


    init {
        initProgressRange()
    }

    fun initProgressRange(){
        maxProgress = 100
        minProgress = 0
    }



    override fun onSlidingAttached() {
        val brightness: Int
        val resolver = context.contentResolver
        if (BuildUtils.isTiramisuOrLater()) {
            //android 13 later
            if (mBrightnessA13 == null) mBrightnessA13 = createBrightnessController()
            // A controller that could not be created leaves brightness at 0.
            brightness = mBrightnessA13?.readBrightness() ?: 0
        } else {
            brightness = Settings.System.getIntForUser(resolver,
                Settings.System.SCREEN_BRIGHTNESS, UserHandle.USER_CURRENT)
        }
        // toPercent converts the raw reading, with brightnessMax as the top, into the progress
        // range set by initProgressRange.
        progress = toPercent(brightness, brightnessMax, 0)
    }

    override fun createBrightnessController(): BrightnessController {
        return super.createBrightnessController().also {
            val displayManager =
                context.getSystemService(DisplayManager::class.java)
            // The display is looked up by id through DisplayManager instead of taken from the
            // view, so this works even before the view is attached.
            val primaryDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            it.attachDisplay(primaryDisplay)
        }
    }



    override fun updateSliding(progress: Int, fromUser: Boolean) {
        // percentToValue turns the progress back into a raw level against brightnessMax before it
        // is applied.
        val brightness = percentToValue(progress, brightnessMax, 0)
        //internal brightness
        if (BuildUtils.isTiramisuOrLater()) {
            mBrightnessA13?.applyBrightness(fromUser, brightness)
        } else {
            val resolver = context.contentResolver
            try {
                val current = Settings.System.getIntForUser(resolver,
                    Settings.System.SCREEN_BRIGHTNESS, UserHandle.USER_CURRENT)
                // Writes only on a real change, so a redundant put does not fire the brightness
                // observer again.
                if (brightness != current) {
                    Settings.System.putIntForUser(resolver, Settings.System.SCREEN_BRIGHTNESS,
                        brightness, UserHandle.USER_CURRENT)
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
