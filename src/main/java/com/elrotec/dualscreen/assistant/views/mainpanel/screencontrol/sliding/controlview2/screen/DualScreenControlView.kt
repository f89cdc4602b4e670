/*
 * Combined brightness slider for both screens, working in percent from 0 to 100. A user move is
 * saved through AppConfig and handed to brightnessListener, which ScreenControlPanel sets to
 * forward the value to the two per-screen sliders. While attached, the view watches the system
 * SCREEN_BRIGHTNESS setting for all users, and on any change it makes the bound primary and
 * external sliders re-read their brightness. bindScreenViews and brightnessListener are null-safe,
 * so until they are set, refreshes and forwarding do nothing.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.sliding.controlview2.screen

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.provider.Settings
import android.util.AttributeSet
import brightness.BrightnessController
import com.ro.dualscreen.assistant.utils.Logger
import config.AppConfig
import app.ui.slider.BrightnessSlidingBar
import app.system.BuildUtils

class DualScreenControlView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : BrightnessSlidingBar(context, attrs, defStyleAttr, defStyleRes) {

    init {
        initProgressRange()
        // Tapping the bottom icon locks the device instead of changing brightness.
        setBottomIconOnClickListener {
            lockScreen()
        }
    }

    private fun lockScreen() {
        // lockNow throws SecurityException when the app is not an active device admin; the catch
        // keeps the tap from crashing the view.
        try {
            (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).lockNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateSliding(value: Int, fromUser: Boolean) {
        AppConfig.brightnessSetting.saveBrightness(value)
        brightnessListener?.onBrightnessChanged(value, fromUser)
    }


    override fun onSlidingAttached() {
        if (BuildUtils.isTiramisuOrLater() && mBrightnessA13 == null) {
            mBrightnessA13 = createBrightnessController()
        }
        // Position is restored from the saved percent rather than read from a display, since this
        // slider stands for both screens.
        progress = AppConfig.brightnessSetting.loadBrightness()
    }


    private fun refreshChildViews() {
        primaryView?.onSlidingAttached()
        externalView?.onSlidingAttached()
    }



    // Refreshes both screen sliders, on the main thread, whenever the system brightness changes
    private val brightnessObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger.logDebug(this@DualScreenControlView::class.java.simpleName, "onChange() -> 1")
            refreshChildViews()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and removed on detach, so the observer lives only while the view is
        // in a window; the true flag also reports changes to descendant URIs.
        context.contentResolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                brightnessObserver, UserHandle.USER_ALL
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.contentResolver.unregisterContentObserver(brightnessObserver)
    }


    interface BrightnessListener {
        fun onBrightnessChanged(brightness: Int, fromUser: Boolean)
    }
    fun initProgressRange() {
        minProgress = 0
        maxProgress = 100
    }

    var brightnessListener: BrightnessListener? = null

    private var primaryView: PrimaryScreenControlView? = null
    private var externalView: ExternalScreenControlView? = null


    fun bindScreenViews(
        primary: PrimaryScreenControlView,
        external: ExternalScreenControlView
    ) {
        primaryView = primary
        externalView = external
    }



}
