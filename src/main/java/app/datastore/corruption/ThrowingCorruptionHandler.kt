/*
 * Makes DataStore corruption fatal: handleCorruption returns no replacement value and rethrows the
 * exception it received.
 */
package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * 数据损坏时直接抛出异常
 */
class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }
}
