@file:JvmName("ApprovalSettingsKt")

package com.galdarel.app.data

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
