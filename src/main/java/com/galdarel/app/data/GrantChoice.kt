package com.galdarel.app.data

import uniffi.signet_mobile_core.GrantCaveat

/** A grant's duration in minutes, its caveats and its use limit. */
data class GrantChoice(
    val minutes: Int,
    val caveats: List<GrantCaveat>,
    val maxUses: Int = 0,
)
