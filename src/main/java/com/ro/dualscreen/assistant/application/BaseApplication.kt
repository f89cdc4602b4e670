/*
 * Stores the application instance in a static context at startup; reading it before onCreate runs
 * throws an uninitialized-property exception.
 */
package com.ro.dualscreen.assistant.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()

        context = this
    }
}
