/*
 * Draws the current frame rate as a large bold number followed by a smaller "FPS" label, with both
 * text sizes taken from the view's measured height. An FpsMonitor runs only while the view is
 * attached and reports through onFps. Each reading is rounded up, capped at the system's peak
 * refresh rate setting, stored, and then triggers a new measure and a redraw. onMeasure keeps the
 * height the parent gives and sets the width to fit the current digits and the label, so the width
 * changes when the number gains or loses a digit.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.systemset.framerate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.util.AttributeSet
import android.view.Display
import android.view.View
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.dpToPx
import app.monitor.FpsMonitor
import kotlin.math.abs
import kotlin.math.ceil

class CurrentFrameRateView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    View(context, attrs, defStyleAttr, defStyleRes), FpsMonitor.FpsCallback {
    private var currentFps = 0
    private val textPaint = Paint()
    private val label = "FPS"
    private val padding = dpToPx(5)
    private val valueTextRatio = 0.75F
    private val labelTextRatio = 0.2F
    /**
     * This view is the monitor's callback, so each reading arrives in onFps.
     */
    val fpsMonitor = FpsMonitor(1500, this)

    override fun onFps(fps: Float) {
        val displayManager = context.getSystemService(DisplayManager::class.java)
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        // If the default display is unavailable, 60 is used both here and as the fallback for the
        // unset setting.
        val refreshRate = display?.refreshRate ?: 60f
        val peakRefreshRate = FrameRateModeView.readPeakRefreshRate(context, refreshRate)
        // For example, a reading of 59.2 with a peak of 60 gives 60, and 143.4 with a peak of 120
        // gives ceil 144, which is capped to 120.
        currentFps = ceil(fps).coerceAtMost(peakRefreshRate).toInt()
        // A relayout is needed because the width depends on the digit count; postInvalidate also
        // works when called off the UI thread.
        requestLayout()
        postInvalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fpsMonitor.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        fpsMonitor.stop()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // 绘制 FPS
        this.textPaint.apply {
            // For example, a measured height of 40 px gives 30 px digits here and 8 px label text
            // further down.
            textSize = measuredHeight * valueTextRatio
            style = Paint.Style.FILL_AND_STROKE
            typeface = Typeface.DEFAULT_BOLD
            color = context.getColor(R.color.text_secondary)
        }
        val metrics = this.textPaint.fontMetrics
        val centerY = measuredHeight / 2
        val textWidth = textPaint.measureText(currentFps.toString())

        // The ascent is negative, so shifting the center line by half of (|ascent| − descent)
        // places the baseline so that the glyphs sit centered vertically; padding then moves the
        // text down.
        val fpsCenterY = centerY + (abs(metrics.ascent) - metrics.descent) / 2f
        canvas?.drawText(currentFps.toString(), padding.toFloat(), fpsCenterY + padding, textPaint)

        // 绘制文字
        this.textPaint.apply {
            textSize = measuredHeight * labelTextRatio
            typeface = Typeface.DEFAULT
            color = context.getColor(R.color.text_secondary)
        }
        // The metrics were read at the number's text size, so this gives the same baseline as the
        // number and the label lines up with its bottom.
        val labelCenterY = centerY + (abs(metrics.ascent) - metrics.descent) / 2f

        // The label starts one padding after the number, which itself starts one padding from the
        // left edge.
        canvas?.drawText(label, padding + padding + textWidth, labelCenterY + padding, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.textPaint.apply {
            textSize = measuredHeight * valueTextRatio
        }
        val fpsWidth = this.textPaint.measureText(currentFps.toString()).toInt()
        this.textPaint.apply {
            textSize = measuredHeight * labelTextRatio
        }
        val labelWidth = this.textPaint.measureText(label).toInt()
        // Width is the number, the label, and three paddings: left, between the two, and right.
        setMeasuredDimension(fpsWidth + padding + padding + labelWidth + padding, measuredHeight)
    }
}
