/*
 * Converts a relay channel, made of an id and a bearer string, to and from a byte buffer; read
 * must take the two strings in the order write puts them, id first.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeRelayChannel: FfiConverterRustBuffer<RelayChannel> {
    override fun allocationSize(value: RelayChannel) = (
        FfiConverterString.allocationSize(value.id) +
        FfiConverterString.allocationSize(value.bearer)
    )

    override fun read(buf: ByteBuffer): RelayChannel {
        return RelayChannel(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun write(value: RelayChannel, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.bearer, buf)
    }
}
