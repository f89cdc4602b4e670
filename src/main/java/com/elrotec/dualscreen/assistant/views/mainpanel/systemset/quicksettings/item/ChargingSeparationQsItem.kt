/*
 * A quick-settings tile that shows and toggles AppConfig.chargingSeparationSetting. While attached
 * it observes the system setting under that setting's key, and each change calls updateState,
 * which sets the tile's active state from the stored value. A click writes the opposite of
 * isActive(), so the shown state and the stored value stay in step through the observer rather
 * than the click handler.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet

import com.elrotec.dualscreen.assistant.R

import com.ro.dualscreen.assistant.utils.Logger

import config.AppConfig

class ChargingSeparationQsItem
/**
 * @see BaseQsItem.BaseQsItem
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver: ContentResolver
    // A single observer kept for the tile's lifetime, because unregisterContentObserver must
    // receive the same instance that was registered.
    private val observer: ContentObserver

    init {
        this.contentResolver = context.contentResolver
        // Callbacks arrive on the main looper, so updateState() may change the view directly.
        this.observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Logger.logDebug(
                    this@ChargingSeparationQsItem::class.simpleName,
                    "onChange() -> selfChange = $selfChange, uri = $uri"
                )
                updateState()
            }
        }
        // Icon and title are set once; after this only the active state changes.
        setIconAndTitleRes(R.drawable.ic_round_flag, R.string.qs_flag_toggle)
        setupClickListener()
    }

    // The secondary constructors fill missing arguments with null or 0 and all end in the primary
    // one, so the init block runs exactly once for each.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context) : this(context, null)

    private fun setupClickListener() {
        setOnClickListener {
            // A click only writes the setting. The tile's look changes when the observer sees the
            // write and calls updateState().
            if (isActive()) {
                AppConfig.chargingSeparationSetting.setValue(false)
            } else {
                AppConfig.chargingSeparationSetting.setValue(true)
            }
        }
    }

    private fun updateState() {
        setActive(
            AppConfig.chargingSeparationSetting.getValue()
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration here and removal in onDetachedFromWindow are paired, so a detached tile
        // gets no callbacks.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(
                AppConfig.chargingSeparationSetting.getKey()
            ), false, observer
        )
        // Reads the current value, since changes made while detached were not observed.
        updateState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        contentResolver.unregisterContentObserver(observer)
    }
}
