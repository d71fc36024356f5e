/*
 * Encodes a short invite as two strings in a row, endpoint then secret, and allocationSize adds
 * their sizes; read undoes write by position, so changing the order in only one method would
 * quietly swap the two fields.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeShortInvite: FfiConverterRustBuffer<ShortInvite> {
    override fun allocationSize(value: ShortInvite) = (
        FfiConverterString.allocationSize(value.endpoint) +
        FfiConverterString.allocationSize(value.secret)
    )

    override fun read(buf: ByteBuffer): ShortInvite {
        return ShortInvite(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun write(value: ShortInvite, buf: ByteBuffer) {
        FfiConverterString.write(value.endpoint, buf)
        FfiConverterString.write(value.secret, buf)
    }
}
