/*
 * A single process-wide instance that holds the application context. Reading context before init
 * throws UninitializedPropertyAccessException, and a later init replaces the stored context.
 */
package core

import android.content.Context

/**
 * Holds the application context for app-wide parts that start with the application.
 */
class AppController private constructor() {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = AppController()

        @JvmStatic
        fun getInstance(): AppController = instance
    }
}
