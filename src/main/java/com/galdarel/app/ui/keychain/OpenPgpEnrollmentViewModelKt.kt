@file:JvmName("OpenPgpEnrollmentViewModelKt")

package com.galdarel.app.ui.keychain

/**
 * Derive a User ID from a key's label and, when known, an email:
 * `<trimmed label or "Signet Key"> <email>` when [email] is a non-blank
 * value, else just the trimmed label (or `"Signet Key"`).
 */
fun suggestOpenPgpUid(keyLabel: String, email: String?): String {
    // A blank label falls back, so (" ", null) gives "Signet Key" with no email part.
    val name = keyLabel.trim().ifEmpty { "Signet Key" }
    val cleanEmail = email?.trim().orEmpty()
    return if (cleanEmail.isNotEmpty()) "$name <$cleanEmail>" else name
}
