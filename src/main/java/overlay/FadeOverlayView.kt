/*
 * Draws a black fill over the whole view and fades its paint alpha in with show and out with hide,
 * each a 200 ms ValueAnimator. Starting one fade cancels a running opposite fade, and does nothing
 * while its own fade is already running. show calls back as the fade-in starts; hide calls back
 * 200 ms after the fade-out ends, through an RxJava timer on the main thread.
 */
package overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import app.throwing.ThrowingConsumer
import com.ro.dualscreen.assistant.utils.DrawableUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class FadeOverlayView(context: Context) : View(context) {
    private val overlayPaint: Paint
    private var showAnimator: ValueAnimator? = null
    var hideAnimator: ValueAnimator? = null
    // Animated values are scaled by this factor and divided back when applied to the paint
    private val animationSteps: Int = 10
    /**
     * Holds the delayed hide notification; it is disposed before being replaced, so at most one is
     * outstanding.
     */
    private var pendingTimer: Disposable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DrawableUtils.updateDecorView(this)
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setLayerType(LAYER_TYPE_NONE, null)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPaint(overlayPaint)
    }

    fun show(onShown: (() -> Unit)?) {
        if (hideAnimator?.isRunning == true) {
            hideAnimator?.cancel()
        }
        if (showAnimator?.isRunning == true) {
            return
        }
        // A fully opaque paint, the initial black included, restarts from 0; a partial alpha left
        // by a cancelled hide continues from where it is.
        val currentAlpha = if (overlayPaint.alpha == FULL_SCREEN_ALPHA) MIN_SCREEN_ALPHA
            else overlayPaint.alpha
        val targetAlpha = FULL_SCREEN_ALPHA
        ValueAnimator.ofInt(animationSteps * currentAlpha, animationSteps * targetAlpha).apply {
            setDuration(ANIMATION_DURATION)
            interpolator = LinearInterpolator()
            addUpdateListener {
                // With animationSteps 10 and a start alpha of 128, the range is 1280 to 2550; an
                // animated value of 1905 sets alpha 190.
                overlayPaint.alpha = (animatedValue as Int) / animationSteps
                postInvalidate()
            }
            addListener(ShowListener(onShown))
            showAnimator = this
            start()
        }
    }

    fun hide(onHidden: (() -> Unit)?) {
        if (showAnimator?.isRunning == true) {
            showAnimator?.cancel()
        }
        if (hideAnimator?.isRunning == true) {
            return
        }
        // Mirrors show: a fully transparent paint restarts from 255, otherwise the fade continues
        // from the current alpha down to 0.
        val currentAlpha = if (overlayPaint.alpha == MIN_SCREEN_ALPHA) FULL_SCREEN_ALPHA
        else overlayPaint.alpha
        ValueAnimator.ofInt(animationSteps * currentAlpha, 0).apply {
            // Unlike show, no interpolator is set, so the animator's default easing applies.
            setDuration(ANIMATION_DURATION)
            addUpdateListener {
                overlayPaint.alpha = (animatedValue as Int) / animationSteps
                postInvalidate()
            }
            addListener(HideListener(onHidden))
            hideAnimator = this
            start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Exclude from gesture detection
        setSystemGestureExclusion(this)
    }

    private fun setSystemGestureExclusion(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The rect runs from minus to plus the measured size, covering the whole view; this
            // API exists only from Android Q.
            view.systemGestureExclusionRects =
                listOf(
                    Rect(
                        -view.measuredWidth,
                        -view.measuredHeight,
                        view.measuredWidth,
                        view.measuredHeight
                    )
                )
        }
    }

    private class ShowListener(
        private val onShown: (() -> Unit)?
    ) : AnimatorListenerAdapter() {
        private var cancelled = false

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            cancelled = true
        }

        /**
         * onShown runs as the fade-in begins, not when it finishes, and is skipped if this
         * animator was already cancelled.
         */
        override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
            super.onAnimationStart(animation, isReverse)
            if (!cancelled) {
                onShown?.invoke()
            }
        }
    }

    private inner class HideListener(
        private val onHidden: (() -> Unit)?
    ) : AnimatorListenerAdapter() {
        private var cancelled = false

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            cancelled = true
        }

        /**
         * onAnimationEnd also fires after a cancel, so a hide interrupted by show still starts the
         * timer; the cancelled flag read by DelayedHideCallback then suppresses onHidden.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            pendingTimer?.takeUnless(Disposable::isDisposed)?.dispose()
            pendingTimer = Observable.timer(HIDE_ON_USE_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                DelayedHideCallback(this@FadeOverlayView, onHidden)
            )
        }

        inner class DelayedHideCallback(
            private val overlay: FadeOverlayView,
            private val onHidden: (() -> Unit)?
        ) : ThrowingConsumer<Long> {
            override fun accept(t: Long) {
                // Both conditions are read when the timer fires on the main thread, so detaching
                // during the delay also suppresses onHidden.
                if (!cancelled && overlay.isAttachedToWindow) {
                    onHidden?.invoke()
                }
            }
        }
    }

    companion object {
        private const val MIN_SCREEN_ALPHA = 0
        private const val FULL_SCREEN_ALPHA = 255
        /**
         * Delay in milliseconds between the end of the fade-out and the onHidden call.
         */
        private const val HIDE_ON_USE_DELAY: Long = 200

        private const val ANIMATION_DURATION = 200L
    }

    init {
        overlayPaint = Paint().apply {
            color = Color.BLACK
        }
    }
}
