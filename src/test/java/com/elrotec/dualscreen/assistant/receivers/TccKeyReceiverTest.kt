/*
 * Checks that key broadcasts sent through the application reach the static listener set on
 * TccKeyReceiver in send order, each mapped from its down and long-press extras, while an
 * unrelated action is dropped. The receiver is registered before the listener is set, and tearDown
 * clears the listener so no later test inherits it.
 */
package com.elrotec.dualscreen.assistant.receivers

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TccKeyReceiverTest {

    private val calls = mutableListOf<String>()
    private val listener = object : TccKeyReceiver.KeyListener {
        override fun onKeyUp() { calls += "up" }
        override fun onShortPress() { calls += "short" }
        override fun onLongPress() { calls += "long" }
    }

    @After
    fun tearDown() = TccKeyReceiver.setListener(null)

    private fun key(down: Boolean, longPress: Boolean) = Intent("action.tcc.button.key.event")
        .putExtra("key_action_down", down).putExtra("key_isLongPress", longPress)

    @Test
    fun deviceKeyBroadcastReachesListener() {
        val app = RuntimeEnvironment.getApplication()
        TccKeyReceiver.register(app)
        TccKeyReceiver.setListener(listener)
        app.sendBroadcast(key(down = true, longPress = false))
        app.sendBroadcast(key(down = true, longPress = true))
        app.sendBroadcast(key(down = false, longPress = false))
        app.sendBroadcast(Intent("other.action"))
        // Broadcasts are queued on the main looper, so calls stays empty until it idles.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("short", "long", "up"), calls)
        TccKeyReceiver.unregister(app)
    }
}
