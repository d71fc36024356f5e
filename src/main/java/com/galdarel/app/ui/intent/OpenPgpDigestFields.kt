/*
 * Holds a hash algorithm name, hex digest, keygrip and untyped context pairs together.
 */
package com.galdarel.app.ui.intent

data class OpenPgpDigestFields(
    val hashAlgo: String,
    val digestHex: String,
    val keygrip: String,
    val processContext: List<Pair<*, *>>,
)
