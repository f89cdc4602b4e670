/*
 * A quick-settings tile that shows and flips forceLandscapeSetting, a boolean that AppConfig keeps
 * in Settings.System as 0 or 1. A tap only writes the new value. The tile's active state is then
 * set by updateState, which the ContentObserver runs whenever that key changes. The observer is
 * registered only while the view is attached, so the tile reads the stored value on each attach
 * and follows changes from any writer until it is detached.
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

class ForceLandscapeQsItem
/**
 * @see BaseQsItem.BaseQsItem
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver: ContentResolver
    private val observer: ContentObserver

    init {
        this.contentResolver = context.contentResolver
        // The main-looper handler keeps updateState() on the UI thread.
        this.observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Logger.logDebug(
                    this@ForceLandscapeQsItem::class.simpleName,
                    "onChange() -> selfChange = $selfChange, uri = $uri"
                )
                // The uri is not used to work out the state. Any change to the key, from this tile
                // or from another program, re-reads the stored value.
                updateState()
            }
        }
        setIconAndTitleRes(R.drawable.ic_round_alt_flag, R.string.qs_alt_flag_toggle_title)
        setupClickListener()
    }

    // The shorter constructors pass null attrs and 0 for the missing style arguments and end in
    // the primary constructor, whose init block runs once per instance.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    private fun setupClickListener() {
        setOnClickListener {
            // The new value is the inverse of the current tile state. The tile itself is refreshed
            // through the observer, not here.
            if (isActive()) {
                AppConfig.forceLandscapeSetting.setValue(false)
            } else {
                AppConfig.forceLandscapeSetting.setValue(true)
            }
        }
    }

    // The tile is active only when the stored int is exactly 1. A stored 1 gives true, a stored 2
    // gives false, and a missing key gives the default false.
    private fun updateState() {
        setActive(
            AppConfig.forceLandscapeSetting.getValue()
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Watches only the exact key's URI. It is removed in onDetachedFromWindow so the detached
        // view is not kept by the resolver.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(
                AppConfig.forceLandscapeSetting.getKey()
            ), false, observer
        )
        // Refresh after registering, because writes made while detached were missed.
        updateState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        contentResolver.unregisterContentObserver(observer)
    }
}
