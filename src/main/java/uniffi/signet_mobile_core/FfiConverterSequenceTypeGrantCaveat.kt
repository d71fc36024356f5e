/*
 * Serializes a list of GrantCaveat as a 4-byte element count followed by each caveat's encoding,
 * delegating per-item work to FfiConverterTypeGrantCaveat, so allocationSize, write and read must
 * all agree on this layout.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeGrantCaveat : FfiConverterRustBuffer<List<GrantCaveat>> {
    override fun allocationSize(value: List<GrantCaveat>): ULong {
        val sizeForLength = 4UL
        // For example, two caveats each needing 20 bytes give 4 + 40 = 44 bytes.
        val sizeForItems = value.map { FfiConverterTypeGrantCaveat.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun read(buf: ByteBuffer): List<GrantCaveat> {
        val len = buf.getInt()
        return List<GrantCaveat>(len) {
            FfiConverterTypeGrantCaveat.read(buf)
        }
    }

    override fun write(value: List<GrantCaveat>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGrantCaveat.write(it, buf)
        }
    }
}
