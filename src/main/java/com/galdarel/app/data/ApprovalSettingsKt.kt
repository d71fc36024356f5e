@file:JvmName("ApprovalSettingsKt")

package com.galdarel.app.data

private val CONSENT_ONLY_CATEGORIES = setOf("AgentTool")

/**
 * A YubiKey requirement overrides everything. Consent-only items need a Tap until consent is
 * given, then a Fingerprint.
 */
fun InboxItem.approvalLevelFor(yubiKeyRequired: Boolean, consentGiven: Boolean): ApprovalLevel = when {
    yubiKeyRequired -> ApprovalLevel.YubiKey
    isConsentOnly() && !consentGiven -> ApprovalLevel.Tap
    else -> ApprovalLevel.Fingerprint
}

/**
 * An item counts as consent-only only when it has nothing to sign and no required key.
 */
fun InboxItem.isConsentOnly(): Boolean =
    category in CONSENT_ONLY_CATEGORIES && signPayloadJson.isBlank() && requiredKeyRefJson.isBlank()
