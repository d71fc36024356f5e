package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

internal suspend fun autoPromptOnLoad(
    autoApprove: Boolean,
    vm: DetailViewModel,
    activity: FragmentActivity,
    autoPromptFired: MutableState<Boolean>,
    uiState: DetailUiState,
    container: AppContainer,
) {
    if (!autoApprove || autoPromptFired.value) return
    // Non-Ready states return without marking the prompt fired, so a later Ready state can still
    // trigger it.
    val state = uiState as? DetailUiState.Ready ?: return
    // Marked before the outcome check, so a Ready state that does not launch still uses up the
    // single attempt.
    autoPromptFired.value = true
    if (
        autoPromptOutcome(
            NotificationDecision.Approve,
            state.item.state,
            state.signingBackend,
        ) is AutoPromptOutcome.LaunchApprove
    ) {
        vm.approve(activity) { container.createYubiKeyGateway(activity) }
    }
}
