/*
 * Quick-settings tile that toggles the Settings.System entry "vibrate_on" between 1 and 0. Clicks
 * only write the setting. The active state and title are refreshed by updateState, which runs on
 * attach and whenever the ContentObserver registered on that entry fires, so the tile follows
 * changes made here or elsewhere.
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

class VibrateQsItem
/**
 * @see BaseQsItem.BaseQsItem
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver: ContentResolver
    private val observer: ContentObserver

    init {
        this.contentResolver = context.contentResolver
        this.observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Logger.logDebug(
                    this@VibrateQsItem::class.simpleName,
                    "onChange() -> selfChange = $selfChange, uri = $uri"
                )
                updateState()
            }
        }
        setIconAndTitleRes(R.drawable.ic_round_vibrate, R.string.qs_vibrate)
        setupClickListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    private fun setupClickListener() {
        setOnClickListener {
            // The value written is the opposite of the current active state, which updateState
            // derived from the stored setting; for example, active (stored 1) writes 0.
            if (isActive()) {
                Settings.System.putInt(contentResolver, "vibrate_on", 0)
            } else {
                Settings.System.putInt(contentResolver, "vibrate_on", 1)
            }
        }
    }

    private fun updateState() {
        setActive(
            Settings.System.getInt(
                contentResolver,
                "vibrate_on",
                1
            ) == 1
        )
        titleView.setText(
            getContext().getString(
                if (isActive()) R.string.qs_vibrate_enabled else R.string.qs_vibrate
            )
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is registered on attach and removed on detach. The immediate updateState
        // covers changes made while no observer was registered.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(
                "vibrate_on"
            ), false, observer
        )
        updateState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        contentResolver.unregisterContentObserver(observer)
    }
}
