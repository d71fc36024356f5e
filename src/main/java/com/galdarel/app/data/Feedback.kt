package com.galdarel.app.data

/** What the person wrote, and the app and phone details when they chose to include them. */
data class Feedback(
    val text: String,
    val details: FeedbackDetails?,
)
