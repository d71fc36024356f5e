/*
 * Wraps the single binding-message byte array of SshSessionBindingEvidence, so its encoding, size
 * and decoding are exactly those of FfiConverterByteArray.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeSshSessionBindingEvidence : FfiConverterRustBuffer<SshSessionBindingEvidence> {
    override fun read(buf: ByteBuffer): SshSessionBindingEvidence =
        SshSessionBindingEvidence(
            bindingMessage = FfiConverterByteArray.read(buf),
        )

    override fun allocationSize(value: SshSessionBindingEvidence) =
        FfiConverterByteArray.allocationSize(value.bindingMessage)

    /**
     * No extra framing is added around the array.
     */
    override fun write(value: SshSessionBindingEvidence, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.bindingMessage, buf)
    }
}
