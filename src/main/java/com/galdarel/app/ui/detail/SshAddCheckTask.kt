/*
 * Checks an SSH add request against the live server by reading its host key through the core's
 * sshReadHostKey. It writes a readable verdict or an error into check, then sets checking to
 * false. It suspends, so a caller must run it in a coroutine and show check.
 */
package com.galdarel.app.ui.detail

import androidx.compose.runtime.MutableState
import com.galdarel.app.data.SshAddRequest
import uniffi.signet_mobile_core.sshReadHostKey

// Reads the server's host key from this phone and compares it with the key in the request.
internal class SshAddCheckTask(
    private val request: SshAddRequest,
    private val check: MutableState<String?>,
    private val checking: MutableState<Boolean>,
) {
    suspend fun runCheck() {
        val msg = try {
            // toUShort keeps only the low 16 bits of the port, so the port is expected in
            // 0..65535.
            val read = sshReadHostKey(request.host, request.port.toUShort())
            // Compare only key type and key data, ignoring any trailing comment.
            val expected = request.hostPublicKey.trim().split(Regex("\\s+")).take(2).joinToString(" ")
            // For example, "ssh-ed25519 KEYDATA user@host" is reduced to "ssh-ed25519 KEYDATA" and
            // must equal read.publicKey exactly.
            if (read.publicKey == expected) {
                "The server showed this phone the same key."
            } else {
                "The server showed this phone a DIFFERENT key (${read.fingerprint}). Deny this request."
            }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // Rethrowing cancellation lets the coroutine stop without reporting it as an
            // unreachable server; check and checking stay untouched.
            throw e
        } catch (e: Exception) {
            // Any other failure reports its message and returns early, skipping the verdict
            // assignment below.
            check.value = "Couldn't reach the server from this phone: ${e.message}"
            checking.value = false
            return
        }
        check.value = msg
        checking.value = false
    }
}
