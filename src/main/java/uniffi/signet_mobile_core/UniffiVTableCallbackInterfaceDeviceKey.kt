/*
 * Lays out the DeviceKey callback table handed to native code: two method callbacks and a free
 * callback, in FieldOrder sequence. uniffiSetValue copies all three fields from another table, and
 * UniffiByValue is the variant passed by value.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Structure

@Structure.FieldOrder("publicKeyBytes", "sign", "uniffiFree")
open class UniffiVTableCallbackInterfaceDeviceKey(
    @JvmField internal var publicKeyBytes: UniffiCallbackInterfaceDeviceKeyMethod0? = null,
    @JvmField internal var sign: UniffiCallbackInterfaceDeviceKeyMethod1? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceDeviceKey) {
        publicKeyBytes = other.publicKeyBytes
        sign = other.sign
        uniffiFree = other.uniffiFree
    }

    class UniffiByValue(
        publicKeyBytes: UniffiCallbackInterfaceDeviceKeyMethod0? = null,
        sign: UniffiCallbackInterfaceDeviceKeyMethod1? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceDeviceKey(publicKeyBytes,sign,uniffiFree,), Structure.ByValue
}
