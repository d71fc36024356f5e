/*
 * Holds a RustBuffer result and its call status in one JNA structure laid out in FieldOrder order.
 * Both fields default to freshly built ByValue instances.
 */
package uniffi.signet_mobile_core

import com.sun.jna.Structure

/**
 * The result an async callback method passes to its completion callback.
 */
@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructRustBuffer(
    @JvmField internal var returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * This subclass adds Structure.ByValue, so JNA passes it by value rather than by pointer. The
     * nested RustBuffer is embedded inline and not referenced by pointer.
     */
    class UniffiByValue(
        returnValue: RustBuffer.ByValue = RustBuffer.ByValue(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureStructRustBuffer(returnValue, callStatus), Structure.ByValue
}
