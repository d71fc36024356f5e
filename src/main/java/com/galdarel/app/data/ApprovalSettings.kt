package com.galdarel.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-request confirmation preference. Default OFF.
 */
class ApprovalSettings(private val prefs: SharedPreferences) {
    /**
     * Defaults to false when nothing is stored.
     */
    private val _confirmAgentRequests = MutableStateFlow(prefs.getBoolean(KEY_CONFIRM_AGENT, false))
    val confirmAgentRequests: StateFlow<Boolean> = _confirmAgentRequests.asStateFlow()

    fun setConfirmAgentRequests(enabled: Boolean) {
        // apply() writes to disk asynchronously, but the flow updates at once, so observers see
        // the new value before it is persisted.
        prefs.edit().putBoolean(KEY_CONFIRM_AGENT, enabled).apply()
        _confirmAgentRequests.value = enabled
    }

    constructor(context: Context) : this(
        context.getSharedPreferences("signet_approval_prefs", Context.MODE_PRIVATE),
    )

    private companion object {
        const val KEY_CONFIRM_AGENT = "confirm_agent_requests"
    }
}

private val CONSENT_ONLY_CATEGORIES = setOf("AgentTool")

/**
 * A YubiKey requirement overrides everything. Consent-only items need a Tap, or a Fingerprint
 * while the confirm-agent-requests setting is on; every other item needs a Fingerprint.
 */
fun approvalLevelFor(item: InboxItem, yubiKeyRequired: Boolean, confirmAgentRequests: Boolean): ApprovalLevel = when {
    yubiKeyRequired -> ApprovalLevel.YubiKey
    item.isConsentOnly() && !confirmAgentRequests -> ApprovalLevel.Tap
    else -> ApprovalLevel.Fingerprint
}

/**
 * An item counts as consent-only only when it has nothing to sign and no required key.
 */
fun InboxItem.isConsentOnly(): Boolean =
    category in CONSENT_ONLY_CATEGORIES && signPayloadJson.isBlank() && requiredKeyRefJson.isBlank()
