/*
 * Renders a text button for one standing grant that sends a revoke command to the machine inside a
 * coroutine on the given scope, so the click handler returns at once instead of waiting on the
 * device.
 */
package com.galdarel.app.ui.machines

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galdarel.app.data.DaemonConfig
import com.galdarel.app.data.DeviceCommandClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Revokes the grant on the machine, then reloads the grant list or shows the failure message.
@Composable
private fun StandingGrantsRevokeButton(
    scope: CoroutineScope,
    commands: DeviceCommandClient,
    machine: DaemonConfig,
    grant: GrantInfo,
    problemState: MutableState<String?>,
    grantsState: MutableState<List<GrantInfo>>,
) {
    // The revoke command is built from grant.digest and sent with a 20_000L limit. A failed
    // outcome only sets problemState and leaves the list as it was. Success reloads through
    // loadStandingGrants, which is passed both states.
    TextButton(
        onClick = { scope.launch { val outcome = commands.send(machine, DeviceCommandClient.revokeGrantJson(grant.digest), 20_000L); if (!outcome.ok) problemState.value = outcome.message else loadStandingGrants(commands, machine, problemState, grantsState) } },
        content = ComposableSingletonsMachinesScreenKt.getLambda17(),
    )
}
