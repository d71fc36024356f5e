package com.galdarel.app.signer

/**
 * The UI surface signer operations drive: [onEvent] reports progress, [requestPin] asks the user
 * for a PIN.
 */
interface SignerUi {
    /**
     * Report a progress event; this is a suspending call, so callers must run in a coroutine.
     */
    suspend fun onEvent(event: SignerEvent)

    /** @param retries the remaining retry count, or null for a first prompt. */
    suspend fun requestPin(retries: Int?): CharArray
}
