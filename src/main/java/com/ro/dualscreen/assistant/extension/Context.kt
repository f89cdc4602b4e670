/*
 * Gives each Context a preferences DataStore named after the package plus "_preferences", and on
 * first use migrates the SharedPreferences file of that name into it. ThisApplication.context must
 * be set before first access.
 */
package com.ro.dualscreen.assistant.extension

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.elrotec.dualscreen.assistant.application.ThisApplication

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = ThisApplication.context.packageName + "_preferences",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, ThisApplication.context.packageName + "_preferences"))
    }
)
