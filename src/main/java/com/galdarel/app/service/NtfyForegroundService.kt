package com.galdarel.app.service

import org.json.JSONException
import org.json.JSONObject

private const val TAG = "NtfyForegroundService"
private const val CHANNEL_ID = "signet_approvals"
private const val CHANNEL_ID_REQUESTS = "signet_requests"
private const val NOTIFICATION_ID = 1

/**
 * Parses an ntfy wake message and returns its 64-character lowercase hex route,
 * or null if the message is not a valid wake.
 */
fun parseWakeRouteHex(message: String): String? {
    val json = try { JSONObject(message) } catch (e: JSONException) { return null }
    // A missing signet_wake defaults to 0 and is rejected, so only an explicit 1 counts.
    if (json.optInt("signet_wake", 0) != 1) return null
    return json.optString("route_hex", "").takeIf { it.isRouteHex() }
}

/**
 * Uppercase hex is rejected; only lowercase routes are accepted.
 */
private fun String.isRouteHex(): Boolean =
    length == 64 && all { it in '0'..'9' || it in 'a'..'f' }
