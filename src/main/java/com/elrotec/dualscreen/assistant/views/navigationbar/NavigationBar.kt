/*
 * A padded frame that inflates the navigation buttons onto a rounded background. A clicked button
 * becomes the only active one and is reported to navigationBarListener. onFinishInflate fills the
 * button list that both onClick and selectButtonForCurrentMode search. selectButtonForCurrentMode
 * clicks a button in code, which runs through onClick like a tap. onMeasure caps the bar's width
 * on wide displays.
 */
package com.elrotec.dualscreen.assistant.views.navigationbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.extension.dpToPx
import com.ro.dualscreen.assistant.extension.divideInts
import com.ro.dualscreen.assistant.utils.DataStoreUtils
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger
import com.ro.dualscreen.assistant.utils.ScreenUtil

class NavigationBar : FrameLayout, View.OnClickListener {
    /**
     * The button last handled by onClick; a further click on it is ignored.
     */
    private var selectedButton: TCCButtonView? = null
    var navigationBarListener: NavigationBarListener? = null
    private val horizontalPadding: Int = dpToPx(15)
    private val buttons = ArrayList<TCCButtonView>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        // Navigation buttons layout
        LayoutInflater.from(context)
            .inflate(R.layout.navigation_bar_layout, this, true)

        // Rounded background behind the buttons
        val navigationView = findViewById<View>(R.id.navigation_buttons)
        navigationView.background = DrawableUtils.createRoundedDrawable(
            context.getColor(R.color.panel_gradient_start),
            dpToPx(20))
    }

    /**
     * Reads the stored mode number, which is 1 when none is stored, and clicks the matching
     * button. 1 selects screen control, 4 selects system settings, and any other value changes
     * nothing.
     */
    fun selectButtonForCurrentMode() {
        val modeName = (DataStoreUtils.get(
            "current_navigation_interface_name",
            1
        ) as Number).toInt()

        when(modeName) {
            1 -> {
                val target = findButtonByTitle(context.getString(R.string.navigation_screen_control))
                target?.performClick()
            }

            4 -> {
                val target = findButtonByTitle(context.getString(R.string.navigation_system_settings))
                target?.performClick()
            }
        }
    }

    /**
     * Compares each button's displayed title text with the given string, so a button whose text
     * differs is not found.
     */
    private fun findButtonByTitle(title: String): View? {
        for(button in buttons) {
            val titleText = button.titleView.text
            if(titleText == title) {
                return button
            }
        }
        return null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        buttons.add(findViewById(R.id.screen_control_button))
        buttons.add(findViewById(R.id.app_manager_button))
        buttons.add(findViewById(R.id.system_set_button))
        buttons.add(findViewById(R.id.launcher_button))

        for(button in buttons) {
            if(button is TCCButtonView) {
                button.setOnClickListener(this)
            }
        }

    }

    interface NavigationBarListener {
        fun onButtonSelected(button: TCCButtonView, navigationBar: NavigationBar)
    }

    /**
     * The new button is made active and the listener notified before the other buttons are turned
     * off.
     */
    override fun onClick(v: View?) {
        Logger.logDebug(NavigationBar::class.simpleName, "onClick(): v = $v")
        if(v is TCCButtonView) {
            if(selectedButton == v) {
                return
            }

            selectedButton = v
            v.setActive(true)
            navigationBarListener?.onButtonSelected(v, this)

            for(child in buttons) {
                if(child is TCCButtonView && v != child) {
                    child.setActive(false)
                }
            }
        }
    }

    /**
     * On displays wider than 1.148 times their height, the bar's width is held to that multiple;
     * otherwise it fills the parent, and height always wraps. Example: 1920x1080 gives a ratio of
     * about 1.78, so width = (1080 * 1.148).toInt() = 1239.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val displayHeight = ScreenUtil.getDisplayHeight()
        val displayWidth = ScreenUtil.getDisplayWidth()

        val ratio = displayWidth.divideInts(displayHeight)
        if(ratio > 1.148) {
            layoutParams?.width = (displayHeight * 1.148).toInt()
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
