package com.galdarel.app.signer

/**
 * Thrown when a signing operation is cancelled before it completes.
 */
class SignerCancelledException(message: String) : Exception(message)
