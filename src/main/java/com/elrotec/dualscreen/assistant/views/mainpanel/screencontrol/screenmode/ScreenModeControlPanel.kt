package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.dialog.DialogContainer
import com.elrotec.dualscreen.assistant.dialog.DialogInflater
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view.ScreenModeControlView
import com.elrotec.dualscreen.assistant.views.wiget.DialogCheckbox
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger
import config.AppConfig
import app.dialog.DialogHelper
import panel.BasePanel
import kotlin.reflect.full.functions

/**
 * Radio-style group of ScreenModeControlView children whose selection mirrors
 * AppConfig.screenMode, matched by title text.
 */
class ScreenModeControlPanel @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BasePanel(context, attributeSet, defStyleAttr, defStyleRes),
    ScreenModeControlView.ScreenModeControlViewListener {

    companion object {

        /**
         * Reads the pin screen mode from the window service via reflection.
         *
         * @param context The context used to get the window service.
         * @return The mode reported by `getPinScreenMode`, or 0 if the call fails or yields no Int.
         */
        private fun getPinScreenMode(context: Context): Int {
            return try {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE)

                // Use reflection to get the 'getPinScreenMode' method from the window service
                val method = windowManager.javaClass.kotlin.functions.find { it.name == "getPinScreenMode" }
                // With no method of that name, method is null and the safe cast yields null, so 0
                // comes back without an exception.
                val mode = method?.call(windowManager) as? Int
                mode ?: 0  // Return the mode or 0 if null
            } catch (e: Exception) {
                Logger.logError(
                    Companion::class.simpleName,
                    "getImePinMode " + e.message
                )
                e.printStackTrace()
                0  // Return 0 on error
            }
        }

        /**
         * Sets the pin screen mode on the window service via reflection.
         *
         * @param context The context used to get the window service.
         * @param mode The pin screen mode to set.
         */
        private fun setPinScreenMode(context: Context, mode: Int) {
            try {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE)

                // Use reflection to get the 'setPinScreenMode' method from the window service and invoke it
                val method = windowManager.javaClass.kotlin.functions.find { it.name == "setPinScreenMode" }
                // A missing method makes this a silent no-op with nothing logged.
                method?.call(windowManager, mode)
            } catch (e: Exception) {
                Logger.logError(
                    Companion::class.simpleName,
                    "setImePinMode " + e.message
                )
                e.printStackTrace()
            }
        }

        /**
         * Restores the screen to normal mode (0).
         *
         * If the current screen mode is not normal, it switches to normal mode and restores the
         * focus lock and pin screen mode that were saved when normal mode was left.
         * If the current mode is already normal, it takes no action.
         *
         * @param context The context used for accessing system services.
         */
        fun restoreNormalMode(context: Context) {
            // The stored values exist only if a mode was entered from 0; otherwise the current
            // values act as defaults and are kept.
            if (AppConfig.screenMode.get() != 0) {
                AppConfig.screenMode.set(0)

                // Restore the focus lock settings from the data store or the current value
                AppConfig.focusLock.set(
                    DataStoreUtils.get(
                        "storage_in_screen_focus_lock",
                        AppConfig.focusLock.get()
                    )
                )

                // Restore the pin screen mode settings
                setPinScreenMode(
                    context,
                    DataStoreUtils.get("storage_in_ime_pin_mode", getPinScreenMode(context))
                )
            }
        }

        /**
         * Switches the screen mode and the focus lock to 2.
         *
         * If the current screen mode is already 2, this function does nothing.
         * When leaving normal mode, the current focus lock and pin screen mode are saved first.
         *
         * @param context The context used to access system services.
         */
        fun enterModeTwo(context: Context) {
            if (AppConfig.screenMode.get() != 2) {
                // Saving happens only when leaving mode 0, so switching between 1 and 2 keeps the
                // normal-mode snapshot rather than the forced values.
                if (AppConfig.screenMode.get() == 0) {
                    // Store current focus lock and pin mode settings
                    DataStoreUtils.saveSync("storage_in_screen_focus_lock", AppConfig.focusLock.get())
                    DataStoreUtils.saveSync("storage_in_ime_pin_mode", getPinScreenMode(context))
                }

                AppConfig.screenMode.set(2)

                AppConfig.focusLock.set(2)

                // Pin screen mode stays 0 for as long as mode 1 or 2 is active.
                setPinScreenMode(context, 0)
            }
        }

        /**
         * Switches the screen mode and the focus lock to 1.
         *
         * If the current screen mode is already 1, this function does nothing.
         * When leaving normal mode, the current focus lock and pin screen mode are saved first.
         * Additionally, it removes any currently displayed dialogs.
         *
         * @param context The context used to access system services.
         */
        fun enterModeOne(context: Context) {
            if (AppConfig.screenMode.get() != 1) {
                if (AppConfig.screenMode.get() == 0) {
                    // Store current focus lock and pin mode settings
                    DataStoreUtils.saveSync("storage_in_screen_focus_lock", AppConfig.focusLock.get())
                    DataStoreUtils.saveSync("storage_in_ime_pin_mode", getPinScreenMode(context))
                }

                AppConfig.screenMode.set(1)

                AppConfig.focusLock.set(1)

                setPinScreenMode(context, 0)

                // Only mode 1 clears open dialogs; mode 2 leaves them.
                DialogInflater.removeAll(context) // Remove any open dialogs
            }
        }

        /** The key's short press turns the main screen off (mode 2). */
        fun show(context: Context) = enterModeTwo(context)

        /** The key press that follows turns it back on (mode 0). */
        fun dismiss(context: Context) = restoreNormalMode(context)

        /** Back to mode 0 when the process dies, so no screen stays off. */
        fun reset(context: Context) = restoreNormalMode(context)
    }


    private val contentResolver = context.contentResolver
    /**
     * Posting to the main looper runs onChange on the UI thread, where children may be touched.
     */
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            Logger.logDebug(
                this@ScreenModeControlPanel::class.simpleName,
                "onChange() -> selfChange = $selfChange, uri = $uri"
            )
            // Only updates isSelected, without performClick, so a change made elsewhere is
            // reflected without going through the click path again.
            setStateByDualScreenDisplayMode(false)
        }
    }

    init {
        background = DrawableUtils.createRoundRectDrawable(context.getColor(R.color.panel_gradient_start), BasePanel.cornerRadius)
        isFocusable = false
    }

    /**
     * Starts at construction time, so canSelect rejects taps for the first 500 ms.
     */
    private var lastToggleTime: Long = System.currentTimeMillis()

    private fun setStateByDualScreenDisplayMode(force: Boolean) {
        val displayMode = AppConfig.screenMode.get()
        // A matching child that is already selected is left untouched.
        children.forEach { child ->
            if (child is ScreenModeControlView
                && child.typeButton.titleView.text == titleForMode(displayMode)
                && !child.isSelected
            ) {
                // Forced mode clicks the matching child instead of just marking it.
                if (force) {
                    child.performClick()
                } else {
                    child.isSelected = true
                }
            } else if (child is ScreenModeControlView
                && child.typeButton.titleView.text != titleForMode(displayMode)
            ) {
                child.isSelected = false
            }
        }
    }

    private fun titleForMode(mode: Int): String {
        return when (mode) {
            0 -> context.getString(R.string.normal_screen)
            1 -> context.getString(R.string.only_secondly_screen_1)
            2 -> context.getString(R.string.only_secondly_screen_2)
            else -> ""
        }
    }

    override fun onModeSelected(isSelected: Boolean, child: ScreenModeControlView) {
        if (isSelected) {
            // Siblings are deselected before the mode switch so only one child stays selected.
            children.forEach { view ->
                if (view is ScreenModeControlView && view != child) {
                    view.isSelected = false
                }
            }

            when (child.typeButton.titleView.text) {
                context.getString(R.string.normal_screen) -> {
                    restoreNormalMode(context)
                }
                context.getString(R.string.only_secondly_screen_1) -> {
                    try {
                        // The tip shows until its checkbox is ticked; mode 1 is then entered only
                        // when the dialog is dismissed, 100 ms later.
                        if (DataStoreUtils.get("is_show_close_secondary_screen_tip", true)) {
                            DialogHelper.createDialog(
                                context,
                                display,
                                true,
                                child,
                                ContextCompat.getDrawable(context, R.drawable.ic_close_second),
                                context.getString(R.string.tip_title_text),
                                context.getString(R.string.tip_content_text),
                                CloseTipListener(),
                                object : DialogContainer.DismissListener {
                                    override fun onDismiss(context: Context, container: DialogContainer) {
                                        postDelayed({
                                            // Uses the panel's context rather than the dismiss
                                            // callback's context parameter.
                                            enterModeOne(this@ScreenModeControlPanel.context)
                                        }, 100)
                                    }
                                }
                            )
                        } else {
                            enterModeOne(context)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                context.getString(R.string.only_secondly_screen_2) -> {
                    enterModeTwo(context)
                }
            }
            // Recorded even when mode 1 waits on the dialog, so the debounce starts at the tap.
            lastToggleTime = System.currentTimeMillis()
        }
    }

    override fun canSelect(): Boolean {
        val currTime = System.currentTimeMillis()
        // 500 ms debounce; e.g. last toggle at 10,000 and a tap at 10,300 is rejected. A clock at
        // or before lastToggleTime is allowed so a backwards clock jump cannot block selection.
        return (currTime - lastToggleTime) > 500 || currTime <= lastToggleTime
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered before the forced sync so later changes to the setting are seen.
        registerObserver()
        setStateByDualScreenDisplayMode(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops the resolver holding the observer, which references this
        // view.
        unregisterObserver()
    }

    private fun registerObserver() {
        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(AppConfig.screenMode.key()),
            false,
            contentObserver
        )
    }

    private fun unregisterObserver() {
        contentResolver.unregisterContentObserver(contentObserver)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val displayMode = AppConfig.screenMode.get()
        children.forEach { view ->
            if (view is ScreenModeControlView) {
                view.screenModeControlViewListener = this
                // Initial selection is set without a click, so inflation never switches modes.
                view.isSelected = (view.typeButton.titleView.text == titleForMode(displayMode))
            }
        }
    }

    private class CloseTipListener : DialogCheckbox.OnCheckedChangeListener {
        override fun onCheckedChanged(
            dialogCheckbox: DialogCheckbox,
            isChecked: Boolean
        ) {
            // Ticked stores false, so the tip is skipped on later mode 1 selections.
            DataStoreUtils.saveSync("is_show_close_secondary_screen_tip", !isChecked)
        }
    }
}
