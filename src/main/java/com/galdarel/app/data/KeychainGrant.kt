/*
 * Links a connection to an optional daemon key id, and counts as pushed whenever one is set.
 */
package com.galdarel.app.data

data class KeychainGrant(
    val connectionId: String,
    val daemonKeyId: String?,
) {
    val isPushed: Boolean get() = daemonKeyId != null
}
