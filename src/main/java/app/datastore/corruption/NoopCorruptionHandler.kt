/*
 * Rethrows each DataStore CorruptionException unchanged, so corrupt data fails the read rather
 * than being replaced.
 */
package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * 数据损坏时不做处理，直接抛出异常
 */
class NoopCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(ex: CorruptionException): T {
        throw ex
    }
}
