/*
 * Holds a Long result and its call status in one JNA structure laid out in FieldOrder order. The
 * defaults are 0 and a fresh status.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Structure

/**
 * The result an async callback method passes to its completion callback.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructI64(
    @JvmField internal var returnValue: Long = 0.toLong(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * This subclass adds Structure.ByValue, so JNA passes it by value rather than by pointer. Both
     * arguments go to the parent unchanged.
     */
    class UniffiByValue(
        returnValue: Long = 0.toLong(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructI64(returnValue, callStatus), Structure.ByValue
}
