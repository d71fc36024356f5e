package com.galdarel.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.google.android.gms.internal.mlkit_vision_barcode.zzhb

/**
 * Non-capturing composable lambdas shared by the Signet UI components.
 */
internal object ComposableSingletonsSignetUiKt {
    /**
     * An empty row body that draws nothing; lambda_3 is identical.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {}

    /**
     * The contentDescription gives screen readers a label for this icon.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = zzhb.getArrowBack(),
            contentDescription = "Back",
        )
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {}
}
