package com.galdarel.app.data

import uniffi.signet_mobile_core.SshDestinationTrustPolicy

/** An SSH destination: a pinned host policy plus the optional key, machines and address used to reach it. */
data class SshServer(
    val policy: SshDestinationTrustPolicy,
    val keyId: String? = null,
    val machineIds: List<String> = emptyList(),
    val address: String? = null,
    val port: Int = 22,
) {
    /**
     * Label and user come from the pinned policy, so these two together identify a saved
     * destination.
     */
    val label: String get() = this.policy.label
    val user: String get() = this.policy.remoteUser
}
