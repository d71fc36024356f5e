/*
 * Shows an indeterminate circular spinner inside a full-width box padded by Dimens.lg on every
 * side.
 */
package com.galdarel.app.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galdarel.app.ui.theme.Dimens

@Composable
internal fun DetailScreenProgressIndicator() {
    // Filling the width and centering the content keeps the spinner horizontally centered whatever
    // the parent's width.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(Dimens.lg),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
