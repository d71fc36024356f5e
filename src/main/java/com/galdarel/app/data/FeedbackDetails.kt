/*
 * Holds the app version plus the device model and Android release. ofThisPhone fills these from
 * Build, and describe renders them as one line.
 */
package com.galdarel.app.data

import android.os.Build

/** App version and device facts sent along with feedback. */
data class FeedbackDetails(
    val appVersion: String,
    val model: String,
    val androidVersion: String,
) {
    /** `Signet <version> · <model> · Android <release>`. */
    fun describe(): String = "Signet $appVersion · $model · Android $androidVersion"

    companion object {
        /** Reads the current device facts for the given app version. */
        fun ofThisPhone(appVersion: String): FeedbackDetails = FeedbackDetails(
            appVersion = appVersion,
            model = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            androidVersion = Build.VERSION.RELEASE ?: "?",
        )
    }
}
