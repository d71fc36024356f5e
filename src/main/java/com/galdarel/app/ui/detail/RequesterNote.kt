/*
 * Pairs a requester's reason with its attribution text, which falls back to generic wording when
 * the agent label is empty.
 */
package com.galdarel.app.ui.detail

/**
 * A reason the requester attached to a request.
 *
 * @param agent display label of whoever attached the reason. Empty gives a generic attribution.
 */
internal data class RequesterNote(val reason: String, val agent: String) {
  val attribution: String get() = if (agent.isEmpty()) "Reason given" else "Reason from $agent"
}
