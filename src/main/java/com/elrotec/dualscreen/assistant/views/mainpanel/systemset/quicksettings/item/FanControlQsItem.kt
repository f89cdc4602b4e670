/*
 * Shows a quick-settings tile for the fan mode and opens a dialog where the user picks a mode or,
 * in custom mode, sets a fan speed. Clicking the tile builds the dialog content with
 * createContentView and shows it on the display the tile sits on. Picks and seek changes are
 * written to AppConfig. A ContentObserver, registered only while the tile is attached to a window,
 * watches the system setting keyed by AppConfig.fanMode and refreshes the tile title and active
 * state through updateTitle. Mode values used here are 0 off, 1 silent, 4 super, 5 turbo and 6
 * custom.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item

import android.annotation.SuppressLint
import android.content.ContentResolver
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
import android.widget.SeekBar
import app.monitor.BatteryLevelMonitor
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.dialog.DialogPanel
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionView
import com.elrotec.dualscreen.assistant.views.wiget.DialogOptionViewGroup
import com.ro.dualscreen.assistant.utils.Logger
import io.FileWriter
import config.AppConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FanControlQsItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseQsItem(context, attrs, defStyleAttr, defStyleRes) {

    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * The handler is bound to the main looper, so onChange and the view updates in updateTitle run
     * on the UI thread.
     */
    private val settingsObserver: ContentObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                Logger.logDebug(
                    this@FanControlQsItem::class.simpleName,
                    "onChange() -> selfChange = $selfChange, uri = $uri"
                )
                updateTitle()
            }
        }

    init {
        setIconAndTitleRes(
            R.drawable.fan_bg_level_1,
            R.string.text_fan_control_title
        )
        initEvent()
    }

    private fun initEvent() {
        setOnClickListener {
            try {
                // Unconfined starts the block on the clicking thread, while the dialog itself is
                // shown from a separate Main-dispatched launch.
                CoroutineScope(Dispatchers.Unconfined).launch {
                    val containerView = DialogPanel(context)
                    // The dismiss lambda is passed down so the option listener can close this
                    // panel after a pick.
                    containerView.setContentViewGroup(createContentView { containerView.dismiss() })

                    containerView.setTitle(iconView.drawable, context.getString(R.string.text_fan_control_title))
                    containerView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    // display is null when the tile is not attached, so the dialog then falls back
                    // to the tile's own context; otherwise it opens on the same screen as the
                    // tile.
                    var displayContext = context
                    if (null != display) {
                        displayContext = context.createDisplayContext(display)
                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        DialogInflater.showDialog(displayContext, containerView)
                    }
                }
            } catch (e: Exception) {
                Logger.logException(this::class.simpleName, e.message, e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Suppresses the lint warning raised because the same view ids, such as fan_mode_custom, are
     * looked up several times below.
     */
    @SuppressLint("CutPasteId")
    private fun createContentView(requireDismiss: () -> Unit): ViewGroup {
        val view = LayoutInflater.from(context).inflate(R.layout.quick_settings_fan_content, null) as ViewGroup

        val dialogOptionViewGroup: DialogOptionViewGroup = view.findViewById(R.id.dovg_fan_mode)
        val sizes = DialogPanel.sizes
        // Starts at the maximum width; only option set 2 narrows it, and any value other than 0, 1
        // or 2 keeps every option visible at maximum width.
        var width = sizes.maxWidthPx
        FileWriter.prepare()

        // The available options depend on the configured fan mode set
        when(AppConfig.fanModeOptions.get()) {
            0 -> {
                view.findViewById<DialogOptionView>(R.id.fan_mode_custom)?.visibility = View.GONE
                width = sizes.maxWidthPx
            }
            1 -> {
                view.findViewById<DialogOptionView>(R.id.fan_mode_off)?.visibility = View.GONE
                view.findViewById<DialogOptionView>(R.id.fan_mode_custom)?.visibility = View.GONE
                width = sizes.maxWidthPx
            }
            2 -> {
                view.findViewById<DialogOptionView>(R.id.fan_mode_off)?.visibility = View.GONE
                view.findViewById<DialogOptionView>(R.id.fan_mode_silent)?.visibility = View.GONE
                width = sizes.minWidthPx
            }
        }

        view.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Only modes 0, 1, 4, 5 and 6 have an option, so any other stored value leaves nothing
        // checked.
        when(AppConfig.fanMode.get()){
            0 -> view.findViewById<DialogOptionView>(R.id.fan_mode_off)?.setChecked(true)
            1 -> view.findViewById<DialogOptionView>(R.id.fan_mode_silent)?.setChecked(true)
            4 -> view.findViewById<DialogOptionView>(R.id.fan_mode_super)?.setChecked(true)
            5 -> view.findViewById<DialogOptionView>(R.id.fan_mode_turbo)?.setChecked(true)
            6 -> view.findViewById<DialogOptionView>(R.id.fan_mode_custom)?.setChecked(true)
        }

        // Options are matched by their displayed text against the localized strings, so each
        // option label must equal its string resource exactly.
        dialogOptionViewGroup.setDialogOptionViewGroupListener(object : DialogOptionViewGroup.DialogOptionViewGroupListener {
            override fun onOptionSelected(dialogOptionView: DialogOptionView) {
                if (dialogOptionView.text == context.getString(R.string.quick_settings_fan_mode_off)) {
                    AppConfig.fanMode.set(0)
                    // Waits 300 ms before dismissing, so the new checked state can show before the
                    // panel closes.
                    postDelayed({
                        requireDismiss()
                    }, 300)
                } else if (dialogOptionView.text == context.getString(R.string.quick_settings_fan_mode_silent)) {
                    AppConfig.fanMode.set(1)
                    postDelayed({
                        requireDismiss()
                    }, 300)
                } else if (dialogOptionView.text == context.getString(R.string.quick_settings_fan_mode_super)) {
                    AppConfig.fanMode.set(4)
                    postDelayed({
                        requireDismiss()
                    }, 300)
                } else if (dialogOptionView.text == context.getString(R.string.quick_settings_fan_mode_turbo)) {
                    AppConfig.fanMode.set(5)
                    postDelayed({
                        requireDismiss()
                    }, 300)
                } else if (dialogOptionView.text == context.getString(R.string.quick_settings_fan_mode_custom)) {
                    // Custom does not dismiss, which keeps the dialog open so the speed seek bar
                    // can be used.
                    AppConfig.fanMode.set(6)
                }
            }
        })

        val fanSpeedView = view.findViewById<DialogOptionView>(R.id.fan_mode_custom)
        val fanLevel = BatteryLevelMonitor.getFanLevel()
        // The range is passed as maximum first, then minimum; with no fan level both bounds are 0.
        fanSpeedView?.setSeekRange(fanLevel?.maxSpeed() ?: 0, fanLevel?.minSpeed() ?: 0)
        // The bar starts at the stored speed, and the listener is attached afterwards.
        fanSpeedView.setSeekbarProgress(AppConfig.fanSpeed.get())
        fanSpeedView.setOnSeekBarChangeListener(FanSpeedSeekListener())

        return view
    }

    /**
     * fromUser is not checked, so every progress change, whether from touch or code, is stored as
     * the fan speed.
     */
    private class FanSpeedSeekListener : SeekBar.OnSeekBarChangeListener { //设置风扇转速
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            AppConfig.fanSpeed.set(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and unregistering on detach keeps the observer active only while
        // the tile is on screen.
        registerObserver()
        // Refreshes right away, because changes made while the tile was detached produced no
        // callback.
        updateTitle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterObserver()
    }

    private fun registerObserver() {
        // notifyForDescendants is false, so only the exact URI for the fan mode key triggers
        // onChange.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(AppConfig.fanMode.key()),
            false, settingsObserver
        )
    }

    private fun unregisterObserver() {
        contentResolver.unregisterContentObserver(settingsObserver)
    }

    private fun updateTitle() {
        // Only off (0) marks the tile inactive; a mode outside 0, 1, 4, 5 and 6 leaves the
        // previous title and active state unchanged.
        when(AppConfig.fanMode.get()) {
            0 -> {
                titleView.text = context.getString(R.string.quick_settings_fan_mode_off)
                setActive(false)
            }

            1 -> {
                titleView.text = context.getString(R.string.quick_settings_fan_mode_silent)
                setActive(true)
            }

            4 -> {
                titleView.text = context.getString(R.string.quick_settings_fan_mode_super)
                setActive(true)
            }

            5 -> {
                titleView.text = context.getString(R.string.quick_settings_fan_mode_turbo)
                setActive(true)
            }

            6 -> {
                titleView.text = context.getString(R.string.quick_settings_fan_mode_custom)
                setActive(true)
            }
        }
    }
}
