package storage.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/**
 * By default each instance gets its own ReentrantLock.
 */
open class LockSynchronizer(protected val lock: Lock = ReentrantLock()) : SimpleLock {

    override fun unlock(): Unit = lock.unlock()

    override fun lock() {
        lock.lock()
    }
}
