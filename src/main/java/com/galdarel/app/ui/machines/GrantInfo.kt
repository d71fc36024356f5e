/*
 * Holds one grant's values; maxUses is nullable while uses is always present.
 */
package com.galdarel.app.ui.machines

internal data class GrantInfo(
    val digest: String,
    val summary: String,
    val expiresAt: Long,
    val uses: Long,
    val maxUses: Long?,
)
