/*
 * Groups four read-only strings into one value, with value-based equality and copy() from the data
 * class.
 */
package com.galdarel.app.ui.keychain

data class OpenPgpExportResult(
    val armoredPublicKey: String,
    val fingerprint: String,
    val keygrip: String,
    val uid: String,
)
