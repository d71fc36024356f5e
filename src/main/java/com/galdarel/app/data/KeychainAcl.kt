/*
 * Result of a keychain access check: a key granted, a key not granted, or no match.
 */
package com.galdarel.app.data

sealed class KeychainAcl {
    data class Granted(val key: KeychainKey) : KeychainAcl()
    data class NotGranted(val key: KeychainKey) : KeychainAcl()
    object NoKeychainMatch : KeychainAcl()
}
