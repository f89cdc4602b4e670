/*
 * Shows a quick-settings tile for the joystick ambient light. A tap reads the current on/off state
 * from a system property and broadcasts a request for the opposite state. The tile never writes
 * the light setting itself. Its displayed state comes from the joystickLightEnabled system
 * setting, which syncState re-reads when the view attaches and whenever the content observer
 * reports a change, so the tile follows the setting only between attach and detach.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.provider.Settings
import android.util.AttributeSet
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.Logger
import config.AppConfig
import java.util.Arrays

class AmbientLightQsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val resolver = context.contentResolver
    /**
     * The handler is bound to the main looper, so syncState, which updates titleView, runs on the
     * UI thread.
     */
    private val lightObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger.logDebug(this@AmbientLightQsItem::class.simpleName, "onChange() -> selfChange = $selfChange, uri = $uri")
            syncState()
        }
    }
    private var lightPropKey = "sys.light.curr.is.show"

    // Ignores further taps until the delayed reset below runs
    private var clickLocked = false

    init {
        setIconAndTitleRes(
            iconRes = R.drawable.joy_left_shape,
            titleRes = R.string.qs_ambient_light
        )
        initClickListener()
    }

    private fun initClickListener() {
        setOnClickListener {
            if (clickLocked) return@setOnClickListener
            clickLocked = true
            // The property defaults to false when unset, so an unset property leads to a request
            // to turn the light on.
            val isShow = SystemProperties.getBoolean(lightPropKey, false)
            val intent = Intent("com.ro.external.request.light.adj.action")
            intent.putExtra("isShow", !isShow)
            context.sendBroadcast(intent)

            // The lock clears after 300 ms through the view's own message queue, so it clears on
            // the UI thread.
            postDelayed({
                clickLocked = false
            }, 300)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered here and removed in onDetachedFromWindow, keeping one
        // registration per attach; the immediate syncState picks up changes made while the view
        // was detached.
        resolver.registerContentObserver(
            Settings.System.getUriFor(AppConfig.joystickLightEnabled.key()),
            false,
            lightObserver
        )
        syncState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resolver.unregisterContentObserver(lightObserver)
    }

    private fun syncState() {
        val joystickLight = AppConfig.joystickLightEnabled.value()
        // The setting holds comma-separated integers, left light first and right second; for
        // example "1,0" parses to [1, 0], so the left flag is true and the tile becomes active
        // with the open title, while "0,0" leaves it inactive with the plain title.
        val joystickLightList = Arrays.stream(
            joystickLight
                .split(",")
                .toTypedArray()
        )
            .mapToInt { o: String -> o.toInt() }
            .toArray()
        val joystickLightLeft = joystickLightList[0] == 1
        val joystickLightRight = joystickLightList[1] == 1
        setActive(joystickLightLeft || joystickLightRight)
        // isActive() is read right after setActive, so the title follows the state just set.
        titleView.text = context.getString(
            if (isActive()) R.string.qs_ambient_light_open
            else R.string.qs_ambient_light
        )
    }

}
