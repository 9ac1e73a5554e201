/*
 * Throws the given exception only after a real suspension. The caller is suspended, and
 * Dispatchers.Default later resumes it with the exception through its intercepted continuation.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

suspend fun suspendAndThrow(exception: Exception): Unit = suspendCoroutineUninterceptedOrReturn { continuation ->
    Dispatchers.Default.dispatch(continuation.context) { continuation.intercepted().resumeWithException(exception) }
    COROUTINE_SUSPENDED
}
