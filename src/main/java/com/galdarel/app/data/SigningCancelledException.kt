package com.galdarel.app.data

/** Thrown when a signing operation is cancelled. */
class SigningCancelledException(message: String) : Exception(message)
