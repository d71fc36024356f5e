package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import com.galdarel.app.data.SshAddRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deferred action of the ssh-add card: checks the server's host key from this phone in [owner]. */
class DetailScreenLaunchAction(
    val owner: CoroutineScope,
    val subject: MutableState<Boolean>,
    val source: SshAddRequest,
    val extra: MutableState<String?>,
) : () -> Unit {

    /** [subject] is true while the check runs; [extra] receives its verdict. */
    override fun invoke() {
        subject.value = true
        extra.value = null
        owner.launch { SshAddCheckTask(source, extra, subject).runCheck() }
    }
}
