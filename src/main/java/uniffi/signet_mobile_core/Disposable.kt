package uniffi.signet_mobile_core

/**
 * An object holding a native pointer that destroy() releases.
 */
interface Disposable {
    fun destroy()
}
