package com.galdarel.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Type scale built on the system sans family, plus a monospace style
// for fingerprints.

private val Sans = FontFamily.SansSerif

// Sizes run from 32sp down to 12sp. Each line height exceeds its font size by 4 to 8sp,
// for example 32 on 40. Larger styles are SemiBold, while text and label styles are Normal
// or Medium. displayLarge, displayMedium and headlineLarge keep Material's defaults.
val Typography = Typography(
    displaySmall = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.sp, lineHeight = 40.sp),
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.sp, lineHeight = 32.sp),
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.sp, lineHeight = 28.sp),
    titleLarge = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.sp, lineHeight = 28.sp),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.1.sp, lineHeight = 24.sp),
    titleSmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.1.sp, lineHeight = 20.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = Sans, letterSpacing = 0.3.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = Sans, letterSpacing = 0.2.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = Sans, letterSpacing = 0.3.sp, lineHeight = 16.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = Sans, letterSpacing = 0.1.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = Sans, letterSpacing = 0.5.sp, lineHeight = 16.sp),
    labelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = Sans, letterSpacing = 0.2.sp, lineHeight = 16.sp),
)

// Monospace gives every character the same width, so fingerprint groups line up from row
// to row. A 22sp line height on 14sp text leaves space between wrapped rows.
/** Monospace style for fingerprints and IDs. */
val Fingerprint = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace, letterSpacing = 0.5.sp, lineHeight = 22.sp)
