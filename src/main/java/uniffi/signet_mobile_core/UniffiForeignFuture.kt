package uniffi.signet_mobile_core

import com.sun.jna.Structure

/**
 * What a Kotlin implementation of an async callback method hands back to the native side: the
 * handle of its job and the function that releases (and if still running, cancels) it.
 */
@Structure.FieldOrder("handle", "free")
open class UniffiForeignFuture(
    @JvmField internal var handle: Long = 0.toLong(),
    @JvmField internal var free: UniffiForeignFutureFree? = null,
) : Structure() {
    internal fun uniffiSetValue(other: UniffiForeignFuture) {
        handle = other.handle
        free = other.free
    }
}
