/*
 * Keeps the signed-in session in a state flow seeded from the store at construction, and every
 * change (refresh, sign-in, sign-out) writes the store before updating the flow so the two stay in
 * step. accessToken serves the cached token until it is within a minute of expiry, then refreshes
 * it. startSignIn supplies the device code that finishSignIn then polls with until the session is
 * authorised, fails, or the code's lifetime runs out.
 */
package com.galdarel.app.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in Invent account.
 *
 * Holds the session in memory so observers update instantly, persists it
 * through the session store, and hands callers a live access token —
 * silently refreshing it when it is close to expiry.
 */
class InventAccount(
    private val store: InventSessionStore,
    private val client: InventAuthClient = InventAuthClient(),
    private val now: () -> Long = { System.currentTimeMillis() / 1000 },
) {
    private val _session = MutableStateFlow(store.load())
    val session: StateFlow<InventSession?> = _session.asStateFlow()

    /** A valid access token, refreshed first when near expiry. Null = not signed in. */
    suspend fun accessToken(): String? {
        val current = _session.value ?: return null
        // Example: with expiresAt 1000 and now 950 the gap is 50, which is not above 60, so it
        // refreshes; at now 939 the gap is 61 and the old token is returned.
        if (current.expiresAt - now() > EXPIRY_GRACE_SECONDS) return current.accessToken
        // A failed refresh returns null like a signed-out state, but leaves the stored session
        // untouched.
        val refreshed = runCatching { client.refresh(current) }.getOrNull() ?: return null
        store.save(refreshed)
        _session.value = refreshed
        return refreshed.accessToken
    }

    /** Request a device code from the auth client. */
    suspend fun startSignIn(): DeviceCode = client.startDeviceFlow()

    /** Poll until the device is authorised (persisting the session) or fails/expires. */
    suspend fun finishSignIn(code: DeviceCode): Result<InventSession> {
        var interval = code.intervalSeconds
        // The deadline is fixed once from the code's lifetime, so SlowDown stretching the interval
        // never extends it.
        val deadline = now() + code.expiresInSeconds
        while (now() < deadline) {
            // The wait comes before each poll, so the first poll happens one interval after the
            // call.
            delay(interval * 1_000L)
            // A transient network blip mid-poll is just another "not yet" —
            // the deadline still bounds us, so we never spin forever.
            when (val result = runCatching { client.poll(code) }.getOrDefault(PollResult.Pending)) {
                PollResult.Pending -> Unit
                // Each SlowDown adds five seconds for the rest of polling, so an interval of 5
                // becomes 10, then 15.
                PollResult.SlowDown -> interval += 5
                is PollResult.Done -> {
                    store.save(result.session)
                    _session.value = result.session
                    return Result.success(result.session)
                }
                is PollResult.Failed -> return Result.failure(IllegalStateException(result.message))
            }
        }
        return Result.failure(IllegalStateException("The sign-in code expired. Try again."))
    }

    /** Drop the token on this device. */
    fun signOut() {
        // Storage is cleared first, so a later load returns no session.
        store.clear()
        _session.value = null
    }

    private companion object {
        /** Refresh tokens this long before they actually expire. */
        const val EXPIRY_GRACE_SECONDS = 60L
    }
}
