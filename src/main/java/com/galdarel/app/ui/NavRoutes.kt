/*
 * Defines navigation route strings: plain names for tabs, pairing and settings, and patterns with
 * {placeholders} whose builder functions fill them in. Each builder's output must keep its
 * pattern's shape.
 */
package com.galdarel.app.ui

object NavRoutes {
    const val REQUESTS = "requests"
    const val MACHINES = "machines"
    const val KEYS = "keys"

    const val PAIRING = "pairing"

    /**
     * For example, detail("abc") gives "detail/abc", which matches this pattern with requestId
     * "abc".
     */
    const val DETAIL = "detail/{requestId}"
    fun detail(requestId: String): String = "detail/$requestId"

    const val HISTORY = "history/{requestId}"
    fun history(requestId: String): String = "history/$requestId"

    const val MACHINE = "machine/{machineId}"
    fun machine(machineId: String): String = "machine/$machineId"

    const val KEY = "key/{keyId}"
    fun key(keyId: String): String = "key/$keyId"

    const val SETTINGS = "settings"
    // keyId is an optional query argument; without it the route is plain "add-server".
    const val ADD_SERVER = "add-server?keyId={keyId}"
    fun addServer(keyId: String? = null): String =
        if (keyId == null) "add-server" else "add-server?keyId=$keyId"

    /**
     * Lists only the three top-level destinations; the other routes are not tabs.
     */
    val TABS = listOf(REQUESTS, MACHINES, KEYS)
}
