/*
 * Maps MobileException to and from a tagged buffer layout whose 4-byte variant tag runs from 1 to
 * 11 in declaration order. read takes the tag and then one string for the single constructor
 * argument of every variant, while write emits only the tag, matching the fixed allocationSize of
 * 4. The tag numbers in read and write must stay paired; renumbering one side alone would decode
 * errors as the wrong variant.
 */
package uniffi.signet_mobile_core

import java.nio.ByteBuffer

public object FfiConverterTypeMobileError : FfiConverterRustBuffer<MobileException> {
    override fun read(buf: ByteBuffer): MobileException {

            

            // The tag is consumed before the message string, so the buffer must hold the int
            // first; for example a leading 3 followed by a string yields Protocol carrying that
            // string. Any tag outside 1 to 11 falls to the else branch and throws.
            return when(buf.getInt()) {
            1 -> MobileException.Network(
                FfiConverterString.read(buf),
                )
            2 -> MobileException.HttpStatus(
                FfiConverterString.read(buf),
                )
            3 -> MobileException.Protocol(
                FfiConverterString.read(buf),
                )
            4 -> MobileException.DeviceKeyMissing(
                FfiConverterString.read(buf),
                )
            5 -> MobileException.DeviceKeyDecode(
                FfiConverterString.read(buf),
                )
            6 -> MobileException.SignFailure(
                FfiConverterString.read(buf),
                )
            7 -> MobileException.DecodeFailure(
                FfiConverterString.read(buf),
                )
            8 -> MobileException.EnrollSecretInvalid(
                FfiConverterString.read(buf),
                )
            9 -> MobileException.DeviceRevoked(
                FfiConverterString.read(buf),
                )
            10 -> MobileException.AlreadyResolved(
                FfiConverterString.read(buf),
                )
            11 -> MobileException.Internal(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    /**
     * A constant 4 bytes, covering only the tag int, whatever the variant or its message.
     */
    override fun allocationSize(value: MobileException) = 4UL

    override fun write(value: MobileException, buf: ByteBuffer) {
        // Each branch ends in Unit so all branches share one type for the expression form below.
        when(value) {
            is MobileException.Network -> {
                buf.putInt(1)
                Unit
            }
            is MobileException.HttpStatus -> {
                buf.putInt(2)
                Unit
            }
            is MobileException.Protocol -> {
                buf.putInt(3)
                Unit
            }
            is MobileException.DeviceKeyMissing -> {
                buf.putInt(4)
                Unit
            }
            is MobileException.DeviceKeyDecode -> {
                buf.putInt(5)
                Unit
            }
            is MobileException.SignFailure -> {
                buf.putInt(6)
                Unit
            }
            is MobileException.DecodeFailure -> {
                buf.putInt(7)
                Unit
            }
            is MobileException.EnrollSecretInvalid -> {
                buf.putInt(8)
                Unit
            }
            is MobileException.DeviceRevoked -> {
                buf.putInt(9)
                Unit
            }
            is MobileException.AlreadyResolved -> {
                buf.putInt(10)
                Unit
            }
            is MobileException.Internal -> {
                buf.putInt(11)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
