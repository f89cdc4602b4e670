/*
 * Shows the device-wide download rate as text and hides the item when no network is connected. A
 * ConnectivityManager callback counts active networks and posts start and stop messages to a
 * main-looper handler. Starting takes a snapshot of the TrafficStats totals and runs a
 * single-thread scheduler that posts a tick message every 2 seconds. Each tick turns the byte
 * growth since the previous tick into a KB/S or MB/S string and sets it on a LiveData; the view
 * observes that LiveData while attached and writes the string into its text child. The callback,
 * the scheduler and the observer are set up on attach and torn down on detach.
 */
package com.elrotec.dualscreen.assistant.views.statusbar.internetspeed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.TrafficStats
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.statusbar.StatusBarItemView
import com.elrotec.dualscreen.assistant.views.wiget.TCCTextView
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.Logger
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class InternetSpeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    StatusBarItemView(context, attrs, defStyleAttr), Observer<String> {
    private val tag = InternetSpeedView::class.java.simpleName
    private val positionIndex: Int = 3
    private var zeroSpeedText: String = ""
    /**
     * These are baselines for the rate. Each reading divides the byte growth since the matching
     * last* counter by the time since the matching last* timestamp, and then moves both values
     * forward.
     */
    private var lastUploadTime: Long = 0
    private var lastTxBytes: Long = 0
    private var lastRxBytes: Long = 0
    private var lastDownloadTime: Long = 0
    private val speedText = TCCTextView(context).apply {
        paint.typeface = Typeface.DEFAULT_BOLD
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            iconBaseSize * 0.5f
        )
        setTextColor(context.getColor(R.color.statusBarTextColor))
    }
    private lateinit var unitMb: String
    private lateinit var unitKb: String
    private var networkCallback: NetworkChangeCallback? = null
    /**
     * This is non-null while monitoring runs and is set back to null when monitoring stops.
     */
    private var scheduler: ScheduledExecutorService? = null
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(context.mainLooper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> onNetworkAvailable()
                2 -> onNetworkLost()
                3 -> onSpeedTick()
            }
        }
    }
    private val liveData: MutableLiveData<String> = MutableLiveData<String>()

    init {
        init()
    }

    override fun getPositionIndex(): Int {
        return positionIndex
    }

    private fun getDownloadSpeed(): String {
        val rxBytes = TrafficStats.getTotalRxBytes()
        val currentTimeMillis = System.currentTimeMillis()
        val elapsed = currentTimeMillis - lastDownloadTime
        // A zero or negative gap, as after a clock change, returns the zero text and keeps
        // formatSpeed from dividing by zero.
        val speed =
            if (elapsed <= 0) zeroSpeedText else formatSpeed(rxBytes, lastRxBytes, elapsed)
        lastDownloadTime = currentTimeMillis
        lastRxBytes = rxBytes
        return speed
    }

    /**
     * Follows the same steps as getDownloadSpeed, using transmitted bytes and the upload
     * baselines.
     */
    private fun getPostSpeed(): String {
        val txBytes = TrafficStats.getTotalTxBytes()
        val currentTimeMillis = System.currentTimeMillis()
        val elapsed = currentTimeMillis - lastUploadTime
        val speed =
            if (elapsed <= 0) zeroSpeedText else formatSpeed(txBytes, lastTxBytes, elapsed)
        lastUploadTime = currentTimeMillis
        lastTxBytes = txBytes
        return speed


    }

    private fun addSpeedView(){
        addView(speedText, LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        })
    }
    private fun formatSpeed(totalBytes: Long, lastBytes: Long, elapsedMillis: Long): String {
        // Example: 6000 bytes over 2000 ms gives 3000 B/s, which is 2.93 KB, shown cut to one decimal
        // as "2.9KB/S".
        val bytesPerSecond = ((totalBytes - lastBytes) * 1000) / elapsedMillis
        // Integer division drops rates below one unit: 1 byte over 2000 ms gives 1000 / 2000 = 0,
        // which shows as the zero text.
        return if (bytesPerSecond == 0L) {
            zeroSpeedText
        } else {
            // From 1024000 B/s up the value is shown in MB: 2000000 B/s is 1.91 MB, shown as
            // "1.9MB/S".
            return if (bytesPerSecond < 1024000) {
                // The tenths digit is found by truncation. For 3000 B/s, 3000 % 1024 = 952, times
                // 10 is 9520, and 9520 / 1024 is 9, which joins "2" to give "2.9".
                val mod = bytesPerSecond % 1024 * 10 / 1024
                (bytesPerSecond / 1024).toString() + "." + mod + unitKb
            } else {
                // The same tenths step is done against 1048576. For 2000000 B/s, the remainder is
                // 951424; times 10 and divided by 1048576 this gives 9.
                val mod2 = bytesPerSecond % 1048576 * 10 / 1048576
                ((bytesPerSecond / 1024) / 1024).toString() + "." + mod2 + unitMb
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerNetworkCallback() {
        // Both init and onAttachedToWindow call this method, and the null check keeps them from
        // registering a second callback.
        if (networkCallback == null) {
            networkCallback = NetworkChangeCallback(handler)
            (context.getSystemService(ConnectivityManager::class.java))
                .registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    networkCallback!!
                )
        }
    }


    /**
     * setLanguage runs first because unitKb and unitMb are lateinit and formatSpeed reads them.
     */
    private fun init(){
        val language = resources.configuration.locale.language
        setLanguage(language)
        addSpeedView()
        registerNetworkCallback()
    }

    /**
     * Chinese locales get short units with a leading space. zeroSpeedText follows the chosen unit,
     * for example "0.0KB/S" or "0.0 K/S".
     */
    private fun setLanguage(language: String) {
        if (language == Locale.CHINESE.language) {
            unitKb = " K/S"
            unitMb = " M/S"
        } else {
            unitKb = "KB/S"
            unitMb = "MB/S"
        }
        zeroSpeedText = "0.0$unitKb"
    }

    private fun updateDownloadSpeed() {
        val downloadSpeed = getDownloadSpeed()
        // LiveData.setValue must run on the main thread. That holds here because ticks arrive
        // through the main-looper handler.
        liveData.value = downloadSpeed;
    }



    /**
     * Resetting the baselines to the current totals makes the first reading measure traffic from
     * now rather than from boot. The scheduler's first tick runs with no delay, so that first
     * reading covers only the short time since this snapshot.
     */
    private fun startMonitoring() {
        lastRxBytes = TrafficStats.getTotalRxBytes()
        lastDownloadTime = System.currentTimeMillis()
        lastTxBytes = TrafficStats.getTotalTxBytes()
        lastUploadTime = System.currentTimeMillis()
        startScheduler()
        visibility = View.VISIBLE
    }

    private fun stopMonitoring() {
        stopScheduler()
        // GONE takes the item out of the status bar layout while no network is up.
        visibility = View.GONE
    }


    private fun onNetworkLost() {
        stopMonitoring()
    }

    private fun onNetworkAvailable() {
        startMonitoring()
    }

    private fun onSpeedTick() {
        updateDownloadSpeed()
    }

    private fun stopScheduler() {
        if (scheduler != null) {
            scheduler!!.shutdownNow()
            scheduler = null
        }
    }

    /**
     * Any running executor is shut down first, so a repeated available signal leaves one ticker
     * and not two.
     */
    private fun startScheduler() {
        if (scheduler != null) {
            scheduler!!.shutdownNow()
            scheduler = null
        }
        scheduler = Executors.newSingleThreadScheduledExecutor()
        if (scheduler != null) {
            // Each run waits 2 s after the last one ends, and the first run starts at once. The
            // task only posts a message, so the speed work stays on the main thread.
            scheduler!!.scheduleWithFixedDelay({
                sendTick()
            }, 0L, 2L, TimeUnit.SECONDS)
        }
    }

    private fun sendTick() {
        val message = Message()
        message.what = 3
        handler.sendMessage(message)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This registers the callback again after a detach has set it to null. observeForever is
        // not tied to a lifecycle, so the matching removeObserver in onDetachedFromWindow is what
        // stops the updates.
        registerNetworkCallback()
        liveData.observeForever(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.logDebug(tag,newConfig.locales[0].country)
        // The units and the zero text change here, but the text on screen keeps its old unit until
        // the next tick replaces it.
        setLanguage(newConfig.locales[0].language!!);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The network callback goes with the view, so a detached view starts no scheduler again.
        networkCallback?.let { context.getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }
        networkCallback = null
        stopScheduler()
        liveData.removeObserver(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val resolveSize = DrawableUtils.resolveSize(heightMeasureSpec, iconBaseSize)
        // When the resolved height differs from iconBaseSize, the text is sized to half of it, the
        // same 0.5 ratio used at construction.
        if (resolveSize != iconBaseSize) {
            speedText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resolveSize * 0.5f
            )
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }



    override fun onChanged(value: String) {
        speedText.text=value;
    }

    /**
     * Callbacks arrive off the main thread, so they are passed on through the handler. Only
     * transitions are reported: a start when the list goes from empty to one network, and a stop
     * when the last network is lost. Moving from one of two connected networks to the other
     * therefore does not stop monitoring.
     */
    private class NetworkChangeCallback internal constructor(private val handler: Handler) :
        ConnectivityManager.NetworkCallback() {
        private val activeNetworks = ArrayList<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            activeNetworks.add(network)
            // After the add, a size of 1 means this is the first active network, for example Wi-Fi
            // coming up with nothing else connected.
            if (activeNetworks.size < 2) {
                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            activeNetworks.remove(network)
            // A stop is sent once the list is empty; remove drops one matching entry.
            if (activeNetworks.size <= 0) {
                val message = Message()
                message.what = 2
                handler.sendMessage(message)
            }
        }
    }
}
