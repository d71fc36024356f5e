/*
 * A suspend block for coroutine launches that calls the repository's refreshAll and ignores its
 * scope.
 */
package com.galdarel.app.ui

import com.galdarel.app.data.InboxRepository
import kotlinx.coroutines.CoroutineScope

internal class InboxRefreshBlock(
    private val inboxRepository: InboxRepository
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    inboxRepository.refreshAll()
  }
}
