/*
 * Builds a press-feedback button with an icon above a centred two-line title, both sized in
 * onMeasure from the measured width. setActive switches the title between the orange and white80
 * colours and passes the state to IconView. IconView fades an overlay layer in or out over 200 ms
 * while tinting the image. Default sizes come from companion values computed from the display
 * height, and the icon and text come from XML attributes or from setIconAndTitle.
 */
package com.elrotec.dualscreen.assistant.views.wiget

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.MathUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.elrotec.dualscreen.assistant.R
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import pressfeedback.PressFeedbackLayout
import app.service.StyleableIds

open class TCCButtonView : PressFeedbackLayout {

    private val attributes: AttributeSet?

    private var active = false

    fun isActive(): Boolean {
        return active
    }

    fun setActive(active: Boolean) {
        // Only a real change recolours the title and starts the icon animation, so repeated calls
        // with the same value do not restart it.
        if (active != this@TCCButtonView.active) {
            if (active) {
                titleView.setTextColor(activeColor)
            } else {
                titleView.setTextColor(inactiveColor)
            }
            iconView.setActive(active)
            this@TCCButtonView.active = active
        }
    }

    private var activeColor: Int = 0
    private var inactiveColor: Int = 0

    @SuppressLint("AppCompatCustomView")
    class IconView : ImageView {
        private var activeDrawable: Drawable? = null
        private var baseDrawable: Drawable? = null

        private var activeColor: Int = 0
        private var inactiveColor: Int = 0


        /**
         * A value of 0.5 gives the active layer alpha 127 and a tint halfway between the inactive
         * and active colours. Running 0 to 1 fades the layer in, and 1 to 0 fades it out.
         */
        private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            val evaluator = ArgbEvaluator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                activeDrawable?.run {
                    alpha = MathUtils.lerp(0f, 255f, fraction).toInt()
                    val color = evaluator.evaluate(fraction / 1f, inactiveColor, activeColor)
                    this@IconView.setColorFilter(color as Int)
                    this@IconView.postInvalidate()
                }
            }
        }

        constructor(context: Context) : super(context) {
            activeColor = context.getColor(R.color.orange)
            inactiveColor = context.getColor(R.color.white80)
            baseDrawable = ContextCompat.getDrawable(context, R.drawable.icon_active_layer1)
            activeDrawable = ContextCompat.getDrawable(context, R.drawable.icon_active_layer2)
            // A new IconView is inactive at this point, so the overlay starts fully transparent.
            if (active) {
                activeDrawable?.alpha = 255
            } else {
                activeDrawable?.alpha = 0
            }
        }

        /**
         * Both layers are drawn beneath the image because super.onDraw runs after them; their
         * bounds cover the full view, as set in onSizeChanged.
         */
        override fun onDraw(canvas: Canvas?) {
            canvas?.let {
                baseDrawable?.draw(canvas)
                activeDrawable?.draw(canvas)
            }
            super.onDraw(canvas)
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            baseDrawable?.setBounds(0, 0, w, h)
            activeDrawable?.setBounds(0, 0, w, h)

        }

        private var active = false
        fun setActive(active: Boolean) {
            if (this@IconView.active != active) {
                this@IconView.active = active
                if (active) {
                    // setFloatValues picks the direction, and cancel before start restarts from
                    // the new start value even while an earlier fade is running.
                    animator.setFloatValues(0F, 1F)
                    animator.cancel()
                    animator.start()
                } else {
                    animator.setFloatValues(1F, 0F)
                    animator.cancel()
                    animator.start()
                }
            }
        }
    }

    private var clickEffectEnabled: Boolean = true
    val iconView: IconView
    val titleView: TCCTextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributes, defStyleAttr, defStyleRes) {
        // Kept so applyAttributes can read them once the child views exist.
        this@TCCButtonView.attributes = attributes
        clickEffectEnabled = true
        activeColor = context.getColor(R.color.orange)
        inactiveColor = context.getColor(R.color.white80)
        iconView = IconView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            setColorFilter(this@TCCButtonView.inactiveColor)
        }
        titleView = TCCTextView(context).apply {
            setLines(2)
            gravity = Gravity.CENTER
            setLineSpacing(-dpToPx(2).toFloat(), lineSpacingMultiplier)
            setPadding(dpToPx(3), 0, dpToPx(3), 0)
            setTextColor(this@TCCButtonView.inactiveColor)
        }
        orientation = LinearLayout.VERTICAL
        addChildren()
        // Must follow the creation of titleView and iconView, because it writes into both.
        applyAttributes()
        initFocusable(focusableInTouchMode = false)
        val defaultColor = context.getColor(R.color.teal_card_bg)
        background = DrawableUtils.createRoundedDrawable(Color.TRANSPARENT, defaultColor, dpToPx(10))
    }

    /**
     * Backed by clickEffectEnabled, which starts true.
     */
    override var hasClickEffect: Boolean
        get() = clickEffectEnabled
        set(value) {
            clickEffectEnabled = value
        }

    private fun applyAttributes() {
        context.obtainStyledAttributes(attributes, StyleableIds.TCCButtonView).let {
            titleView.text = it.getString(StyleableIds.TCCButtonView_tcc_button_text)
            iconView.setImageDrawable(it.getDrawable(StyleableIds.TCCButtonView_tcc_button_icon))
            it.recycle()
        }
    }

    fun setIconAndTitle(drawable: Drawable?, text: String?) {
        iconView.setImageDrawable(drawable)
        titleView.text = text
    }

    fun setIconAndTitleRes(iconRes: Int, titleRes: Int) {
        setIconAndTitle(
            ContextCompat.getDrawable(context, iconRes), context.getString(titleRes),
        )
    }

    private fun addChildren() {
        iconView.run {
            val params = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                // Only the icon gets a top margin, and getTotalHeight counts it once.
                topMargin = (1f * buttonTopMargin).toInt()
                bottomMargin = 0
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(iconView, params)
        }
        titleView.run {
            val params = LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                leftMargin = bottomMargin
                rightMargin = leftMargin
            }
            addView(titleView, params)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a 200 px size and an iconInset of 30, the icon is 140 x 140 and the title is 200 x
        // 80 with 30.4 px text. iconInset stays the value derived from buttonSize, not from this
        // size.
        val size = DrawableUtils.measureSize(widthMeasureSpec, buttonSize)
        iconView.layoutParams?.run {
            width = size - 2 * iconInset
        }
        iconView.layoutParams?.run {
            height = size - 2 * iconInset
        }

        titleView.layoutParams?.run {
            width = size
        }

        val titleHeight = (0.4f * size).toInt()
        titleView.layoutParams?.run {
            height = titleHeight
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.38f)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Computed once from the display height when the class is initialised, so reassigning
     * buttonSize later leaves the derived values unchanged. With buttonSize 200, textHeight is 80,
     * the top margin 22, the padding 34 and the inset 30, and getTotalHeight is 200 - 60 + 22 + 80
     * = 242.
     */
    companion object {
        var buttonSize: Int = (0.135F * ScreenUtil.getDisplayHeight()).toInt()
        var textHeight = (0.4F * buttonSize).toInt()
        var buttonTopMargin = (0.114F * buttonSize).toInt()
        var iconPadding = (0.171F * buttonSize).toInt()
        var iconInset = (0.152F * buttonSize).toInt()
        fun getTotalHeight() = buttonSize - 2 * iconInset + 1 * buttonTopMargin + textHeight
        fun getSize() = buttonSize
    }
}
