package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import com.galdarel.app.data.SshAddRequest
import java.util.concurrent.CancellationException
import uniffi.signet_mobile_core.sshReadHostKey

/**
 * "Check with your server": connect to the target server from
 * this phone and compare the key it presents with the one in the
 * request. The result is only reported to the user.
 */
private suspend fun checkSshHostKey(
    request: SshAddRequest,
    check: MutableState<String?>,
    checking: MutableState<Boolean>,
) {
    try {
        val read = sshReadHostKey(request.host, request.port.toUShort())
        // Compare only the first two fields (type + base64) of the
        // supplied key, so a trailing comment is ignored.
        val suppliedNormalized =
            request.hostPublicKey.trim()
                .split(Regex("\\s+"))
                .take(2)
                .joinToString(" ")
        check.value =
            if (read.publicKey == suppliedNormalized)
                "The server showed this phone the same key."
            else
                "The server showed this phone a DIFFERENT key " +
                    "(${read.fingerprint}). Deny this request."
    } catch (ce: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as an
        // unreachable server.
        throw ce
    } catch (e: Exception) {
        // Any other exception, such as a failed connection, is shown to the user as text rather
        // than thrown.
        check.value =
            "Couldn't reach the server from this phone: " +
                e.message
    }
    // Cleared after a match, a mismatch or a failure, but skipped on cancellation because the
    // rethrow leaves first.
    checking.value = false
}
