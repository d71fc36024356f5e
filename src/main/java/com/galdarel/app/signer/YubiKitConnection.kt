/*
 * Turns YubiKit's callback connection request into a suspend call: the operation runs blocking on
 * the callback thread, and its result or exception resumes the caller unless it has already ended.
 */
package com.galdarel.app.signer

import com.yubico.yubikit.core.YubiKeyDevice
import com.yubico.yubikit.core.smartcard.SmartCardConnection
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun <T> useYubiKitConnection(
    device: YubiKeyDevice,
    operation: suspend (SmartCardConnection) -> T
): T = suspendCancellableCoroutine { continuation ->
    device.requestConnection(SmartCardConnection::class.java) { result ->
        if (!continuation.isActive) return@requestConnection
        val parent = continuation.context[Job]
        // Child of the caller's job, so caller cancellation reaches the operation, but an
        // operation failure does not cancel the caller.
        val supervisor = SupervisorJob(parent)
        try {
            // Run the operation on the callback thread, without the caller's
            // dispatcher and with a child job of the caller's job.
            val value = runBlocking(
                continuation.context.minusKey(ContinuationInterceptor).minusKey(Job) + supervisor
            ) { operation(result.value) }
            if (continuation.isActive) continuation.resume(value)
        } catch (error: Exception) {
            if (continuation.isActive) continuation.resumeWithException(error)
        } finally {
            // Cancels the supervisor on every path so it does not stay attached to the caller's
            // job.
            supervisor.cancel()
        }
    }
}
