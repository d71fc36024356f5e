package uniffi.signet_mobile_core

import com.sun.jna.Structure

// Native vtable handed to Rust for the NtfyListener callback interface
@Structure.FieldOrder("onEvent", "uniffiFree")
open class UniffiVTableCallbackInterfaceNtfyListener(
    @JvmField var `onEvent`: UniffiCallbackInterfaceNtfyListenerMethod0? = null,
    @JvmField var `uniffiFree`: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    /**
     * ByValue variant lets JNA pass this vtable inline instead of by pointer.
     */
    class UniffiByValue(
        `onEvent`: UniffiCallbackInterfaceNtfyListenerMethod0? = null,
        `uniffiFree`: UniffiCallbackInterfaceFree? = null,
    ) : UniffiVTableCallbackInterfaceNtfyListener(`onEvent`, `uniffiFree`), Structure.ByValue

    // Copies the function pointers from another vtable
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceNtfyListener) {
        // Only the Java fields change here; JNA writes them natively on write() or a native call.
        `onEvent` = other.`onEvent`
        `uniffiFree` = other.`uniffiFree`
    }
}
