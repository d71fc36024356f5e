package com.galdarel.app.ui.detail

import com.galdarel.app.data.InboxState

/**
 * Map whether a notification's approve action was chosen to a
 * [NotificationDecision].
 */
fun parseNotificationDecision(approve: Boolean): NotificationDecision =
    if (approve) NotificationDecision.Approve else NotificationDecision.None

/**
 * Decide what to do with a notification action given the decision,
 * the item's current state, and the resolved signing backend.
 */
internal fun autoPromptOutcome(
    decision: NotificationDecision,
    state: InboxState,
    backend: SigningBackendChoice,
): AutoPromptOutcome = when {
    // Only Approve is handled from a notification.
    decision != NotificationDecision.Approve -> AutoPromptOutcome.ShowDetail
    // Not pending.
    state != InboxState.Pending -> AutoPromptOutcome.ShowDetail
    // Signing permission not granted.
    backend is SigningBackendChoice.RefusedNotGranted -> AutoPromptOutcome.ShowDetail
    // No signing key available.
    backend is SigningBackendChoice.NoKeyAvailable -> AutoPromptOutcome.ShowDetail
    else -> AutoPromptOutcome.LaunchApprove
}
