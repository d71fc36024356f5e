/*
 * Binds an inbox item to a callback, giving a no-argument function that opens its requestId.
 */
package com.galdarel.app.ui.inbox

import com.galdarel.app.data.InboxItem

internal class RequestItemOpenAction(
  private val onOpenRequest: (String) -> Unit,
  private val item: InboxItem,
) : () -> Unit {
  override fun invoke() = openRequest()
  fun openRequest() = onOpenRequest(item.requestId)
}
