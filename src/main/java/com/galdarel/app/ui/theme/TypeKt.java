package com.galdarel.app.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;
import androidx.compose.ui.text.font.SystemFontFamily;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Type scale built on the system sans family, plus a monospace style
 * for fingerprints.
 */
public final class TypeKt {

    private static final Typography Typography;
    private static final TextStyle Fingerprint;

    private static final GenericFontFamily Sans;

    static {
        Sans = SystemFontFamily.SansSerif;
        // Sizes run from 32sp down to 12sp. Each line height exceeds its font size by 4 to 8sp,
        // for example 32 on 40. Larger styles are SemiBold, while text and label styles are Normal
        // or Medium.
        Typography = new Typography(new TextStyle(0L, TextUnitKt.getSp(32), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(40), 16645977), new TextStyle(0L, TextUnitKt.getSp(26), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(32), 16645977), new TextStyle(0L, TextUnitKt.getSp(22), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(28), 16645977), new TextStyle(0L, TextUnitKt.getSp(21), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(28), 16645977), new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0.1), 0, TextUnitKt.getSp(24), 16645977), new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0.1), 0, TextUnitKt.getSp(20), 16645977), new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.Normal, Sans, TextUnitKt.getSp(0.3), 0, TextUnitKt.getSp(24), 16645977), new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Normal, Sans, TextUnitKt.getSp(0.2), 0, TextUnitKt.getSp(20), 16645977), new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.Normal, Sans, TextUnitKt.getSp(0.3), 0, TextUnitKt.getSp(16), 16645977), new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.SemiBold, Sans, TextUnitKt.getSp(0.1), 0, TextUnitKt.getSp(20), 16645977), new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.Medium, Sans, TextUnitKt.getSp(0.5), 0, TextUnitKt.getSp(16), 16645977), new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.Medium, Sans, TextUnitKt.getSp(0.2), 0, TextUnitKt.getSp(16), 16645977), 11);
        // Monospace gives every character the same width, so fingerprint groups line up from row
        // to row. A 22sp line height on 14sp text leaves space between wrapped rows.
        Fingerprint = new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.Medium, SystemFontFamily.Monospace, TextUnitKt.getSp(0.5), 0, TextUnitKt.getSp(22), 16645977);
    }

    /** Monospace style for fingerprints and IDs. */
    public static TextStyle getFingerprint() {
        return Fingerprint;
    }

    public static Typography getTypography() {
        return Typography;
    }
}
