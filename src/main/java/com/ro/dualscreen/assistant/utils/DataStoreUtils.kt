/*
 * Gives typed read and write access to a Preferences DataStore reached through the application
 * context, choosing the preference key type from the runtime type of the default or value passed
 * in. The get operator and saveSync block the calling thread with runBlocking, while save suspends
 * instead. Every save path ends in one private suspend writer per type, and each blocking writer
 * wraps that same writer. Only Long, String, Int, Boolean and Float are handled, and any other
 * type throws IllegalArgumentException.
 */
package com.ro.dualscreen.assistant.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.elrotec.dualscreen.assistant.application.ThisApplication
import com.ro.dualscreen.assistant.extension.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

// קריאה וכתיבה ל-DataStore, בגרסה סינכרונית באמצעות runBlocking ובגרסת suspend
@SuppressLint("StaticFieldLeak")
object DataStoreUtils {
    /**
     * Resolved once, when the object is first accessed, so ThisApplication.accessor must already
     * be able to supply the context by then.
     */
    private val appContext: Context = ThisApplication.accessor.getAppContext()
    val context: Context
        get() = appContext

    /**
     * The default's type picks the key type, so read a key with the same type it was saved with:
     * for a Long saved under "ts", pass 0L, not 0, because 0 would route to readIntData and look
     * up intPreferencesKey("ts").
     */
    operator fun <U> get(key: String, defaultValue: U): U {
        return when (defaultValue) {
            is Long -> readLongData(key, defaultValue) as U
            is String -> readStringData(key, defaultValue) as U
            is Int -> readIntData(key, defaultValue) as U
            is Boolean -> readBooleanData(key, defaultValue) as U
            is Float -> readFloatData(key, defaultValue) as U
            else -> throw IllegalArgumentException("This type can be saved into DataStore")
        }
    }

    /**
     * Suspends until the DataStore edit has finished, so the caller's coroutine resumes only after
     * the new value is in place.
     */
    suspend fun <U> save(key: String, value: U) {
        when (value) {
            is Long -> saveLongData(key, value)
            is String -> saveStringData(key, value)
            is Int -> saveIntData(key, value)
            is Boolean -> saveBooleanData(key, value)
            is Float -> saveFloatData(key, value)
            else -> throw IllegalArgumentException("This type can be saved into DataStore")
        }
    }

    /**
     * Same dispatch as save, but it blocks the calling thread until the write finishes, so a call
     * from the main thread stalls it during disk I/O.
     */
    fun <U> saveSync(key: String, value: U) {
        when (value) {
            is Long -> saveSyncLongData(key, value)
            is String -> saveSyncStringData(key, value)
            is Int -> saveSyncIntData(key, value)
            is Boolean -> saveSyncBooleanData(key, value)
            is Float -> saveSyncFloatData(key, value)
            else -> throw IllegalArgumentException("This type can be saved into DataStore")
        }
    }

    private fun readBooleanData(key: String, defaultValue: Boolean): Boolean {
        return runBlocking {
            // first() takes the current snapshot of the data flow and stops collecting; an absent
            // key yields null, which falls back to the caller's default.
            appContext.dataStore.data.first()[booleanPreferencesKey(key)]
                ?: defaultValue
        }
    }

    private fun readFloatData(key: String, defaultValue: Float): Float {
        return runBlocking { appContext.dataStore.data.first()[floatPreferencesKey(key)] ?: defaultValue }
    }

    private fun readIntData(key: String, defaultValue: Int): Int {
        return runBlocking { appContext.dataStore.data.first()[intPreferencesKey(key)] ?: defaultValue }
    }

    private fun readLongData(key: String, defaultValue: Long): Long {
        return runBlocking { appContext.dataStore.data.first()[longPreferencesKey(key)] ?: defaultValue }
    }

    private fun readStringData(key: String, defaultValue: String): String {
        return runBlocking { appContext.dataStore.data.first()[stringPreferencesKey(key)] ?: defaultValue }
    }

    private suspend fun saveBooleanData(key: String, value: Boolean) {
        // edit runs the block as a single read-modify-write transaction on the stored preferences.
        appContext.dataStore.edit { it[booleanPreferencesKey(key)] = value }
    }

    private suspend fun saveFloatData(key: String, value: Float) {
        appContext.dataStore.edit { it[floatPreferencesKey(key)] = value }
    }

    private suspend fun saveIntData(key: String, value: Int) {
        appContext.dataStore.edit { it[intPreferencesKey(key)] = value }
    }

    private suspend fun saveLongData(key: String, value: Long) {
        appContext.dataStore.edit { it[longPreferencesKey(key)] = value }
    }

    private suspend fun saveStringData(key: String, value: String) {
        appContext.dataStore.edit { it[stringPreferencesKey(key)] = value }
    }

    /**
     * Reuses the suspend writer inside runBlocking, so the blocking and suspend paths store values
     * in the same way.
     */
    private fun saveSyncBooleanData(key: String, value: Boolean): Unit =
        runBlocking { saveBooleanData(key, value) }

    private fun saveSyncFloatData(key: String, value: Float): Unit =
        runBlocking { saveFloatData(key, value) }

    private fun saveSyncIntData(key: String, value: Int): Unit =
        runBlocking { saveIntData(key, value) }

    private fun saveSyncLongData(key: String, value: Long): Unit =
        runBlocking { saveLongData(key, value) }

    private fun saveSyncStringData(key: String, value: String): Unit =
        runBlocking { saveStringData(key, value) }
}
