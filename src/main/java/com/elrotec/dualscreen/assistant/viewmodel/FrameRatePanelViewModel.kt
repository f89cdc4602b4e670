/*
 * Connects a frame-rate panel binding to the owner's lifecycle and to gamepad input. It forwards
 * resume and pause to the fpsMonitor of the panel's frameRateView. It also makes a release of the
 * A button on the panel root click modeView. setFrameRatePanelLayoutBinding must run before the
 * first onResume or onPause, because both read the lateinit binding.
 */
package com.elrotec.dualscreen.assistant.viewmodel

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import viewbinding.FrameRatePanelBinding

class FrameRatePanelViewModel : ViewModel(), DefaultLifecycleObserver {
    /**
     * Unset until setFrameRatePanelLayoutBinding runs, so a lifecycle callback before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var frameRatePanelLayoutBinding: FrameRatePanelBinding

    //松开A键时触发modeView的点击
    private val handleKeyEvent =
        { frameRatePanelLayoutBinding: FrameRatePanelBinding, _: View, keyCode: Int, event: KeyEvent? ->
            if (event?.action == KeyEvent.ACTION_UP) {
                // Only key-up events reach this check. Key-down and other keys return false, so
                // the listener leaves them unconsumed for normal handling.
                when (keyCode) {
                    KeyEvent.KEYCODE_BUTTON_A -> {
                        frameRatePanelLayoutBinding.modeView.performClick()
                        true
                    }

                    else -> false
                }
            } else
                false
        }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        frameRatePanelLayoutBinding.frameRateView.fpsMonitor.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        frameRatePanelLayoutBinding.frameRateView.fpsMonitor.onPause()
    }

    fun setFrameRatePanelLayoutBinding(frameRatePanelLayoutBinding: FrameRatePanelBinding) {
        this.frameRatePanelLayoutBinding = frameRatePanelLayoutBinding
        // The lambda is given the setter's binding argument, not the field, so the listener stays
        // tied to this binding.
        this.frameRatePanelLayoutBinding.root.setOnKeyListener { view, keyCode, keyEvent ->
            handleKeyEvent(frameRatePanelLayoutBinding, view, keyCode, keyEvent)
        }
    }
}
