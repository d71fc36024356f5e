/*
 * Builds the headline and one-line summary for a request row through the native core, with a local
 * fallback. The two overloads unpack an InboxItem or a HistoryEntry into the same five-string
 * call.
 */
package com.galdarel.app.ui.inbox

import com.galdarel.app.data.HistoryEntry
import com.galdarel.app.data.InboxItem

import uniffi.signet_mobile_core.RequestSummary
import uniffi.signet_mobile_core.summarizeRequest

/** Headline + one-line body summary from the native core
 *  ([uniffi.signet_mobile_core.summarizeRequest]).
 *
 *  If the native call fails, falls back to a locally built summary
 *  (headline plus first non-blank body line) so the row still renders. */
fun requestSummary(
    category: String,
    title: String,
    body: String,
    contextJson: String,
    intentJson: String,
): RequestSummary = try {
    summarizeRequest(category, title, body, contextJson, intentJson)
} catch (e: Throwable) {
    val headline = headlineFor(category, title)
    // For the body "\n  Sign commit \nmore" this gives "Sign commit"; an empty or all-blank body
    // gives an empty string.
    val firstBodyLine = body.lineSequence().firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    // The fallback always has an empty third field.
    RequestSummary(headline, firstBodyLine, emptyList())
}

/** Convenience for callers holding an [InboxItem]. */
fun requestSummary(item: InboxItem): RequestSummary =
    requestSummary(item.category, item.title, item.body, item.contextJson, item.intentJson)

/** Convenience for callers holding a [HistoryEntry]. */
fun requestSummary(entry: HistoryEntry): RequestSummary =
    requestSummary(entry.category, entry.title, entry.body, entry.contextJson, entry.intentJson)

/** The request's own title, or its category when the title is blank. */
fun headlineFor(category: String, title: String): String =
    title.trim().ifEmpty { category.ifEmpty { "Request" } }

/** The one-line summary of [item]'s body, as its row and detail screen show it. */
fun requestDetailLine(item: InboxItem): String = requestSummary(item).text
