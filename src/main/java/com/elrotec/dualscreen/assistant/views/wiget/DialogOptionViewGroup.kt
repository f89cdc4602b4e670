/*
 * Stacks DialogOptionView children vertically and turns them into a choice list. Each option's
 * click is rebound so that it checks the option, or toggles it when repeatedSelection is true. The
 * option's checked change comes back through onOptionChanged, which in single-choice mode unchecks
 * every other option and then reports the selection to the group listener.
 */
package com.elrotec.dualscreen.assistant.views.wiget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

class DialogOptionViewGroup : LinearLayout, DialogOptionView.DialogOptionViewListener {

    interface DialogOptionViewGroupListener {
        fun onOptionSelected(option: DialogOptionView)
    }

    var repeatedSelection = false

    private var listener: DialogOptionViewGroupListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        orientation = VERTICAL
    }

    fun getDialogOptionViewGroupListener(): DialogOptionViewGroupListener? = listener

    fun setDialogOptionViewGroupListener(listener: DialogOptionViewGroupListener?) {
        this.listener = listener
    }

    /**
     * Replaces each option's own click handler. It runs from onSizeChanged, so only options that
     * are children when the size changes get wired.
     */
    private fun bindChildren() {
        children.forEach {
            if (it is DialogOptionView) {
                it.setOnClickListener {
                    if (repeatedSelection) {
                        (it as DialogOptionView).setChecked(!it.isChecked)
                    } else {
                        (it as DialogOptionView).setChecked(true)
                    }
                }
                (it).dialogOptionViewListener = this
            }
        }
    }

    private fun setCheckboxChecked(dialogOptionView: DialogOptionView) {
        children.forEach {
            if (it is DialogOptionView) {
                // With repeatedSelection several options may stay checked, so only the chosen one
                // is touched; otherwise each option is checked exactly when it is the chosen one.
                if (repeatedSelection) {
                    if (it == dialogOptionView) {
                        it.setChecked(true)
                    }
                } else {
                    it.setChecked(it == dialogOptionView)
                }
            }
        }
    }

    override fun onOptionChanged(checkBox: DialogOptionView, checked: Boolean) {
        // Unchecked changes are ignored, so the group listener only hears selections.
        if (checked) {
            setCheckboxChecked(checkBox)
            listener?.onOptionSelected(checkBox)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bindChildren()
    }
}
