package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import com.galdarel.app.data.SshAddRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deferred action of the ssh-add card: checks the server's host key from this phone in [scope]. */
class SshAddCheckAction(
    val scope: CoroutineScope,
    val checking: MutableState<Boolean>,
    val request: SshAddRequest,
    val hostKeyCheck: MutableState<String?>,
) : () -> Unit {

    /** [checking] is true while the check runs; [hostKeyCheck] receives its verdict. */
    override fun invoke() {
        checking.value = true
        hostKeyCheck.value = null
        scope.launch { SshAddCheckTask(request, hostKeyCheck, checking).runCheck() }
    }
}
