/*
 * Shows battery state as a status bar item: a battery glyph drawn upright, rotated to lie
 * sideways, followed by a bold percentage label. BatteryView reads the current capacity from
 * BatteryManager when it is built. While attached to a window, it holds a registered
 * BatteryReceiver and passes level and charging callbacks to the nested BatteryIconView and the
 * label. onMeasure scales the icon box, text size and margins from a base size fitted to the
 * height spec. The icon's own onMeasure then rebuilds its paints, shapes and fill rectangle from
 * its measured size, so its geometry is only valid after a measure pass.
 */
package com.elrotec.dualscreen.assistant.views.statusbar.battery

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.BatteryManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarItemView
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.extension.divideLongs
import com.ro.dualscreen.assistant.receivers.BatteryReceiver
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger

class BatteryView constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int
) :
    StatusBarItemView(context, attrs, defStyle), BatteryReceiver.BatteryListener {
    private val mTag = BatteryView::class.java.simpleName
    private val mIconView: BatteryIconView
    private val mLevelTextView: TCCTextView
    private val mIconLayoutParams: LinearLayout.LayoutParams
    private val mLevelLayoutParams: LinearLayout.LayoutParams
    /**
     * Decides the label's visibility in init and whether onMeasure adds the text width;
     * onBatteryChanged checks the label's visibility instead.
     */
    private var mShowLevel = true
    /**
     * Owned by this view: registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    private val mBatteryReceiver = BatteryReceiver()
    /**
     * Returned by getPositionIndex; nothing in this class changes it from 0.
     */
    private var mPositionIndex = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    init {
        // The order matters: BatteryIconView.setColors reads index 0 as outline, 1 as level base,
        // 2 as neck fill and 3 as the charging bolt.
        val colors = arrayOf(
            context.getColor(R.color.battery_outline_color),
            context.getColor(R.color.battery_level_color),
            context.getColor(R.color.battery_fill_color),
            context.getColor(R.color.charging_color)
        )
        mIconView = BatteryIconView(context, colors)
        // Rotation is applied at draw time and not during layout, so onMeasure adds side margins
        // to leave room for the sideways glyph.
        mIconView.rotation = 90f
        // The unrotated box is 0.85 wide by 0.95 tall of the base size; for example, a base of 40
        // gives 34 by 38.
        mIconLayoutParams = LinearLayout.LayoutParams(
            (iconBaseSize * 0.85).toInt(),
            (iconBaseSize * 0.95).toInt()
        )
        mIconLayoutParams.gravity = Gravity.CENTER
        mLevelTextView = TCCTextView(context)
        mLevelTextView.paint.typeface = Typeface.DEFAULT_BOLD
        mLevelTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            iconBaseSize * 0.5f
        )
        mLevelTextView.setTextColor(context.getColor(R.color.battery_level_text_color))
        mLevelLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mLevelLayoutParams.gravity = Gravity.CENTER
        // A negative start margin pulls the label toward the icon by a tenth of the base, -4 for a
        // base of 40; onMeasure resets it to 0 while the icon is rotated.
        mLevelLayoutParams.marginStart =
            -(iconBaseSize * 0.1f).toInt()
        mLevelLayoutParams.marginEnd = (iconBaseSize * 0.1f).toInt()
        // Fixed left-to-right so the icon stays before the label even under a right-to-left
        // locale.
        layoutDirection = LAYOUT_DIRECTION_LTR
        addIconView()
        addLevelView()
        // Read directly so the icon and label show a percentage before the receiver's first
        // callback arrives.
        val batteryManager = context.getSystemService(BatteryManager::class.java)
        val batteryLevel =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        mIconView.setBatteryValue(
            batteryLevel
        )
        if (mShowLevel) {
            mLevelTextView.visibility = VISIBLE
            mLevelTextView.text = context.getString(R.string.battery_level, batteryLevel)
        } else {
            mLevelTextView.visibility = GONE
        }
        // Setting a listener, even an empty one, makes the view clickable.
        setOnClickListener {
        }
    }

    private fun addIconView() {
        addView(mIconView, mIconLayoutParams)
    }

    private fun addLevelView() {
        addView(mLevelTextView, mLevelLayoutParams)
    }

    /**
     * 充电状态的显示
     */
    override fun onPowerDisconnected() {
        mIconView.setCharging(false)
    }

    override fun onPowerConnected() {
        Logger.logDebug(mTag, "onPowerConnected()")
        mIconView.setCharging(true)
    }

    /**
     * The label text is refreshed only while it is visible, so a hidden label keeps its old text.
     */
    override fun onBatteryChanged(level: Int, isCharging: Boolean) {
        Logger.logDebug(mTag, "onBatteryChange() isCharging = $isCharging")
        mIconView.setCharging(isCharging)
        mIconView.setBatteryValue(level)
        if (mLevelTextView.visibility == VISIBLE) {
            mLevelTextView.text = context.getString(R.string.battery_level, level)
        }
    }

    override fun getPositionIndex(): Int {
        return mPositionIndex
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mBatteryReceiver.register(context)
        // The receiver is registered first and then given this view as its listener.
        mBatteryReceiver.listener = this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is cleared only if it still points at this view, so another listener set on
        // the shared receiver is left alone.
        if (mBatteryReceiver.listener == this) {
            mBatteryReceiver.listener = null
        }
        mBatteryReceiver.unregister(context)
    }

    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Forces the icon to be measured again, which rebuilds its paints and shapes, and then
        // schedules a redraw.
        mIconView.requestLayout()
        mIconView.postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When the fitted size differs from iconBaseSize, the icon box, text size and margins are
        // rescaled with the same factors that init uses.
        val newIconBaseSize = DrawableUtils.fitSize(heightMeasureSpec, iconBaseSize)
        if (newIconBaseSize != iconBaseSize) {
            mIconLayoutParams.width = (newIconBaseSize * 0.85).toInt()
            mIconLayoutParams.height = (newIconBaseSize * 0.95).toInt()
            mLevelTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                newIconBaseSize * 0.5f
            )
            mLevelLayoutParams.marginStart =
                -(newIconBaseSize * 0.1f).toInt()
            mLevelLayoutParams.marginEnd = (newIconBaseSize * 0.1f).toInt()
        }
        // The rotated glyph looks as wide as the box is tall. Adding half the height-minus-width
        // difference on each side centres it; a 34 by 38 box gets 2 pixels per side, so it takes
        // up 38 pixels.
        if (mIconView.rotation == 90f) {
            mIconLayoutParams.marginStart =
                (0.5f * (mIconLayoutParams.height - mIconLayoutParams.width)).toInt()
            mIconLayoutParams.marginEnd = mIconLayoutParams.marginStart
            mLevelLayoutParams.marginStart = 0
            mLevelLayoutParams.marginEnd = mIconLayoutParams.marginEnd
        }
        // Width is the icon's measured width plus its margins, then the label's text width
        // measured with its paint plus the label's margins. For example, 34+2+2 for the icon, 30
        // for the text and 0+2 for the label give 70; the height is the fitted base size.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val totalWidth = if (mShowLevel) {
            mIconView.measuredWidth + mIconLayoutParams.marginStart +
                    mIconLayoutParams.marginEnd + mLevelTextView.paint.measureText(
                mLevelTextView.text.toString()
            ).toInt() + mLevelLayoutParams.marginStart + mLevelLayoutParams.marginEnd
        } else {
            mIconView.measuredWidth + mIconLayoutParams.marginStart +
                    mIconLayoutParams.marginEnd
        }
        Logger.logDebug(
            mTag,
            "onMeasure() width = " + totalWidth + ", electricityLevelTv.text = " +
                    mLevelTextView.text + ", isCharging() = " + mIconView.isCharging()
        )
        setMeasuredDimension(totalWidth, newIconBaseSize)
    }

    /**
     * Draws an upright battery: a narrow filled neck on top, an outlined body, a level bar rising
     * from the bottom of the body, and a bolt shown while charging.
     */
    class BatteryIconView : View {
        private var outlineColor = Color.BLACK
        private var levelBaseColor = Color.GRAY
        private var fillColor = Color.WHITE
        private var chargingColor = Color.GREEN
        private var strokeWidth = 0f
        private var outlinePaint = Paint()
        private var fillPaint = Paint()
        private var levelPaint = Paint()
        private var chargingPaint = Paint()
        private var outlineRect = RectF()
        private var fillRect: RectF? = null
        private var fillLevelRect = RectF()
        private var batteryValue = 0
        private var charging = false
        private var boltPath: Path? = null
        private var bodyHeight = 0f
        private var bodyWidth = 0f
        private var neckHeight = 0f
        private var capHeight = 0f

        constructor(context: Context) : super(context)
        constructor(context: Context, colors: Array<Int>) : this(context) {
            setColors(colors)
        }

        private fun getLevelColor(defColor: Int, batteryLevel: Int): Int {
            // Above 50 the base colour is used unchanged. At or below 50, ArgbEvaluator blends
            // from the base colour toward red by a fraction taken from divideLongs of (50 - level)
            // and 50.
            return if (batteryLevel > 50) defColor else ArgbEvaluator().evaluate(
                divideLongs((50 - batteryLevel).toLong(), 50), defColor, Color.RED
            ) as Int
        }

        private fun setColors(colors: Array<Int>) {
            // If the array has fewer than four entries, the colours before the missing index are
            // taken, the rest keep their defaults, and the exception is only printed.
            try {
                outlineColor = colors[0]
                levelBaseColor = colors[1]
                fillColor = colors[2]
                chargingColor = colors[3]
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The neck (7% of height) and the body (70% of height, half the width) are stacked and
         * centred vertically. In a 34 by 38 view, the body runs from about y 7.0 to 33.6 and the
         * neck from about y 4.4 to 7.0, and is 8.5 wide. measuredWidth / 2 and measuredHeight / 2
         * use integer division.
         */
        private fun calculateShapes() {
            bodyHeight = (0.7 * measuredHeight.toDouble()).toFloat()
            bodyWidth = (0.5 * measuredWidth.toDouble()).toFloat()
            neckHeight = (0.07 * measuredHeight.toDouble()).toFloat()
            val neckWidth = (0.25 * measuredWidth.toDouble()).toFloat()
            capHeight = (0.05 * measuredHeight.toDouble()).toFloat()
            fillRect = RectF(
                measuredWidth / 2 - neckWidth / 2,
                measuredHeight / 2 - (bodyHeight + neckHeight) / 2
                        + 0,
                measuredWidth / 2 + neckWidth / 2,
                measuredHeight / 2 - (bodyHeight + neckHeight) / 2 + neckHeight
            )
            outlineRect.left = measuredWidth / 2 - bodyWidth / 2
            outlineRect.top =
                measuredHeight / 2 - (bodyHeight + neckHeight) / 2 + neckHeight
            outlineRect.right = measuredWidth / 2 + bodyWidth / 2
            outlineRect.bottom = measuredHeight / 2 + (bodyHeight + neckHeight) / 2
            // A six-point zigzag between one third and two thirds of the width, running from 15%
            // to 85% of the height, closed back to the start.
            boltPath = Path()
            boltPath?.moveTo((measuredWidth * 2 / 3).toFloat(), measuredHeight * 0.15f)
            boltPath?.lineTo((measuredWidth / 2).toFloat(), (measuredHeight * 4 / 8).toFloat())
            boltPath?.lineTo((measuredWidth * 2 / 3).toFloat(), (measuredHeight * 4 / 8).toFloat())
            boltPath?.lineTo((measuredWidth / 3).toFloat(), measuredHeight * 0.85f)
            boltPath?.lineTo((measuredWidth / 2).toFloat(), (measuredHeight * 5 / 9).toFloat())
            boltPath?.lineTo((measuredWidth / 3).toFloat(), (measuredHeight * 5 / 9).toFloat())
            boltPath?.close()
        }

        private fun setupPaints() {
            // The stroke is 4% of the width, about 1.36 pixels for a width of 34.
            strokeWidth = (0.04 * measuredWidth.toDouble()).toFloat()
            outlinePaint.color = outlineColor
            outlinePaint.strokeWidth = strokeWidth
            outlinePaint.style = Paint.Style.STROKE
            outlinePaint.isAntiAlias = true
            fillPaint.color = fillColor
            fillPaint.style = Paint.Style.FILL
            fillPaint.isAntiAlias = true
            fillPaint.strokeWidth = strokeWidth
            levelPaint.color =
                getLevelColor(levelBaseColor, batteryValue)
            levelPaint.style = Paint.Style.FILL
            levelPaint.isAntiAlias = true
            levelPaint.strokeWidth = strokeWidth
            chargingPaint = Paint()
            chargingPaint.style = Paint.Style.FILL
            chargingPaint.isAntiAlias = true
            chargingPaint.strokeWidth = strokeWidth
            chargingPaint.color = chargingColor
        }

        /**
         * The bar sits inside the body, inset by capHeight on every side, and its top drops by the
         * empty share. With a body of 26.6 and capHeight 1.9, the usable height is 22.8, so level
         * 75 lowers the top by 5.7; level 0 leaves a zero-height bar.
         */
        private fun updateFillRect() {
            var offset = (bodyHeight - capHeight * 2) * (1 - batteryValue / 100f)
            fillLevelRect.left =
                measuredWidth / 2 - bodyWidth / 2 + capHeight
            fillLevelRect.top =
                (measuredHeight / 2 - (bodyHeight + neckHeight) / 2 + neckHeight + capHeight + offset)
            fillLevelRect.right =
                measuredWidth / 2 + bodyWidth / 2 - capHeight
            fillLevelRect.bottom =
                measuredHeight / 2 + (bodyHeight + neckHeight) / 2 - capHeight
        }

        fun isCharging(): Boolean {
            return charging
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Takes the charging state from BatteryReceiver.isCharging at attach time, so the bolt
            // is right before any broadcast arrives.
            setCharging(BatteryReceiver.isCharging(context))
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val saveCount = canvas.save()
            try {
                // Drawing order gives the layering: outline stroke, neck fill, level bar, then the
                // bolt on top.
                canvas.drawRoundRect(outlineRect, 2f, 2f, outlinePaint)
                fillRect?.let { canvas.drawRoundRect(it, 2f, 2f, fillPaint) }
                canvas.drawRect(fillLevelRect, levelPaint)
                if (charging) {
                    boltPath?.let { canvas.drawPath(it, chargingPaint) }
                }
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The order is required: calculateShapes sets bodyHeight, neckHeight and capHeight,
            // which updateFillRect reads, and setupPaints uses the just-measured width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            setupPaints()
            calculateShapes()
            updateFillRect()
        }

        /**
         * Before the first measure the dimensions are zero, so the rectangle stays empty until
         * onMeasure recomputes it from the stored value.
         */
        fun setBatteryValue(value: Int) {
            batteryValue = value
            levelPaint.color = getLevelColor(levelBaseColor, value)
            updateFillRect()
            invalidate()
        }

        fun setCharging(charging: Boolean) {
            // Redraws only when the state actually changes.
            if (this.charging != charging) {
                this.charging = charging
                invalidate()
            }
        }
    }
}
