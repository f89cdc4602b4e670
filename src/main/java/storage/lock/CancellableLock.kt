package storage.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock (
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (InterruptedException) -> Unit
) : LockSynchronizer(lock) {

    constructor(checkCancelled: Runnable, interruptedExceptionHandler: (InterruptedException) -> Unit) :
        this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    // Waits in short slices so that cancellation is checked while the lock is busy
    override fun lock(): Unit {
        try {
            // Each failed 50 ms attempt runs checkCancelled, so the wait ends only when the lock
            // is acquired, checkCancelled throws, or the thread is interrupted.
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            // After an interrupt the lock is not held, yet lock() returns normally unless the
            // handler throws.
            interruptedExceptionHandler(e)
        }
    }

}
