/*
 * Covers the primary and external displays with full-screen fade overlays to block them, and
 * records which screens have touch disabled in the system property "sys.temp.disabled.touch". The
 * close methods add an overlay through its show animation and mark touch as disabled. The open
 * methods clear the mark and remove the overlay through its hide animation. The secondary path
 * works only after setExternalDisplay has stored a display, typically one returned by
 * findExternalDisplay. Both overlay views are created once, when the object is first accessed, and
 * reused for every cycle.
 */
package com.ro.dualscreen.assistant.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.SystemProperties
import android.view.Display
import android.view.Gravity
import android.view.WindowManager
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.ro.dualscreen.assistant.application.BaseApplication
import overlay.FadeOverlayView

@SuppressLint("StaticFieldLeak")
object ScreenUtil {
    /**
     * Built from the application context on first access to the object; the same instance is
     * attached and detached repeatedly.
     */
    private val secondaryView = FadeOverlayView(ThisApplication.accessor.getContext())

    private val primaryView = FadeOverlayView(ThisApplication.accessor.getContext())

    /**
     * Only logs display events and changes no state; it is handed out through getDisplayListener
     * for registration with DisplayManager.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            Logger.logDebug("Display", "Display added: $displayId")
        }

        override fun onDisplayChanged(displayId: Int) {
            Logger.logDebug("Display", "Display changed: $displayId")
        }

        override fun onDisplayRemoved(displayId: Int) {
            Logger.logDebug("Display", "Display removed: $displayId")
        }
    }


    private var externalDisplay: Display? = null

    /**
     * Falls back to the default display from the window service when no external display has been
     * set, so size queries always have a target.
     */
    private fun getDisplay(): Display {
        if (externalDisplay != null) {
            return externalDisplay!!
        } else {
            val wm = BaseApplication.context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return wm.defaultDisplay
        }
    }

    fun setExternalDisplay(display: Display) {
        this.externalDisplay = display
    }

    private const val SYS_TEMP_DISABLED_TOUCH = "sys.temp.disabled.touch"
    /**
     * Rewrites the property as "primary,secondary", changing only the sides passed as non-null.
     * Example: a stored "1,0" and a call with secondary = 1 give "1,1"; an empty property starts
     * from "0,0".
     */
    fun updateTouchDisabled(primary: Int? = null, secondary: Int? = null) {
        val map = HashMap<String, String>()
        val result = SystemProperties.get(SYS_TEMP_DISABLED_TOUCH)

        if (!result.isNullOrEmpty()) {
            val split = result.split(",")
            // A value without a comma leaves the map empty, so both sides fall back to "0" below
            // unless they are overridden.
            if (split.size >= 2) {
                map["primary"] = split[0]
                map["secondary"] = split[1]
            }
        } else {
            map["primary"] = "0"
            map["secondary"] = "0"
        }

        if (primary != null) {
            map["primary"] = "$primary"
        }
        if (secondary != null) {
            map["secondary"] = "$secondary"
        }
        SystemProperties.set(
            SYS_TEMP_DISABLED_TOUCH,
            "${map["primary"] ?: "0"},${map["secondary"] ?: "0"}"
        )


    }


    fun closeMainScreen(context: Context?) {
        val primaryDisplay = context?.getSystemService(DisplayManager::class.java)
            ?.getDisplay(Display.DEFAULT_DISPLAY)

        if (context != null && primaryDisplay != null) {
            val primaryWM = context
                .createDisplayContext(primaryDisplay)
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // An overlay that is still fading out is turned back by showing it again with an empty
            // block, since it is already in the window and must not be added twice.
            if (this.primaryView.isAttachedToWindow && primaryView.hideAnimator?.isRunning == true) {
                primaryView.show {}
                updateTouchDisabled(1)
                return
            }

            // When the overlay is attached and not hiding, nothing is done, so repeated calls
            // change nothing.
            if (!this.primaryView.isAttachedToWindow) {

                val params: WindowManager.LayoutParams =
                    WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        2021,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT
                    ).apply {
                        softInputMode =
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        gravity = Gravity.CENTER
                        title = "primaryScreenTopLayout"
                    }

                // The addView call is passed to show as its block rather than run here.
                primaryView.show {
                    primaryWM.addView(
                        primaryView,
                        params
                    )
                }

                updateTouchDisabled(1)
            }
        }
    }

    fun closeSecondaryScreen(context: Context?) {
        // Does nothing until setExternalDisplay has stored a display.
        if (externalDisplay != null && context != null) {
            val secondaryWM = context
                .createDisplayContext(externalDisplay!!)
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (this.secondaryView.isAttachedToWindow && secondaryView.hideAnimator?.isRunning == true) {
                secondaryView.show {}
                updateTouchDisabled(null, 1)
                return
            }
            //윈도우 none
            //서피스 있고 숨겨진 상태
            //서피스 있고 show 상태
            if (!this.secondaryView.isAttachedToWindow) {

                // Sized from getDisplayWidth and getDisplayHeight, which read the stored external
                // display's real size, instead of using MATCH_PARENT.
                val params: WindowManager.LayoutParams =
                    WindowManager.LayoutParams(
                        getDisplayWidth(),
                        getDisplayHeight(),
                        2021,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT
                    ).apply {
                        softInputMode =
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        gravity = Gravity.CENTER
                        title = "primaryScreenTopLayout"
                    }

                secondaryView.show {
                    secondaryWM.addView(
                        secondaryView,
                        params
                    )
                }
                updateTouchDisabled(null, 1)
            }

        }
    }

    /**
     * Returns the first display, in DisplayManager order, whose id differs from the default. It
     * does not store it, so the caller must pass it to setExternalDisplay.
     */
    fun findExternalDisplay(context: Context): Display? {
        val dm = context.getSystemService(DisplayManager::class.java)
        dm.displays.forEach { display ->
            if (display.displayId != Display.DEFAULT_DISPLAY) {
                Logger.logDebug("findFirstExternalDisplayId", "id = ${display.displayId}")
                return display
            }
        }
        return null
    }

    fun getDisplayHeight(): Int {
        val point = Point()
        // getRealSize does not subtract system decorations, so this is the display's full size in
        // pixels.
        getDisplay().getRealSize(point)
        return point.y
    }

    fun getDisplayWidth(): Int {
        val point = Point()
        getDisplay().getRealSize(point)
        return point.x
    }

    fun getDisplayListener(): DisplayManager.DisplayListener = displayListener

    fun isSecondaryAttached(): Boolean {
        return this.secondaryView.isAttachedToWindow
    }

    fun isPrimaryAttached(): Boolean {
        return this.primaryView.isAttachedToWindow
    }

    fun openMainScreen(context: Context) {
        try {
            // The touch mark is cleared before the attachment check, so it is reset even when no
            // overlay is shown; any exception is printed and swallowed.
            val primaryDisplay = context.getSystemService(DisplayManager::class.java)
                .getDisplay(Display.DEFAULT_DISPLAY)
            //지우기
            updateTouchDisabled(0, null)
            if (primaryView.isAttachedToWindow && primaryDisplay != null) {
                val primaryWM =
                    context.createDisplayContext(primaryDisplay)
                        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Removal is handed to hide as its block, mirroring how closeMainScreen passes
                // addView to show.
                primaryView.hide {
                    primaryWM.removeView(primaryView)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun openSecondaryScreen(context: Context?) {
        try {
            // Copying the field to a local lets the null check cover the same value that is used
            // afterwards.
            val display = externalDisplay
            //지우기
            updateTouchDisabled(null, 0)
            if (secondaryView.isAttachedToWindow && display != null && context != null) {
                val secondaryWM = context
                    .createDisplayContext(display)
                    ?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                secondaryView.hide {
                    secondaryWM.removeView(secondaryView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
