/*
 * Pairs a requester's reason with its attribution text, which falls back to generic wording when
 * the agent label is empty, reads it from a request's context and shows it.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.components.SectionEyebrow
import com.galdarel.app.ui.theme.Dimens
import org.json.JSONObject

/**
 * A reason the requester attached to a request.
 *
 * @param agent display label of whoever attached the reason. Empty gives a generic attribution.
 */
internal data class RequesterNote(val reason: String, val agent: String) {
  val attribution: String get() = if (agent.isEmpty()) "Reason given" else "Reason from $agent"
}

/**
 * The note in [contextJson]'s "signet.requester_note.v1" member (`{"reason":..,"agent":..}`), or
 * null when there is none or its reason is blank.
 */
internal fun requesterNote(contextJson: String): RequesterNote? = runCatching {
  val note = JSONObject(contextJson).getJSONObject("signet.requester_note.v1")
  RequesterNote(note.getString("reason"), note.optString("agent"))
}.getOrNull()?.takeIf { it.reason.isNotBlank() }

/** The requester's reason under its attribution; nothing when the request carries none. */
@Composable
internal fun RequesterNoteBlock(contextJson: String) {
  val note = requesterNote(contextJson) ?: return
  Spacer(Modifier.height(Dimens.sm))
  SectionEyebrow(note.attribution)
  Text(note.reason, style = MaterialTheme.typography.bodyLarge)
}
