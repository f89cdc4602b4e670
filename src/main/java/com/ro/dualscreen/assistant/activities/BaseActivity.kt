/*
 * Base activity that closes itself with a toast when no external display is found, listens to
 * display changes for its lifetime, and reapplies decor view styling on every resume. The display
 * check runs asynchronously, so onCreate registers the display listener before the result is
 * known, and subclasses can override registration and unregistration as a pair.
 */
package com.ro.dualscreen.assistant.activities

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ro.dualscreen.assistant.utils.DrawableUtils
import com.ro.dualscreen.assistant.utils.ScreenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Does the display lookup on the IO dispatcher and returns true when ScreenUtil finds an
     * external display.
     */
    private suspend fun checkExternalScreen(context: Context): Boolean = withContext(Dispatchers.IO) {
        return@withContext ScreenUtil.findExternalDisplay(context) != null
    }

    open fun registerDisplayListener() {
        val displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(ScreenUtil.getDisplayListener(), null)
    }

    open fun unregisterDisplayListener() {
        val displayManager = getSystemService(DISPLAY_SERVICE) as DisplayManager
        displayManager.unregisterDisplayListener(ScreenUtil.getDisplayListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch(Dispatchers.Main) {
            val isExternalScreen = checkExternalScreen(this@BaseActivity)
            if (!isExternalScreen) {
                Toast.makeText(this@BaseActivity, "No external screen was detected", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        // Registered even if the check later finishes the activity; onDestroy unregisters it.
        registerDisplayListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterDisplayListener()
    }
    override fun onResume() {
        super.onResume()
        DrawableUtils.updateDecorView(window.decorView)
    }
}
