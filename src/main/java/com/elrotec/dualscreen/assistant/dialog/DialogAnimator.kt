/*
 * Drives a dialog's open and close transitions with one reused 200 ms ValueAnimator. Each
 * doAnimator call stores new update, start and end lambdas in fields. The listeners added once in
 * init forward to those fields, so the latest call decides what each frame does. Type 0 morphs the
 * container's background drawable from the source view's screen rectangle to the container's
 * rectangle. Every other type cross-fades and scales. Launch plays values from 0 to 1 and close
 * plays them from 1 to 0, so the same lambdas run in reverse.
 */
package com.elrotec.dualscreen.assistant.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.MathUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.extension.normalize
import com.ro.dualscreen.assistant.utils.DrawableUtils

class DialogAnimator {

    val animator: ValueAnimator
    private var startCallback: (() -> Unit)? = null
    private var endCallback: (() -> Unit)? = null
    private var updateListener: ((ValueAnimator) -> Unit)? = null

    /**
     * These objects are reused on every call. fromBounds and toBounds are filled before start, and
     * animBounds is rewritten on each frame.
     */
    private val fromBounds = DialogState()
    private val toBounds = DialogState()
    private val animBounds = DialogState()

    init {
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.interpolator = AccelerateDecelerateInterpolator()
        // These listeners are registered only once. Later calls swap the lambdas they invoke
        // instead of adding new listeners.
        animator.addUpdateListener { animation ->
            updateListener?.invoke(animation)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                endCallback?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                startCallback?.invoke()
            }
        })
    }


    /**
     * Because of the synchronization and the isRunning check, a call made during a running
     * animation returns at once. Its onEnd never fires and its lambdas are not installed.
     */
    @Synchronized
    fun doAnimator(
        dialogContainer: DialogContainer,
        fromView: View,
        isLaunch: Boolean = true,
        animatorStartCallback: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null,
        type: Int = 0
    ) {
        if (animator.isRunning)
            return
        when (type) {
            0 -> {
                // Morph the background from the source view's bounds into the dialog container's bounds
                // Both rectangles come from getLocationOnScreen plus measured size, so they share
                // screen coordinates. Views not yet measured give zero size.
                val fromLocation = IntArray(2)
                fromView.getLocationOnScreen(fromLocation)
                fromBounds.left = fromLocation[0]
                fromBounds.top = fromLocation[1]
                fromBounds.right = fromLocation[0] + fromView.measuredWidth
                fromBounds.bottom = fromLocation[1] + fromView.measuredHeight
                // Every morph starts from a fixed 60 dp corner radius and ends at the dialog
                // panel's radius.
                fromBounds.cornerRadius = dpToPx(60).toFloat()

                val toLocation = IntArray(2)
                dialogContainer.containerView.getLocationOnScreen(toLocation)
                toBounds.left = toLocation[0]
                toBounds.top = toLocation[1]
                toBounds.right = toLocation[0] + dialogContainer.containerView.measuredWidth
                toBounds.bottom = toLocation[1] + dialogContainer.containerView.measuredHeight
                toBounds.cornerRadius = DialogPanel.sizes.cornerRadiusPx

                // Each edge is lerp(a, b, t) = a + (b − a)·t. For example, a left edge going from
                // 100 to 0 at progress 0.25 gives 75. When closing, progress falls from 1 to 0, so
                // the rectangle shrinks back toward the source view.
                updateListener = { animation ->
                    val progress = animation.animatedValue as Float
                    val left = MathUtils.lerp(
                        fromBounds.left.toFloat(),
                        toBounds.left.toFloat(),
                        progress
                    )
                    val top = MathUtils.lerp(fromBounds.top.toFloat(), toBounds.top.toFloat(), progress)
                    val right =
                        MathUtils.lerp(fromBounds.right.toFloat(), toBounds.right.toFloat(), progress)
                    val bottom = MathUtils.lerp(
                        fromBounds.bottom.toFloat(),
                        toBounds.bottom.toFloat(),
                        progress
                    )
                    val cornerRadius = MathUtils.lerp(
                        fromBounds.cornerRadius,
                        toBounds.cornerRadius,
                        progress
                    )

                    animBounds.left = left.toInt()
                    animBounds.top = top.toInt()
                    animBounds.right = right.toInt()
                    animBounds.bottom = bottom.toInt()
                    animBounds.cornerRadius = cornerRadius

                    dialogContainer.bgDrawable.setBounds(
                        animBounds.left,
                        animBounds.top,
                        animBounds.right,
                        animBounds.bottom
                    )
                    DrawableUtils.setCornerRadii(
                        dialogContainer.bgDrawable,
                        floatArrayOf(
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                            animBounds.cornerRadius,
                        )
                    )
                    if (isLaunch) {
                        // In both directions the background alpha runs from 125 to 255 and the
                        // source view alpha from 1 to 0. At progress 0.5 these give 190 and 0.5.
                        dialogContainer.bgDrawable.alpha = MathUtils.lerp(125f, 255f, progress).toInt()
                        fromView.alpha = MathUtils.lerp(1f, 0f, progress)
                    } else {
                        dialogContainer.bgDrawable.alpha = MathUtils.lerp(125f, 255f, progress).toInt()
                        fromView.alpha = MathUtils.lerp(1f, 0f, progress)
                    }
                    dialogContainer.background.alpha = MathUtils.lerp(0f, 255f, progress).toInt()
                }

                // The real container is hidden while only its background drawable is morphed. The
                // end callback shows it again after a launch.
                this.startCallback = {
                    animatorStartCallback?.invoke()
                    dialogContainer.containerView.visibility = View.INVISIBLE
                }

                // onEnd runs before the final state is set, so code in onEnd still sees the
                // pre-final view values.
                this.endCallback = {
                    onEnd?.invoke()
                    if (isLaunch) {
                        // This pins the end state of a launch, with the source hidden and the
                        // corners at the target radius, whatever the last frame produced.
                        fromView.alpha = 0f
                        DrawableUtils.setCornerRadii(
                            dialogContainer.bgDrawable,
                            floatArrayOf(
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                                toBounds.cornerRadius,
                            )
                        )
                        dialogContainer.containerView.visibility = View.VISIBLE
                    } else {
                        // After closing, the source view is fully shown again.
                        fromView.alpha = 1f
                    }
                }
            }

            else -> {
                // The duration is set back to 200 ms here, the same value init uses.
                animator.duration = 200
                // The container scales from 0.9 to 1.0 while it fades in. At progress 0.5 the
                // scale is 0.95 and the source alpha is 0.5.
                updateListener = { animation ->
                    val progress = animation.animatedValue as Float
                    fromView.alpha = 1 - progress
                    dialogContainer.containerView.alpha = progress
                    dialogContainer.containerView.scaleX = 0.9f + (0.1f * progress)
                    dialogContainer.containerView.scaleY = 0.9f + (0.1f * progress)
                    dialogContainer.background.alpha = (normalize(progress, 1f) * 255).toInt()
                }
                this.startCallback = {
                    animatorStartCallback?.invoke()
                }
                this.endCallback = {
                    onEnd?.invoke()
                }
            }
        }

        // Launch and close share one animator, so its values are reset on every call. A close
        // replays the lambdas with progress descending.
        if (isLaunch)
            animator.setFloatValues(0f, 1f)
        else
            animator.setFloatValues(1f, 0f)
        // start() fires onAnimationStart, which runs startCallback before the first frame.
        animator.start()
    }
}
