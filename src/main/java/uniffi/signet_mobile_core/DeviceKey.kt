package uniffi.signet_mobile_core

interface DeviceKey {
    fun publicKeyBytes(): ByteArray

    /**
     * Suspending call that returns the signature over message.
     */
    suspend fun sign(message: ByteArray): ByteArray

    companion object
}
