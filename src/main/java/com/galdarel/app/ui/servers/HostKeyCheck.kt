/*
 * Sealed variants let a when over a check result cover every case; each variant records the
 * machine checked, and Unreachable adds a reason.
 */
package com.galdarel.app.ui.servers

// Outcome of checking a machine's host key.
internal sealed class HostKeyCheck {
    data class Same(val machine: String) : HostKeyCheck()

    data class Different(val machine: String) : HostKeyCheck()

    data class Unreachable(val machine: String, val reason: String) : HostKeyCheck()

    data class Unknown(val machine: String) : HostKeyCheck()
}
