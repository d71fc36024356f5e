package com.galdarel.app.ui.detail

import com.galdarel.app.data.InboxItem

/**
 * What the signing-request detail screen can be showing or doing right now.
 */
internal sealed class DetailUiState {
  /** before the first load reports back. */
  object Loading : DetailUiState()

  /** No inbox item matched the request. */
  object NotFound : DetailUiState()

  /** the card, read-only, nothing live in it. */
  data class Closed(val item: InboxItem) : DetailUiState()

  /**
   * the card, ready to approve or decline. [signingBackend] is the chosen signing backend; [daemonLabel] names the machine asking;
   * [error] is a failure message to show, or null.
   */
  data class Ready(val item: InboxItem, val signingBackend: SigningBackendChoice, val daemonLabel: String = "", val error: String? = null) : DetailUiState()

  /** a resolve call in flight. [item] is carried through so the card stays on screen. */
  data class Submitting(val item: InboxItem) : DetailUiState()

  /** the backend answered. */
  object Success : DetailUiState()
}
