/*
 * Holds an 8-bit result and its call status in one JNA structure laid out in FieldOrder order,
 * with defaults 0 and a fresh status.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Structure

/**
 * The result an async callback method passes to its completion callback.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructU8(
    @JvmField internal var returnValue: Byte = 0.toByte(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * returnValue is a signed Byte, so an unsigned 200 reads back as -56, and toUByte() restores
     * it. The subclass is passed by value.
     */
    class UniffiByValue(
        returnValue: Byte = 0.toByte(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructU8(returnValue, callStatus), Structure.ByValue
}
