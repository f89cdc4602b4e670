/*
 * A quick-settings tile that shows and edits the focus lock mode held in AppConfig.focusLockMode.
 * While the tile is attached to a window, a ContentObserver watches the Settings.System entry for
 * that key, and the tile updates its title and active state whenever the entry changes. Clicking
 * the tile opens a DialogPanel with one option per mode and checks the current mode. Choosing an
 * option writes the new value and closes the panel after a short delay. The selection handler does
 * not redraw the tile; the observer does that.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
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

class FocusLockQsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver = context.contentResolver

    /**
     * The Handler on the main Looper makes onChange run on the main thread, which is the thread
     * where titleView and setActive are touched.
     */
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger.logDebug(FocusLockQsItem::class.java.simpleName, "onChange() -> selfChange = $selfChange, uri = $uri")
            onSettingChanged()
        }
    }

    init {
        setIconAndTitleRes(R.drawable.ic_qs_item_focus_lock, R.string.qs_item_focus_lock_title)
        initClickListener()
    }
    private fun handleClick(view: View) {
        CoroutineScope(Dispatchers.Main).launch {
            val dialogPanel = DialogPanel(context).also {
                // The dismiss callback captures this panel, so an option view can close the dialog
                // that contains it.
                val dialogView = inflateDialogView { it.dismiss() }
                it.setContentViewGroup(dialogView)
                it.setTitle(iconView.drawable, context.getString(R.string.qs_item_focus_lock_title))
                it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            // Show the dialog on the display this view is attached to, if any
            val displayContext = display?.let { context.createDisplayContext(it) } ?: context
            // The panel is built and shown on Main, where the dialog's window needs a Looper.
            CoroutineScope(Dispatchers.Main).launch {
                DialogInflater.showDialog(displayContext, dialogPanel)
            }
        }
    }

    private fun registerObserver() {
        // notifyForDescendants is false, so only changes to this exact URI trigger the observer.
        contentResolver.registerContentObserver(Settings.System.getUriFor(AppConfig.focusLockMode.key), false, contentObserver)
    }

    // Focus lock modes: 0 = off, 1 = on, 2 = on with sharing
    private fun updateTitleAndState() {
        // Any value other than 0, 1 or 2 leaves the title and active state as they were.
        when (AppConfig.focusLockMode.value) {
            0 -> {
                titleView.text = context.getString(R.string.qs_item_focus_lock_mode_off)
                setActive(false)
            }
            1 -> {
                titleView.text = context.getString(R.string.qs_item_focus_lock_mode_on)
                setActive(true)
            }
            2 -> {
                titleView.text = context.getString(R.string.qs_item_focus_lock_mode_on_share)
                setActive(true)
            }
        }
    }
    private fun unregisterObserver() {
        contentResolver.unregisterContentObserver(contentObserver)
    }

    private fun onSettingChanged() {
        updateTitleAndState()
    }

    private fun inflateDialogView(requireDismiss: () -> Unit): ViewGroup {
        // The layout is inflated with no parent, so it gets no layout params from one, and they
        // are set here at the panel's default width.
        return (LayoutInflater.from(context).inflate(R.layout.layout_dialog_option_view_3, null) as ViewGroup).apply {
            layoutParams = ViewGroup.LayoutParams(DialogPanel.defaultWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
            val contentView = findViewById<DialogOptionViewGroup>(R.id.root_options)
            // If the stored value is not 0, 1 or 2, no option starts checked. A missing option id
            // is skipped because findViewById returns null.
            when (AppConfig.focusLockMode.value) {
                0 -> {
                    findViewById<DialogOptionView>(R.id.option_off)?.setChecked(true)
                }
                1 -> {
                    findViewById<DialogOptionView>(R.id.option_content)?.setChecked(true)
                }
                2 -> {
                    findViewById<DialogOptionView>(R.id.option_share)?.setChecked(true)
                }
            }
            contentView.setDialogOptionViewGroupListener(object : DialogOptionViewGroup.DialogOptionViewGroupListener{
                override fun onOptionSelected(dialogOptionView: DialogOptionView) {
                    // The chosen option is matched by its displayed text against the same strings
                    // the tile title uses. If an option label differs from these strings, no value
                    // is written, but the dialog still closes.
                    if (dialogOptionView.text == this@FocusLockQsItem.context.getString(R.string.qs_item_focus_lock_mode_off)) {
                        AppConfig.focusLockMode.value = 0
                    } else if (dialogOptionView.text == this@FocusLockQsItem.context.getString(R.string.qs_item_focus_lock_mode_on)) {
                        AppConfig.focusLockMode.value = 1
                    } else if (dialogOptionView.text == this@FocusLockQsItem.context.getString(R.string.qs_item_focus_lock_mode_on_share)) {
                        AppConfig.focusLockMode.value = 2
                    }
                    // With the 300 ms delay, the new check mark stays visible for a moment before
                    // the panel is dismissed.
                    this@FocusLockQsItem.postDelayed({
                        requireDismiss()
                    }, 300)
                }

            })
        }
    }

    private fun initClickListener() {
        setOnClickListener {
            handleClick(it)
        }

    }

    /**
     * Each attach registers the observer and each detach unregisters it, so the tile listens only
     * while it is on screen. The refresh here catches any change made while the tile was detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerObserver()
        updateTitleAndState()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterObserver()
    }



}
