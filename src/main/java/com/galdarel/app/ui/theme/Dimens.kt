package com.galdarel.app.ui.theme

import androidx.compose.ui.unit.dp

object Dimens {

    // Steps grow by 4 up to lg, then by 8 up to xxl: 4, 8, 12, 16, 24, 32.
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp

    // gutter copies lg and cardPadding copies gutter, so all three are 16. These lines must
    // stay after lg is assigned.
    /** Outer padding for full-bleed screen content. */
    val gutter = lg

    /** Inner padding of a card. */
    val cardPadding = gutter

    // Stands outside the xs..xxl scale.
    /** Height of a full-width primary action button. */
    val actionButtonHeight = 56.dp
}
