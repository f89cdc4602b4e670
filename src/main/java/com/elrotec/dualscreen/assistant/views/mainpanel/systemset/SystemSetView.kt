/*
 * Fades and slides this panel into place each time it is attached to a window, running an alpha
 * change from 0.1 to 1 and a translationY change from 150 to 0 together.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import panel.BasePanel

class SystemSetView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : BasePanel(context, attrs, defStyleAttr, defStyleRes) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.1F, 1.0F)
        val translationAnimator = ObjectAnimator.ofFloat(this, "translationY", 150F, 0F)
        val animationSet = AnimatorSet()
        animationSet.apply {
            // The duration set on the AnimatorSet overrides both child animators, so both finish
            // together after 200 ms.
            duration = 200L
            playTogether(alphaAnimator, translationAnimator)
            start()
        }
    }
}
