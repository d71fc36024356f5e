package uniffi.signet_mobile_core

interface NtfyListener {
    /**
     * Suspending; returns once the item has been handled.
     */
    suspend fun onEvent(inboxItem: InboxItem)

    companion object
}
