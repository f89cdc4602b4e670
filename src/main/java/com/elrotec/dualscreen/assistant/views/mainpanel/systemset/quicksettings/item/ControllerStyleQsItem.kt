/*
 * Shows a quick-settings tile for choosing among three controller button layouts, stored as
 * AppConfig.controllerMode values 0, 1 and 2. While the view is attached, a content observer on
 * that setting keeps the tile title and active flag in step through updateModeText. A tap builds a
 * DialogPanel whose option list is pre-checked from the current mode. Choosing an option writes
 * the mode and the paired modeAEnabled and modeBEnabled flags through setABXYMode, then dismisses
 * the panel after 300 ms. The tile's own text then refreshes through the observer rather than
 * directly.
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
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.dialog.DialogPanel
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionView
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionViewGroup
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.utils.Logger
import config.AppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ControllerStyleQsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val resolver = context.contentResolver
    private val modeObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger.logDebug(this@ControllerStyleQsItem::class.simpleName, "onChange() -> selfChange = $selfChange, uri = $uri")
            updateModeText()
        }
    }

    init {
        setIconAndTitleRes(
            iconRes = R.drawable.joy_style_shape,
            titleRes = R.string.text_handle_style_title
        )
        initClickListener()
    }

    private fun initClickListener() {
        setOnClickListener {
            // The panel is built in this coroutine, then shown from a separate launch on Main.
            CoroutineScope(Dispatchers.Unconfined).launch {
                // Dispatchers.Unconfined starts on the calling click thread, and nothing here
                // suspends, so the panel is built synchronously before the click handler returns.
                val dialogPanel = DialogPanel(context)
                // The dismiss lambda captures dialogPanel, which lets the option listener close
                // the panel that contains it.
                dialogPanel.setContentViewGroup(inflateModeView { dialogPanel.dismiss() })
                dialogPanel.setTitle(iconView.drawable, context.getString(R.string.text_handle_style_title))
                dialogPanel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // A context bound to the tile's display is used when the view has one, so the
                // dialog opens on the same screen; otherwise the view's own context is used.
                val displayContext = display?.let { context.createDisplayContext(it) } ?: context
                // Showing the dialog is queued as a separate Main coroutine, so it runs after the
                // click handler has returned.
                CoroutineScope(Dispatchers.Main).launch {
                    DialogInflater.showDialog(
                        displayContext,
                        dialogPanel,
                        null
                    )
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resolver.registerContentObserver(
            Settings.System.getUriFor(AppConfig.controllerMode.key()),
            false,
            modeObserver
        )
        updateModeText()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resolver.unregisterContentObserver(modeObserver)
    }

    private fun inflateModeView(requireDismiss: () -> Unit): ViewGroup {
        val modeView = LayoutInflater.from(context).inflate(
            R.layout.dialog_page_qs_controller_style,
            null
        ) as ViewGroup
        // Inflating with a null parent drops the layout root's own params, so the width
        // (DialogPanel's minimum width) and the wrap-content height are set here.
        modeView.layoutParams = ViewGroup.LayoutParams(
            DialogPanel.sizes.minWidthPx,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val optionViewGroup = modeView.findViewById<DialogOptionViewGroup>(R.id.dialog_option_viewgroup)

        // The option matching the stored mode is pre-checked; any other value leaves no option
        // checked.
        when (AppConfig.controllerMode.value()) {
            0 -> modeView.findViewById<DialogOptionView>(R.id.controller_mode_abxy)?.setChecked(true)
            1 -> modeView.findViewById<DialogOptionView>(R.id.controller_mode_xbox)?.setChecked(true)
            2 -> modeView.findViewById<DialogOptionView>(R.id.controller_mode_pro)?.setChecked(true)
            else -> {}
        }
        optionViewGroup.setDialogOptionViewGroupListener(object : DialogOptionViewGroup.DialogOptionViewGroupListener{
            override fun onOptionSelected(dialogOptionView: DialogOptionView) {
                // Options are matched by their visible text against the three mode strings. An
                // option whose text matches none of them writes nothing but still closes the
                // panel.
                if (dialogOptionView.text == context.getString(R.string.xbox_mode)) {
                    setABXYMode(1)
                } else if (dialogOptionView.text == context.getString(R.string.abxy_mode)) {
                    setABXYMode(0)
                } else if (dialogOptionView.text == context.getString(R.string.pro_mode)) {
                    setABXYMode(2)
                }
                // The dismissal is posted on this tile view, so it runs on the UI thread 300 ms
                // after the selection.
                postDelayed({
                    requireDismiss.invoke()
                }, 300)
            }
        })
        return modeView
    }

    private fun updateModeText() {
        val mode = AppConfig.controllerMode.value()
        // Modes 0 and 1 mark the tile active and mode 2 marks it inactive; any other value leaves
        // the title and active state as they were last set.
        when (mode) {
            0 -> {
                titleView.text = context.getString(R.string.abxy_mode)
                setActive(true)
            }
            1 -> {
                titleView.text = context.getString(R.string.xbox_mode)
                setActive(true)
            }
            2 -> {
                titleView.text = context.getString(R.string.pro_mode)
                setActive(false)
            }

        }
    }

    /**
     * For each mode this writes the same three settings as setABXYMode, but without its lock.
     */
    private fun setItem(mode: Int) {
        when (mode) {
            0 -> {
                AppConfig.controllerMode.set(0)
                AppConfig.modeAEnabled.set(true)
                AppConfig.modeBEnabled.set(false)
            }
            1 -> {
                AppConfig.controllerMode.set(1)
                AppConfig.modeAEnabled.set(false)
                AppConfig.modeBEnabled.set(false)
            }
            2 -> {
                AppConfig.controllerMode.set(2)
                AppConfig.modeBEnabled.set(true)
                AppConfig.modeAEnabled.set(false)
            }
        }
    }

    /**
     * The lock is this tile, so the three writes of one call cannot interleave with another
     * call's. Mode 0 sets only modeAEnabled true, mode 2 sets only modeBEnabled true, mode 1
     * clears both, and any other type writes nothing.
     */
    @Synchronized
    fun setABXYMode(type: Int) {
        when (type) {
            0 -> {
                AppConfig.controllerMode.set(0)
                AppConfig.modeAEnabled.set(true)
                AppConfig.modeBEnabled.set(false)
            }
            1 -> {
                AppConfig.controllerMode.set(1)
                AppConfig.modeAEnabled.set(false)
                AppConfig.modeBEnabled.set(false)
            }
            2 -> {
                AppConfig.controllerMode.set(2)
                AppConfig.modeBEnabled.set(true)
                AppConfig.modeAEnabled.set(false)
            }
        }
    }
}
