/*
 * Models reflector pull outcomes: envelope bytes, empty, quota exceeded, or an error message.
 */
package com.galdarel.app.data

sealed class ReflectorPullResult {
    class Envelope(val bytes: ByteArray) : ReflectorPullResult()
    object Empty  : ReflectorPullResult()
    object QuotaExceeded : ReflectorPullResult()
    data class Error(val message: String) : ReflectorPullResult()
}
