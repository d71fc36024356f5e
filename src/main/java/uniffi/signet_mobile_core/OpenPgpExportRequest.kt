package uniffi.signet_mobile_core

/**
 * The digest the key must sign to certify its OpenPGP export, with the key's keygrip and
 * fingerprint.
 */
data class OpenPgpExportRequest(
    var digest: ByteArray,
    var keygrip: String,
    var fingerprint: String,
) {
    companion object
}
