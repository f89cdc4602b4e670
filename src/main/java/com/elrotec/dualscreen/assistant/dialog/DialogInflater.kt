/*
 * Shows dialogs in two ways and keeps track of them, so removeAll can close them all at once.
 * showContainer adds a DialogContainer straight to the window manager with full-display layout
 * parameters and records it in containers; removeView takes it out again. showDialog wraps a
 * DialogPanel in an AlertDialog, records it in dialogs and lets the panel close that dialog. All
 * four public methods are synchronized on the object, so the lists change under one lock.
 */
package com.elrotec.dualscreen.assistant.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ro.dualscreen.assistant.utils.Logger
import com.ro.dualscreen.assistant.utils.ScreenUtil

@Suppress("DEPRECATION")
object DialogInflater {
    /**
     * Containers currently in a window; an entry is dropped only when removeView succeeds.
     */
    private val containers = mutableListOf<DialogContainer>()

    /**
     * Covers the whole display, is translucent and centered, and the soft keyboard does not resize
     * it.
     */
    private fun createLayoutParams(): WindowManager.LayoutParams {
        @Suppress("DEPRECATION")
        return WindowManager.LayoutParams().apply {
            width = ScreenUtil.getDisplayWidth()
            height = ScreenUtil.getDisplayHeight()
            // System window type
            type = 2021
            flags = (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    or WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
            format = PixelFormat.TRANSLUCENT
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            gravity = Gravity.CENTER
        }
    }

    @Synchronized
    fun showContainer(context: Context, rpDialogView: DialogContainer, listener: DialogContainer.DismissListener? = null) {
        Logger.logDebug(DialogInflater::class.simpleName,"inflate(): displayId = ${context.display?.displayId}")
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Removing first lets the same container be shown again without a double add; on a first
        // show the removal throws and is ignored.
        try {
            windowManager.removeView(rpDialogView)
        } catch (ignored: Exception) {}
        windowManager.addView(rpDialogView, createLayoutParams())
        // Set after the re-add, whose detach clears the listener. A null listener keeps whatever
        // listener the container already has.
        if (listener != null) {
            rpDialogView.dismissListener = listener
        }
        // Checked so that a container shown again is listed only once.
        if (rpDialogView !in containers) containers.add(rpDialogView)
    }

    private val dialogs = mutableListOf<AlertDialog>()

    /**
     * Wall-clock time in milliseconds of the last accepted showDialog call.
     */
    private var lastShowTime = 0L

    @Synchronized
    fun showDialog(context: Context, rpDialogView: DialogPanel, listener: DialogInterface.OnDismissListener? = null) {
        // Calls within 500 ms of the last accepted one are dropped: if a call is accepted at 1000,
        // a call at 1300 returns and one at 1600 goes ahead.
        val now = System.currentTimeMillis()
        if (now - lastShowTime < 500) {
            return
        }
        if (now > lastShowTime) {
            lastShowTime = System.currentTimeMillis()
        } else {
            return
        }
        Logger.logDebug(DialogInflater::class.simpleName,"inflate(): displayId = ${context.display?.displayId}")
        val dialog = AlertDialog.Builder(context).create()
        dialog.window?.setType(2021)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Removing the dialog from the list here keeps removeAll from dismissing it a second time.
        dialog.setOnDismissListener { dialogInterface ->
            dialogs.remove(dialog)
            listener?.onDismiss(dialogInterface)
        }
        // Replaces any earlier dismissFunc, so the panel closes only the dialog it was last shown
        // in.
        rpDialogView.dismissFunc = {
            dialog.dismiss()
        }
        dialog.setView(rpDialogView)
        dialog.show()
        dialogs.add(dialog)
    }

    @Synchronized
    fun removeAll(context: Context) {
        Logger.logDebug(DialogInflater::class.simpleName,
            "removeAllDialog() dialogViews " + containers.size + ", dialogViews2 = " + dialogs.size)
        // Counts down because removeSelf, and the dismiss listener, may remove entries while the
        // loop runs; removing from the end keeps the remaining indices valid.
        for (i in containers.size - 1 downTo 0) {
            containers[i].removeSelf()
        }
        for (i in dialogs.size - 1 downTo 0) {
            dialogs[i].dismiss()
        }
    }

    @Synchronized
    fun removeView(context: Context, view: View) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            windowManager.removeView(view)
            // Reached only when the window removal did not throw, so a failed removal leaves the
            // container listed.
            containers.remove(view)
        } catch (e: Exception) {
            Log.e("RpDialogInflater", "removeView() -> " + e.message)
        }
    }

}
