package com.galdarel.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

// Rounded corner shapes, from extra small to extra large.

/**
 * Arguments fill Shapes in order, from extraSmall to extraLarge, with corner radii 6, 10, 16,
 * 22 and 28.
 */
val Shapes = Shapes(
        RoundedCornerShape(6.dp),
        RoundedCornerShape(10.dp),
        RoundedCornerShape(16.dp),
        RoundedCornerShape(22.dp),
        RoundedCornerShape(28.dp)
)
