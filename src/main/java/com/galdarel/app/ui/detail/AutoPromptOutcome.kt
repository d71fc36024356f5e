/*
 * Two singleton outcomes: launch approval, or show the detail screen.
 */
package com.galdarel.app.ui.detail

internal sealed class AutoPromptOutcome {
    object LaunchApprove : AutoPromptOutcome()
    object ShowDetail : AutoPromptOutcome()
}
