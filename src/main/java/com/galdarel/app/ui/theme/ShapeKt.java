package com.galdarel.app.ui.theme;

import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.Shapes;

/**
 * Rounded corner shapes, from extra small to extra large.
 */
public final class ShapeKt {

    /**
     * Arguments fill Shapes in order, from extraSmall to extraLarge, with corner radii 6, 10, 16,
     * 22 and 28.
     */
    private static final Shapes Shapes = new Shapes(
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(22),
            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28)
    );

    public static Shapes getShapes() {
        return Shapes;
    }
}
