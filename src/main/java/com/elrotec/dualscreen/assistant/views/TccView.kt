/*
 * Provides a LinearLayout that swaps one of two lazily inflated panels, screen control or system
 * settings, into its MainView container. Each panel is inflated once and reused, so switching
 * keeps each panel's view state. It also exposes getters for the navigation bar and for sub-panels
 * inside each panel. scaleButtons sets TCCButtonView's shared size fields from the display height.
 * A companion flag shared by all instances can block focus requests.
 */
package com.elrotec.dualscreen.assistant.views

import app.ui.quicksettings.QuickSettingsAdapter
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.elrotec.dualscreen.assistant.views.mainpanel.MainView
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.ScreenControlView
import com.elrotec.dualscreen.assistant.views.mainpanel.screencontrol.screenmode.ScreenModeControlPanel
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.SystemSetView
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.QuickSettingsPanel
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.BaseQsItem
import com.elrotec.dualscreen.assistant.views.navigationbar.NavigationBar
import com.elrotec.dualscreen.assistant.views.wiget.TCCButtonView
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil

class TccView : LinearLayout {

    companion object {
        /**
         * Held in the companion, so one value covers every TccView; requestFocus reads it on each
         * call.
         */
        private var blockFocus: Boolean = false
        public fun setBlockFocus(blockFocus: Boolean) {
            this.blockFocus = blockFocus
        }
    }

    /**
     * Inflated with no parent on first use and then reused, so this one instance moves in and out
     * of MainView.
     */
    private val screenControlView by lazy {
        LayoutInflater.from(context).inflate(R.layout.panel_screen_mode_layout, null, false) as ScreenControlView
    }

    private val systemSetView by lazy {
        LayoutInflater.from(context).inflate(R.layout.panel_system_set_layout, null, false).apply {
            val quickSetLayout = this as SystemSetView
            // Created empty here and handed to the adapter.
            val sessionFragments = ArrayList<ArrayList<BaseQsItem>>()
            quickSetLayout.findViewById<ViewPager2>(R.id.vp_qs_view).apply {
                adapter = QuickSettingsAdapter(sessionFragments)
                // The first child of ViewPager2 gets FOCUS_AFTER_DESCENDANTS, so it takes focus
                // itself only when none of its descendants wants it.
                if (childCount != 0) {
                    val child = getChildAt(0)// 0表示ViewPager2中的第一个子项
                    (child as? ViewGroup)?.apply{
                        descendantFocusability =
                            ViewGroup.FOCUS_AFTER_DESCENDANTS
                    }
                }
            }
        } as SystemSetView
    }

    /**
     * attrs has no default, so the generated overloads all take context and attrs, which XML
     * inflation supplies.
     */
    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * Looks the view up on every call; the cast throws if main_view is missing or is not a
     * MainView.
     */
    fun getMainView(): MainView {
        return findViewById<View>(R.id.main_view) as MainView
    }

    /**
     * Clearing first detaches the panel that was showing. Adding a view that still has a parent
     * throws IllegalStateException.
     */
    fun showScreenControlView() {
        getMainView().removeAllViews()
        getMainView().addView(screenControlView)
    }

    fun showSystemSetView() {
        getMainView().removeAllViews()
        getMainView().addView(systemSetView)
    }

    fun getNavigationBar(): NavigationBar {
        return findViewById<View>(R.id.navigation_bar) as NavigationBar
    }

    /**
     * Reading the lazy property inflates screenControlView even if it has never been shown.
     */
    fun getScreenModeControlPanel(): ScreenModeControlPanel {
        return screenControlView.findViewById<View>(R.id.screen_mode_control_panel) as ScreenModeControlPanel
    }

    /**
     * The nullable cast yields null when no view has that id, but it still throws on a view of
     * another type.
     */
    fun getQuickSettingsPanel(): QuickSettingsPanel? {
        return systemSetView.findViewById<View>(R.id.panel_system_set) as QuickSettingsPanel?
    }

    /**
     * Every other size derives from buttonSize, so it must be set first. For a 1080 display
     * height: buttonSize 145, textHeight 58, buttonTopMargin 16, iconPadding 24, iconInset 22.
     */
    fun scaleButtons() {
        TCCButtonView.buttonSize = (ScreenUtil.getDisplayHeight() * 0.135f).toInt()
        TCCButtonView.textHeight = (TCCButtonView.buttonSize * 0.4f).toInt()
        TCCButtonView.buttonTopMargin = (TCCButtonView.buttonSize * 0.114f).toInt()
        TCCButtonView.iconPadding = (TCCButtonView.buttonSize * 0.171f).toInt()
        TCCButtonView.iconInset = (TCCButtonView.buttonSize * 0.152f).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DrawableUtils.updateDecorView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // If the instance or its service is null, no reset happens.
        val service = ThisApplication.accessor.getInstance()?.service
        service?.reset()
    }

    //blockFocus为true时拒绝获取焦点
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // When blocked, super is never called, so neither this view nor its children gain focus
        // through this request.
        return if (blockFocus) false
        else
            super.requestFocus(direction, previouslyFocusedRect)
    }
}
