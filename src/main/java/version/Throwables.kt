/*
 * Compiles to a Java class named ExceptionUtils, where the extension becomes a static
 * addSuppressed(receiver, exception).
 */
@file:JvmName("ExceptionUtils")

package version

import suppression.SuppressionStrategy

fun Throwable.addSuppressed(exception: Throwable) {
    // A throwable cannot suppress itself, so that case is ignored.
    if (this !== exception) {
        SuppressionStrategy.addSuppressed(this, exception)
    }
}
