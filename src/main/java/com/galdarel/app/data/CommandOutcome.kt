/*
 * Result of a command: success flag, message, optional JSON data.
 */
package com.galdarel.app.data

import org.json.JSONObject

data class CommandOutcome(
    val ok: Boolean,
    val message: String,
    val data: JSONObject = JSONObject(),
)
