/*
 * Draws the detail screen body from the observed DetailUiState as a composable function object. In
 * the Ready state it stacks the YubiKey prompts over an ActionBar whose approve, deny and
 * allow-again callbacks all go to the DetailViewModel. In the Submitting state it shows an empty
 * tonal Surface, and in any other state it shows nothing. The tapProblem state is shared with
 * whoever writes it: this code only reads it, and a non-null value hides the scan prompt.
 */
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

// Body of the detail screen: approval prompts and actions while ready, a surface while submitting.
internal class DetailScreenBodyLambda(
    private val uiState: State<DetailUiState?>,
    private val listenForTap: Boolean,
    private val requestFreshPin: Boolean,
    private val container: AppContainer,
    private val model: DetailViewModel,
    private val activity: FragmentActivity,
    private val tapProblem: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading uiState.value here subscribes this composable to the state, so every change
        // triggers a recomposition and the branch is chosen again.
        return when (val state = uiState.value) {
            is DetailUiState.Ready -> {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    if (state.signingBackend is SigningBackendChoice.YubiKey) {
                        // The scan prompt appears only while listening with no error recorded, so
                        // once tapProblem is set its message replaces the prompt.
                        if (listenForTap && tapProblem.value == null) {
                            Text(
                                text = "Scan your YubiKey to approve this request.",
                                modifier = Modifier.padding(horizontal = Dimens.lg),
                            )
                        }
                        // A null tapProblem shows no error line, so clearing it removes the
                        // message.
                        tapProblem.value?.let { problem ->
                            Text(text = problem, modifier = Modifier.padding(horizontal = Dimens.lg))
                        }
                        if (requestFreshPin) {
                            Text(
                                text = "This request requires a fresh PIN.",
                                modifier = Modifier.padding(horizontal = Dimens.lg),
                            )
                        }
                    }
                    // Remembered against model, activity and container so the callback keeps its
                    // identity across recompositions. The gateway is passed as a factory to
                    // approve rather than built here.
                    val onApprove = remember(model, activity, container) {
                        {
                            model.approve(activity) { container.createYubiKeyGateway(activity) }
                            // The trailing Unit makes the lambda's result Unit whatever approve
                            // returns, which lets it stand as an onApprove callback.
                            Unit
                        }
                    }
                    val onDeny = remember(model, activity) {
                        {
                            model.deny(activity)
                            Unit
                        }
                    }
                    // Allow-again entries exist only when the model allows it for this item. Each
                    // (label, seconds) pair becomes an entry such as "+ Allow for <label>" that
                    // calls approveAndAllow with those seconds. The remember calls inside map are
                    // matched by position, so they depend on the durations list keeping its order
                    // and size.
                    val allowOptions = if (model.canAllowAgain(state.item)) {
                        ALLOW_AGAIN_DURATIONS.map { (label, seconds) ->
                            val onAllow = remember(model, activity, seconds) {
                                {
                                    model.approveAndAllow(activity, seconds)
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
                    // approvalLevel is recomputed from the item and container on every
                    // recomposition of this branch.
                    ActionBar(
                        signingBackend = state.signingBackend,
                        approvalLevel = approvalLevelOf(state.item, container),
                        onApprove = onApprove,
                        onDeny = onDeny,
                        allowOptions = allowOptions,
                    )
                }
            }
            is DetailUiState.Submitting -> Surface(tonalElevation = 3.dp) {}
            else -> Unit
        }
    }
}
