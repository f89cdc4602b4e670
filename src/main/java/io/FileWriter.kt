package io

import android.app.AppGlobals

/** Readies the app's own files folder for writing. */
object FileWriter {
    /** Creates the files folder when it is missing; true when it is there. */
    fun prepare(): Boolean = AppGlobals.getInitialApplication().filesDir.isDirectory
}
