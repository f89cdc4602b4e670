package coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.a_2
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.c_2
import kotlin.coroutines.jvm.internal.f_2
import kotlinx.coroutines.J_2
import kotlinx.coroutines.internal.C_2
import kotlinx.coroutines.internal.F_2
import kotlinx.coroutines.internal.ThreadContextKt
import kotlinx.coroutines.p0_2
import kotlinx.coroutines.y_2

/**
 * Runs block on the caller's thread without dispatching, with completion's thread context
 * installed. A result or a throw from block is delivered to completion here.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> startUndispatched(
    block: (R, Continuation<T>) -> Any?,
    receiver: R,
    completion: Continuation<T>
) {
    val continuation = f_2.a(completion)
    val result = try {
        val context = completion.context
        val oldValue = ThreadContextKt.c(context, null)
        try {
            if (block is BaseContinuationImpl) {
                block(receiver, continuation)
            } else {
                a_2.d(block, receiver, continuation)
            }
        } finally {
            // Restored in finally so the previous thread context comes back even when block
            // throws.
            ThreadContextKt.a(context, oldValue)
        }
    } catch (ex: Throwable) {
        // A throw from block is delivered to the continuation rather than to the caller.
        continuation.resumeWith(Result.failure(ex))
        return
    }
    // When block returns the a_2.e() value, the continuation is not resumed here.
    if (result != a_2.e()) {
        continuation.resumeWith(Result.success(result as T))
    }
}

internal fun <T, R> C_2<T>.undispatchedResult(
    receiver: R,
    block: (R, Continuation<T>) -> Any?
): Any? {
    val coroutine = this
    val state = try {
        if (block is BaseContinuationImpl) {
            block(receiver, coroutine)
        } else {
            a_2.d(block, receiver, coroutine)
        }
    } catch (ex: Throwable) {
        y_2(ex)
    }
    // The a_2.e() value passes through unchanged. Any other state goes through g0 first.
    val result = if (state == a_2.e()) a_2.e() else {
        val endResult = g0(state)
        when {
            endResult === p0_2.b -> a_2.e()
            else -> {
                if (endResult is y_2) {
                    val cause = endResult.a
                    val delegate = coroutine.h
                    // completed exceptionally: rethrow the cause
                    throw if (J_2.d() && delegate is c_2) {
                        F_2.a(cause, delegate)
                    } else cause
                } else {
                    p0_2.h(endResult)
                }
            }
        }
    }
    return result
}
