/*
 * Converts VerifiedOffer to and from a ByteBuffer as five consecutive strings: the Ed25519 and
 * X25519 daemon key strings, the connection name, the ntfy server and the ntfy topic. read and
 * write must visit the fields in this single order, and allocationSize adds the five string sizes.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeVerifiedOffer : FfiConverterRustBuffer<VerifiedOffer> {
    override fun read(buf: ByteBuffer): VerifiedOffer =
        VerifiedOffer(
            daemonEd25519PubkeyB64 = FfiConverterString.read(buf),
            daemonX25519PubkeyB64 = FfiConverterString.read(buf),
            connectionName = FfiConverterString.read(buf),
            ntfyServer = FfiConverterString.read(buf),
            ntfyTopic = FfiConverterString.read(buf),
        )

    override fun allocationSize(value: VerifiedOffer) =
        FfiConverterString.allocationSize(value.daemonEd25519PubkeyB64) +
            FfiConverterString.allocationSize(value.daemonX25519PubkeyB64) +
            FfiConverterString.allocationSize(value.connectionName) +
            FfiConverterString.allocationSize(value.ntfyServer) +
            FfiConverterString.allocationSize(value.ntfyTopic)

    /**
     * All five fields are strings, so swapping two of them here, such as the two key fields, would
     * not fail on decode. It would silently exchange their values.
     */
    override fun write(value: VerifiedOffer, buf: ByteBuffer) {
        FfiConverterString.write(value.daemonEd25519PubkeyB64, buf)
        FfiConverterString.write(value.daemonX25519PubkeyB64, buf)
        FfiConverterString.write(value.connectionName, buf)
        FfiConverterString.write(value.ntfyServer, buf)
        FfiConverterString.write(value.ntfyTopic, buf)
    }
}
