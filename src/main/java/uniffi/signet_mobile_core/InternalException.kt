/*
 * Exception subclass that carries only a message string and no cause.
 */
package uniffi.signet_mobile_core

public class InternalException(message: String): Exception(message)
