/*
 * Draws a hardware reading card: an icon near the top left, a title right-aligned near the top,
 * and the content value with its unit near the bottom left. Title, content, unit, icon and icon
 * size rate are read once from XML attributes in init, and the setters below change that state and
 * request a redraw. Each draw sizes the icon and both texts from the smaller side of the measured
 * view, so the layout scales with the card.
 */
package app.ui.hardware

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import app.service.StyleableIds
import com.ro.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.utils.DrawableUtils
import panel.BasePanel

open class HardwareInfoComponent
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
    // Tint applied to the icon at inflation and whenever setIconColor changes it.
    private var mIconColor = context.getColor(R.color.colorPuretaInteractive4)
    private var mIconDrawable: Drawable? = null
    private var mContent = ""
    private var mTitle = ""
    private var mUnit = ""
    // Added to the icon size rate at draw time, so callers can enlarge the icon without losing the
    // XML base rate.
    private var mDrawableExtraSizeRate = 0f

    private val mTextPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.FILL_AND_STROKE
    }

    // The title, content and icon sizes are fractions of the view's smaller side.
    private var mTitleSizeRate = 0.12f
    private var mContentSizeRate = 0.25f
    private var mIconDrawableSizeRate = 0.17f

    init {
        // indices into the HardwareInfoComponent styleable
        context.obtainStyledAttributes(
            attrs,
            StyleableIds.HardwareInfoComponent,
        ).apply {
            mTitle = getString(StyleableIds.HardwareInfoComponent_hic_title_text).orEmpty()
            mContent = getString(StyleableIds.HardwareInfoComponent_hic_content_text).orEmpty()
            mUnit = getString(StyleableIds.HardwareInfoComponent_hic_unit_text).orEmpty()
            
            mIconDrawable = getDrawable(StyleableIds.HardwareInfoComponent_hic_icon_drawable)?.also {
                it.setTint(mIconColor)
            }
            // Keeps the 0.17 default when the attribute is absent.
            mIconDrawableSizeRate = getFloat(StyleableIds.HardwareInfoComponent_hic_icon_size_rate, mIconDrawableSizeRate)
            // The typed array must be recycled once all attributes are read; nothing may read from
            // it afterwards.
            recycle()
        }
        
        background = DrawableUtils.createBackground(
            context.getColor(R.color.colorPuretaInteractive1),
            context.getColor(R.color.colorPuretaInteractive2),
            BasePanel.cornerRadius()
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The smaller side is used so text and icon fit both landscape and portrait cards.
        val viewSize = measuredHeight.coerceAtMost(measuredWidth)
        // draw icon
        if (mIconDrawable != null) {
            // Width-to-height ratio of the icon, used below so its width follows its aspect ratio.
            val whRate = divideInts(mIconDrawable!!.intrinsicWidth, mIconDrawable!!.intrinsicHeight)
            // Example: a 300x200 view gives viewSize 200, and with rate 0.17 and no extra the icon
            // is 34 px tall.
            val iconDrawableSize = (mIconDrawableSizeRate + mDrawableExtraSizeRate) * viewSize
            // The icon's top-left corner sits 20% in from the left and top edges.
            val startX = (measuredWidth * 0.2f).toInt()
            val startY = (measuredHeight * 0.2f).toInt()
            mIconDrawable!!.setBounds(
                startX,
                startY,
                (startX + iconDrawableSize * whRate).toInt(),
                (startY + iconDrawableSize).toInt()
            )
            if (canvas != null) {
                mIconDrawable!!.draw(canvas)
            }
        }

        // draw title
        mTextPaint.color = context.getColor(R.color.colorPuretaInteractive3)
        mTextPaint.textSize = viewSize * mTitleSizeRate
        val titleTextWidth: Float = mTextPaint.measureText(mTitle)
        val titleFontMetrics: Paint.FontMetrics = mTextPaint.fontMetrics
        // Right-aligns the title so its end sits 20% of the width from the right edge; for width
        // 300 and text width 60 it starts at 180.
        val titleStartX: Float = (measuredWidth - titleTextWidth - (measuredWidth * 0.2f))
        // Shifts the baseline by half of (|ascent| minus descent) so the text sits roughly centred
        // on the 30% line.
        val titleStartY: Float = measuredHeight * 0.3f + (Math.abs(titleFontMetrics.ascent) - titleFontMetrics.descent) / 2
        canvas?.drawText(mTitle, titleStartX, titleStartY, mTextPaint)

        // draw content
        mTextPaint.color = context.getColor(R.color.colorPuretaInteractive4)
        mTextPaint.textSize = viewSize * mContentSizeRate
        val contentFontMetrics = mTextPaint.fontMetrics
        val contentStartX = measuredWidth * 0.2f
        val contentStartY = measuredHeight * 0.7f + (Math.abs(contentFontMetrics.ascent) - contentFontMetrics.descent) / 2
        // The unit is appended directly, with no space between value and unit.
        val contentFinalStr = mContent.plus(mUnit)
        canvas?.drawText(contentFinalStr, contentStartX, contentStartY, mTextPaint)
    }

    fun setContent(content: Float) {
        // Truncates toward zero, so 42.9 shows as "42"; comparing the text skips redraws when the
        // shown number is unchanged.
        val contentText = content.toInt().toString()
        if (contentText != mContent) {
            mContent = contentText
            // postInvalidate lets these setters be called off the UI thread.
            postInvalidate()
        }
    }

    fun setUnitText(unitText: String) {
        mUnit = unitText
        postInvalidate()
    }

    fun setIconColor(color: Int) {
        if (mIconColor == color) return
        mIconColor = color
        // Mutated first, so views sharing the icon resource keep their own colour.
        mIconDrawable?.mutate()?.setTint(mIconColor)
        postInvalidate()
    }

    fun setIconDrawableExtraSizeRate(sizeRate: Float) {
        mDrawableExtraSizeRate = sizeRate
        postInvalidate()
    }

    // Returns only the base rate, without the extra rate added by setIconDrawableExtraSizeRate.
    fun getIconDrawableSizeRate(): Float {
        return mIconDrawableSizeRate
    }
}
