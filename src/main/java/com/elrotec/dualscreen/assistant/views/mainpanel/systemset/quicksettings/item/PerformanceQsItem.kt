/*
 * Quick-settings tile for the performance mode held in AppConfig.performanceSetting, whose values
 * 0, 1 and 2 map to the normal, high-performance and overclock labels. Tapping opens a DialogPanel
 * with an option group, and choosing an option writes the matching value and dismisses the panel
 * 300 ms later. The click path never changes the title directly. While the tile is attached, a
 * ContentObserver on the Settings.System URI for the setting's key calls updateTitle on each
 * change. Attaching also calls it once, so a change made while detached is picked up.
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
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.dialog.DialogPanel
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionView
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionViewGroup

import com.ro.dualscreen.assistant.utils.Logger

import config.AppConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PerformanceQsItem
/**
 * @see BaseQsItem.BaseQsItem
 */
    (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver: ContentResolver
    private val observer: ContentObserver

    init {
        this.contentResolver = context.contentResolver
        // The handler on the main looper makes onChange run on the UI thread, where updateTitle
        // can touch views.
        this.observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Logger.logDebug(
                    this@PerformanceQsItem::class.simpleName,
                    "onChange() -> selfChange = $selfChange, uri = $uri"
                )
                updateTitle()
            }
        }
        setIconAndTitleRes(R.drawable.ic_round_auto_mode, R.string.qs_performance)
        initEvent()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context) : this(context, null)

    // Listens only to the exact URI, because notifyForDescendants is false. It is registered on
    // attach and removed on detach, so the observer does not outlive the view's window.
    private fun registerObserver() {
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(
                AppConfig.performanceSetting.getKey()
            ), false, observer
        )
    }

    private fun unregisterObserver() {
        contentResolver.unregisterContentObserver(observer)
    }

    private fun initEvent() {
        setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                val containerView =
                    DialogPanel(getContext())
                // The dismiss lambda captures containerView, so an option selection closes this
                // same panel.
                containerView.setContentViewGroup(inflateDialogView { containerView.dismiss() })
                containerView.setTitle(
                    iconView.drawable,
                    getContext().getString(R.string.qs_performance)
                )

                containerView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )

                // A context built for the view's display makes the dialog appear on the screen
                // that holds the tile. With no display, as when the tile is detached, the view's
                // own context is used.
                var displayContext: Context = getContext()
                if (getDisplay() != null) {
                    displayContext = getContext().createDisplayContext(getDisplay())
                }

                CoroutineScope(Dispatchers.Main).launch {
                    DialogInflater.showDialog(
                        displayContext,
                        containerView
                    )
                }
            }
        }
    }

    private fun inflateDialogView(requireDismiss: () -> Unit): ViewGroup {
        // Inflating with a null parent drops the root's layout attributes, so the width and height
        // are set explicitly: DialogPanel.maxWidthPx wide, with a wrapped height.
        val contentView = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_flyt_panel_option_group, null) as ViewGroup
        contentView.layoutParams = ViewGroup.LayoutParams(
            DialogPanel.maxWidthPx,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val viewGroup: DialogOptionViewGroup = contentView.findViewById(R.id.dovg_performance)
        val odinPerformanceMode = AppConfig.performanceSetting.getValue()
        // Value 0 checks option1, 1 checks option3 and 2 checks option4. Any other value, or an id
        // missing from the layout, leaves nothing checked.
        when (odinPerformanceMode) {
            2 -> contentView.findViewById<DialogOptionView?>(R.id.option4)
                ?.setChecked(true)

            1 -> contentView.findViewById<DialogOptionView?>(R.id.option3)
                ?.setChecked(true)

            0 -> contentView.findViewById<DialogOptionView?>(R.id.option1)
                ?.setChecked(true)

            else -> {
            }
        }

        viewGroup.setDialogOptionViewGroupListener(object : DialogOptionViewGroup.DialogOptionViewGroupListener {
            override fun onOptionSelected(dialogOptionView: DialogOptionView) {
                // The selected option is identified by comparing its text with the label strings,
                // so the option texts must stay equal to these resources. Text that matches none
                // of them writes nothing but still dismisses the panel.
                if (dialogOptionView.text == (getContext().getString(R.string.odin_mode_normal))) {
                    AppConfig.performanceSetting
                        .setValue(0)
                } else if (dialogOptionView.text == (getContext()
                        .getString(R.string.odin_mode_high_performance))
                ) {
                    AppConfig.performanceSetting
                        .setValue(1)
                } else if (dialogOptionView.text == (getContext()
                        .getString(R.string.odin_mode_overclock))
                ) {
                    AppConfig.performanceSetting
                        .setValue(2)
                }

                // Dismissal is posted 300 ms later rather than run inside the selection callback.
                this@PerformanceQsItem.postDelayed({ requireDismiss() }, 300)
            }
        })

        return contentView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerObserver()
        updateTitle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterObserver()
    }

    private fun updateTitle() {
        val odinPerformanceMode = AppConfig.performanceSetting.getValue()
        // Every recognised value marks the tile active, so the active state here only signals a
        // known mode. An unknown value leaves the title and active state as they were.
        when (odinPerformanceMode) {
            2 -> {
                titleView.setText(
                    getContext().getString(R.string.odin_mode_overclock)
                )
                setActive(true)
            }

            1 -> {
                titleView.setText(
                    getContext().getString(R.string.odin_mode_high_performance)
                )
                setActive(true)
            }

            0 -> {
                titleView.setText(
                    getContext().getString(R.string.odin_mode_normal)
                )
                setActive(true)
            }

            else -> {}
        }
    }
}
