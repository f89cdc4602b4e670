/*
 * Panel that fades and slides into place each time it is attached to a window.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import panel.BasePanel

class ScreenControlView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BasePanel(context, attributeSet, defStyleAttr, defStyleRes) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Alpha from 0.10 to 1 and translationY from 150 px to 0 run together over 200 ms, so the
        // panel rises into its laid-out position while fading in.
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.10f, 1f)
        val translateYAnimator = ObjectAnimator.ofFloat(
            this, "translationY",
            150f, 0f
        )
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200L
        animatorSet.playTogether(alphaAnimator, translateYAnimator)
        animatorSet.start()
    }
}
