/*
 * Forwards to Throwable.addSuppressed, which throws IllegalArgumentException when both arguments
 * are the same object.
 */
package suppression

object SuppressionStrategy {
    fun addSuppressed(cause: Throwable, exception: Throwable) = cause.addSuppressed(exception)
}
