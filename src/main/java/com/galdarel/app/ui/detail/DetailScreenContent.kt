package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.galdarel.app.AppContainer
import com.galdarel.app.ui.approvalLevelOf
import com.galdarel.app.ui.theme.Dimens

@Composable
internal fun DetailScreenContentBox(
    uiState: State<DetailUiState>,
    listenForTap: Boolean,
    requestFreshPin: Boolean,
    container: AppContainer,
    vm: DetailViewModel,
    activity: FragmentActivity,
    tapProblem: MutableState<String?>,
) {
    // Read once so both checks below see the same state within one composition.
    val state = uiState.value
    if (state is DetailUiState.Ready) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (state.signingBackend is SigningBackendChoice.YubiKey) {
                // The scan hint is hidden once a tap problem is set, so the hint and the error
                // never show together.
                if (listenForTap && tapProblem.value == null) {
                    Text(
                        "Scan your YubiKey to approve this request.",
                        modifier = Modifier.padding(horizontal = Dimens.lg),
                    )
                }
                // Shown whenever a problem is set, even if listenForTap is false.
                tapProblem.value?.let { msg -> Text(msg, modifier = Modifier.padding(horizontal = Dimens.lg)) }
                if (requestFreshPin) {
                    Text("This request requires a fresh PIN.", modifier = Modifier.padding(horizontal = Dimens.lg))
                }
            }
            // Allow-again entries exist only when the model allows it for this item. Each
            // (label, seconds) pair becomes an entry such as "+ Allow for <label>" that
            // calls approveAndAllow with those seconds. The remember calls inside map are
            // matched by position, so they depend on the durations list keeping its order
            // and size.
            val allowOptions = if (vm.canAllowAgain(state.item)) {
                ALLOW_AGAIN_DURATIONS.map { (label, seconds) ->
                    val onAllow = remember(vm, activity, seconds) {
                        {
                            vm.approveAndAllow(activity, seconds)
                            Unit
                        }
                    }
                    DecisionOption("+ Allow for $label", onAllow)
                }
            } else {
                // With no options, ActionBar receives an empty list and offers only
                // approve and deny.
                emptyList()
            }
            ActionBar(
                signingBackend = state.signingBackend,
                approvalLevel = approvalLevelOf(state.item, container),
                onApprove = { vm.approve(activity) { container.createYubiKeyGateway(activity) } },
                onDeny = { vm.deny(activity) },
                allowOptions = allowOptions,
            )
        }
    }
    // Ready and Submitting are separate states, so at most one of the two blocks renders; other
    // states render nothing.
    if (state is DetailUiState.Submitting) {
        Surface(tonalElevation = 3.dp) { StatePanel(LoadingPanelState("Signing buildsetup result...")) }
    }
}
