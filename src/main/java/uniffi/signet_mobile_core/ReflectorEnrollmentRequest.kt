package uniffi.signet_mobile_core

/**
 * Every input needed to enroll a device through a Reflector, in one
 * record: the connection details plus the locally generated
 * device/approval keys.
 */
data class ReflectorEnrollmentRequest (
    var `reflectorUrl`: kotlin.String, 
    var `enrollmentSecret`: kotlin.String, 
    var `selector`: kotlin.String, 
    var `deviceEd25519PubkeyB64`: kotlin.String, 
    var `deviceX25519PubkeyB64`: kotlin.String, 
    var `tagB64`: kotlin.String, 
    var `deviceName`: kotlin.String, 
    var `approvalP256PubkeyB64`: kotlin.String, 
    var `daemonEd25519Pubkey`: kotlin.ByteArray, 
    var `daemonX25519Pubkey`: kotlin.ByteArray, 
    var `deviceX25519Secret`: kotlin.ByteArray, 
    var `timeoutSecs`: kotlin.ULong
) {
    /**
     * Allows extensions on the Companion. Data-class equality compares the ByteArray key fields by
     * reference, so copies holding equal keys are unequal.
     */
    companion object
}
