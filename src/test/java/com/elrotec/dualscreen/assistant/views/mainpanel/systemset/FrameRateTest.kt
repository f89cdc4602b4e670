package com.elrotec.dualscreen.assistant.views.mainpanel.systemset

import android.os.Looper
import app.monitor.FpsMonitor
import com.ro.dualscreen.assistant.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * SurfaceFlinger is a host: stubs/service answers its frame counter (stubs/ first on PATH).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class FrameRateTest {

    @Test
    fun fpsFromTwoCounterSamples() {
        val reported = mutableListOf<Float>()
        val monitor = FpsMonitor(1500, object : FpsMonitor.FpsCallback {
            override fun onFps(fps: Float) { reported += fps }
        })
        val start = System.nanoTime()
        monitor.sample()
        Thread.sleep(1000)
        // the app's clock moves as far as the real one did between the two samples
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start))
        monitor.sample()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, reported.size)
        assertEquals(60f, reported[0], 5f)
    }
}
