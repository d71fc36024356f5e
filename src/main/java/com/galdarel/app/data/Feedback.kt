package com.galdarel.app.data

/** The user's feedback text, and the device details when the user chose to include them. */
data class Feedback(
    val text: String,
    val details: FeedbackDetails?,
)
