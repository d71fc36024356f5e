/*
 * Decides, at most once per fired flag, whether to call DetailViewModel.approve, handing it a
 * YubiKey gateway factory.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer

/**
 * Effect body of the detail screen: when [autoApprove] is true and the prompt has not
 * fired yet, marks it fired once the UI state is Ready and starts the approval if the
 * auto-prompt outcome is [AutoPromptOutcome.LaunchApprove].
 */
internal fun autoPromptOnce(
    autoApprove: Boolean,
    vm: DetailViewModel,
    activity: FragmentActivity,
    autoPromptFired: MutableState<Boolean>,
    uiState: State<DetailUiState>,
    container: AppContainer,
) {
    if (!autoApprove) return
    if (autoPromptFired.value) return
    val state = uiState.value
    // While the state is not Ready this returns without setting the flag, so a later run can still
    // fire.
    if (state !is DetailUiState.Ready) return
    // The flag is set before the outcome check, so a Ready state whose outcome is not
    // LaunchApprove still uses up the prompt.
    autoPromptFired.value = true
    if (autoPromptOutcome(NotificationDecision.Approve, state.item.state, state.signingBackend) is AutoPromptOutcome.LaunchApprove) {
        vm.approve(activity) {
            container.createYubiKeyGateway(activity)
        }
    }
}
