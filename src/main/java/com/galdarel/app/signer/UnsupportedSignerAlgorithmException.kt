package com.galdarel.app.signer

/**
 * Thrown when the signer's key algorithm is not Ed25519.
 */
class UnsupportedSignerAlgorithmException(val algorithm: OpenPgpKeyAlgorithm) : Exception(
    "Unsupported signer algorithm: $algorithm (Signet requires Ed25519)",
)
