/*
 * Builds a selectable screen-mode tile: a type button with icon and title stacked above a
 * frame-rate option row, on a rounded background. A click selects the tile only if
 * screenModeControlViewListener.canSelect() returns true, and then onModeSelected is reported.
 * Each change of isSelected goes through applySelection, which subclasses extend, to mark the type
 * button active and enable the option row. A click never deselects the tile.
 */
package com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.utils.DrawableUtils
import pressfeedback.PressFeedbackLayout

open class ScreenModeControlView : PressFeedbackLayout,
   FPSModeSelectView.OnOptionSelectedListener {
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        // typeButton and selectButton already exist here, because Kotlin runs property
        // initializers before a secondary constructor's body.
        initView()
    }

    fun initView() {
        orientation = LinearLayout.VERTICAL
        initFocusable(focusable = false, focusableInTouchMode = false)


        // The order of these calls sets the vertical order: type button on top, option row below
        // it.
        initTypeButton()
        initSelectButton()
        setOnClickListener {
            handleClick(it)
        }
        val paddingSize = 15.dpToPx()
        setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
        background = DrawableUtils.createBackground(
            context.getColor(R.color.eluminor_5_BG_Sec),
            context.getColor(R.color.eluminor_5_Accent),
            15.dpToPx()
        )
    }

    /**
     * A null listener counts as a refusal, and an already selected tile ignores clicks.
     */
    private fun handleClick(view: View) {
        if (!isSelected) {
            if (screenModeControlViewListener?.canSelect() == true) {
                // Setting isSelected runs applySelection through setSelected before the listener
                // is told.
                isSelected = true
                screenModeControlViewListener?.onModeSelected(isSelected, this)
            }
        }
    }

    private fun initSelectButton() {
        LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).also {
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.topMargin = 15.dpToPx()
        }.let {
            addView(selectButton, it)
        }
        selectButton.fpsModeSelectViewListener = this
        // The row's options start unclickable unless the tile is selected, following
        // FPSModeSelectView.setSelected's rule.
        selectButton.isSelected = isSelected
        selectButton.isClickable = false
    }

    private fun initTypeButton() {
        LinearLayout.LayoutParams(
            68.dpToPx(), LayoutParams.WRAP_CONTENT
        ).also {
            it.gravity = Gravity.CENTER_HORIZONTAL
        }.let {
            addView(typeButton, it)
        }
        typeButton.setActive(isSelected)
        typeButton.isClickable = false
    }

    val typeButton: TCCButtonView = TCCButtonView(context).apply {
        hasClickEffect = false
    }
    val selectButton: FPSModeSelectView = FPSModeSelectView(context)
    private var clickEffectEnabled: Boolean = true

    /**
     * Empty here, so a chosen frame rate is not passed any further by this class.
     */
    open override fun onOptionSelected(option: FPSModeSelectView.FPSModeSelectOptionView) {
    }

    var screenModeControlViewListener: ScreenModeControlViewListener? = null

    interface ScreenModeControlViewListener {
        fun onModeSelected(selected: Boolean, view: ScreenModeControlView)

        /**
         * 询问监听者当前View是否可以被选中
         * @return true:可以选中，false:不能选中
         */
        fun canSelect(): Boolean
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    /**
     * Called from setSelected only on a change, while isSelected still holds the previous value.
     * The subclasses shown call super first, so the row's options are clickable before they pick
     * one.
     */
    open fun applySelection(selected: Boolean) {
        typeButton.setActive(selected)
        selectButton.isSelected = selected
    }

    fun setTypeContent(drawable: Drawable?, name: String) {
        typeButton.setIconAndTitle(drawable, name)
    }

    fun setModeOptions(vararg modeOptions: String) {
        // With no options the row is GONE and takes no space; FPSModeSelectView keeps only the
        // first two options given.
        if (modeOptions.isEmpty()) {
            selectButton.visibility = View.GONE
        } else {
            selectButton.visibility = View.VISIBLE
            selectButton.setFPSModeOptions(*modeOptions)
        }
    }

    override fun setSelected(selected: Boolean) {
        if (isSelected != selected) {
            applySelection(selected)
        }
        super.setSelected(selected)
    }

    /**
     * Backed by clickEffectEnabled, which starts true; typeButton's own effect is turned off
     * separately when it is created.
     */
    override var hasClickEffect: Boolean
        get() = clickEffectEnabled
        set(hasClickEffect) {
            clickEffectEnabled = hasClickEffect
        }
}
