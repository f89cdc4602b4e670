/*
 * Shows the current time in the system's 12- or 24-hour style, and runs a process cleanup when
 * tapped. While the view is attached, an RxJava interval refreshes the text every second, and a
 * broadcast receiver for time, time zone, locale, configuration and user changes works out the
 * format again. Both are started in onAttachedToWindow and released in onDetachedFromWindow. A tap
 * starts CleanProcessTask, and the count and memory string from its callback are shown in a toast.
 */
package com.elrotec.dualscreen.assistant.views.statusbar.time

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.widget.LinearLayout
import app.process.CleanProcessTask
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarItemView
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.extension.dpToPx
import toast.ToastUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

class TimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : StatusBarItemView(context, attrs, defStyleAttr) {
    private var tickDisposable: Disposable? = null
    private var timeText: TCCTextView? = null
    private val padding = 6.dpToPx()

    /**
     * This is the DateFormat pattern: "HH:mm" shows 14:05 and "h:mm aa" shows 2:05 PM.
     */
    private var timeFormat: String
    private val timeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TIME_SET == action || TIMEZONE_CHANGED == action || LOCALE_CHANGED == action || CONFIGURATION_CHANGED == action || USER_SWITCHED == action) {
                onTimeChanged()
            }

        }
    }

    init {
        // Focus is turned off, but setOnClickListener makes the view clickable, so taps still
        // reach cleanMemory.
        disableFocus()
        setPadding(padding,0,padding,0)
        timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm aa"
        createTextView()
        setOnClickListener {
            cleanMemory()
        }
    }

    private fun cleanMemory() {
        // The callback receives the cleaned count and the available memory text and passes both to
        // showCleanResult.
        val cleanProcessTask = CleanProcessTask(context) { count: Int, memory: String ->
            showCleanResult(
                count,
                memory
            )
        }
        cleanProcessTask.execute()
    }

    private fun disableFocus() {
        isFocusable = false
        isFocusableInTouchMode = false
    }

    private fun createTextView() {
        timeText = TCCTextView(context)
        // The text is 80% of iconSize, for example 32 px for a 40 px icon.
        timeText?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            iconSize * 0.8f
        )
        timeText?.setTextColor(context.getColor(R.color.statusBarTextColor))
        timeText?.setTypeface(Typeface.DEFAULT_BOLD)
        addView(
            timeText, LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        )
    }

    private fun registerTimeReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(TIME_SET)
        intentFilter.addAction(TIMEZONE_CHANGED)
        intentFilter.addAction(LOCALE_CHANGED)
        intentFilter.addAction(CONFIGURATION_CHANGED)
        intentFilter.addAction(USER_SWITCHED)
        // The receiver is registered for UserHandle.ALL, so it gets these broadcasts when they are
        // sent to any user; unregisterTimeReceiver undoes this on detach.
        context.registerReceiverAsUser(
            timeChangeReceiver,
            android.os.UserHandle.ALL,
            intentFilter,
            null,
            null
        )
    }

    private fun startTicker() {
        // updateTime runs first because interval sends its first value only after one second,
        // which would leave the text empty until then.
        updateTime()
        // The interval counts on the io scheduler and delivers on the main thread, where the text
        // view may be changed. The disposable is kept so detach can stop it.
        tickDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { l: Long ->
                onTick()
            })
    }

    private fun setTextColor(color: Int) {
        timeText?.setTextColor(color)
    }

    fun getTextColor(): Int? {
        return timeText?.currentTextColor
    }

    private fun unregisterTimeReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on attach and detach staying paired.
        context.unregisterReceiver(timeChangeReceiver)
    }

    private fun updateTimeFormat() {
        // The 24-hour setting can change while the view is shown, so the pattern is worked out
        // again before the text is redrawn.
        timeFormat = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm aa"
        updateTime()
    }


    private fun updateTime() {
        val format = DateFormat.format(timeFormat, Calendar.getInstance().time) as String
        // Ticks come every second but the pattern only goes down to minutes, so the text and
        // layout change once a minute, for example from 14:05 to 14:06.
        if (format != timeText?.text) {
            timeText?.setText(format)
            timeText?.requestLayout()
        }
    }

    override fun getPositionIndex(): Int {
        return 25
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTicker()
        registerTimeReceiver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterTimeReceiver()
        // Disposing stops the interval; the next attach starts a new one.
        tickDisposable?.dispose()
    }

    private fun onTimeChanged() {
        updateTimeFormat()
    }

    private fun onTick() {
        updateTime()
    }

    private fun showCleanResult(cleanedCount: Int, availMem: String) {
        // ToastUtils.makeText returns a nullable toast, so nothing is shown when it is null.
        val toast =
            ToastUtils.makeText(
                context,
                context.getString(R.string.clean_memory_result, cleanedCount, availMem)
            )
        toast?.show()
    }

    companion object {
        // Broadcast actions that require the displayed time or its format to be refreshed
        private const val TIME_SET = "android.intent.action.TIME_SET"
        private const val TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED"
        private const val LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED"
        private const val CONFIGURATION_CHANGED = "android.intent.action.CONFIGURATION_CHANGED"
        private const val USER_SWITCHED = "android.intent.action.USER_SWITCHED"
    }
}
