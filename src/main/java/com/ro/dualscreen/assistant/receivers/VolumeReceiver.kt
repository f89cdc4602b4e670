/*
 * Reports music-stream volume and output-device changes to optional callbacks after register. Both
 * broadcast actions are filtered to the music stream. Each one reads the current music volume from
 * AudioManager rather than from the intent and passes it to volumeListener, and the devices action
 * also passes its devices extra to deviceListener. Callbacks can be set through register or the
 * setters, and unregister logs instead of throwing when the receiver is not registered.
 */
package com.ro.dualscreen.assistant.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.ro.dualscreen.assistant.utils.Logger

class VolumeReceiver : BroadcastReceiver() {

    /**
     * Unset until register or setVolumeListener supplies one; while null, volume changes are read
     * and logged but not delivered.
     */
    private var volumeListener: ((volume: Int) -> Unit)? = null
    private var deviceListener: ((devices: Int) -> Unit)? = null

    /**
     * Null arguments keep any callback set earlier, while the setters below can also clear one by
     * passing null.
     */
    fun register(context: Context, volumeListener: ((volume: Int) -> Unit)? = null, deviceListener: ((devices: Int) -> Unit)? = null) {
        val filter = IntentFilter().apply {
            addAction("android.media.VOLUME_CHANGED_ACTION")
            addAction("android.media.STREAM_DEVICES_CHANGED_ACTION")
        }
        context.registerReceiver(this, filter)
        volumeListener?.let {
            this.volumeListener = it
        }
        deviceListener?.let {
            this.deviceListener = it
        }
    }

    fun setDeviceListener(listener: ((devices: Int) -> Unit)?) {
        this.deviceListener = listener
    }

    fun setVolumeListener(listener: ((volume: Int) -> Unit)?) {
        this.volumeListener = listener
    }


    fun unregister(context: Context) {
        // Catching here means a repeated or unmatched unregister only writes a log line.
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            Logger.logInfo(VolumeReceiver::class.simpleName, "e = ${e.message}")
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
            // 流类型
            val streamType = intent!!.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
            // Broadcasts for other streams, or without a stream type extra (read as -1), are
            // ignored.
            if (streamType == AudioManager.STREAM_MUSIC) {
                val audioManager: AudioManager = context?.getSystemService(AudioManager::class.java) as AudioManager
                // 当前流音量
                val volume1 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                Logger.logDebug(VolumeReceiver::class.simpleName, "onReceive() -> streamType 1 = $streamType, volume1 = $volume1")

                this.volumeListener?.invoke(volume1)
            }

        } else if (intent?.action == "android.media.STREAM_DEVICES_CHANGED_ACTION") {

            // 流类型
            val streamType = intent!!.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
            if (streamType == AudioManager.STREAM_MUSIC) {
                val audioManager: AudioManager = context?.getSystemService(AudioManager::class.java) as AudioManager
                // 当前流音量
                val volume1 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                Logger.logDebug(VolumeReceiver::class.simpleName, "onReceive() -> streamType 2 = $streamType, volume1 = $volume1")

                // A device change also reports the volume, before the device callback runs.
                this.volumeListener?.invoke(volume1)

                val currentDevice = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_DEVICES", -1)
                val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                Logger.logDebug(VolumeReceiver::class.simpleName, "${currentDevice}, $streamType")

                // Passes the devices extra, or -1 when the broadcast lacks it.
                deviceListener?.invoke(
                    intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_DEVICES", -1)
                )
            }
        }
    }
}
