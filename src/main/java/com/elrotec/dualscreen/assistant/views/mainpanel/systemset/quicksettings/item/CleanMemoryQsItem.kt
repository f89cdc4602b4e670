/*
 * Quick-settings tile that runs CleanProcessTask when tapped. From the task's callback it shows a
 * timed dialog with a green-tinted clean icon and a summary built from the count and
 * available-memory text that the task reports. The active state also serves as a busy flag: the
 * tap sets it and a delayed post clears it, so taps in between are ignored.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.elrotec.dualscreen.assistant.R

import app.dialog.DialogHelper
import app.process.CleanProcessTask

class CleanMemoryQsItem
/**
 * @see BaseQsItem.BaseQsItem
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    init {
        setIconAndTitleRes(R.drawable.ic_round_clean, R.string.qs_clean)
        setupClickListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context) : this(context, null)

    private fun setupClickListener() {
        setOnClickListener {
            // Taps while the tile is active are ignored, so a second task cannot start during the
            // 1500 ms window.
            if (!isActive()) {
                setActive(true)
                CleanProcessTask(
                    getContext()
                ) { count: Int, availMem: String ->
                    val icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_round_clean)
                    icon?.setColorFilter(
                        getContext().getColor(R.color.accent_green_dark),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    DialogHelper.showTimedDialog(
                        getContext(),
                        getDisplay(),
                        this@CleanMemoryQsItem,
                        icon,
                        getContext().getString(R.string.qs_cleaning),
                        getContext().getString(
                            R.string.msg_cleaning_summary,
                            count,
                            availMem
                        ),
                        1000L
                    )
                }.execute()
                // The reset is timed from the tap, not from the task's callback, so the tile
                // unlocks after 1500 ms however long the task runs.
                postDelayed({ setActive(false) }, 1500L)
            }
        }
    }

    companion object
}
