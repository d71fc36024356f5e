package uniffi.signet_mobile_core

import com.sun.jna.Structure

// Native vtable handed to Rust for the InboxListener callback interface
@Structure.FieldOrder("onChanged", "uniffiFree")
open class UniffiVTableCallbackInterfaceInboxListener(
    @JvmField var `onChanged`: UniffiCallbackInterfaceInboxListenerMethod0? = null,
    @JvmField var `uniffiFree`: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    /**
     * ByValue variant lets JNA pass this vtable inline instead of by pointer.
     */
    class UniffiByValue(
        `onChanged`: UniffiCallbackInterfaceInboxListenerMethod0? = null,
        `uniffiFree`: UniffiCallbackInterfaceFree? = null,
    ) : UniffiVTableCallbackInterfaceInboxListener(`onChanged`, `uniffiFree`), Structure.ByValue

    // Copies the function pointers from another vtable
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceInboxListener) {
        // Sets Java fields only; JNA syncs them to native memory on write() or a native call.
        `onChanged` = other.`onChanged`
        `uniffiFree` = other.`uniffiFree`
    }
}
