/*
 * Runs an external command and blocks until it exits.
 */
package app.util

import java.io.IOException

object ShellExecutor {

    /**
     * Runs a command line, split on whitespace as Runtime.exec splits it (no shell), and waits
     * for it to end, so a caller can read the node it has just changed.
     */
    fun execute(cmd: String) {
        try {
            Runtime.getRuntime().exec(cmd).waitFor()
        } catch (e: IOException) {
            // A command that cannot be started only prints its stack trace, and execute returns
            // normally.
            e.printStackTrace()
        }
    }
}
