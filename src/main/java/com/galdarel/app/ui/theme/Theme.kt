/*
 * Builds the app's Material 3 theme from colors held outside Compose. Two private schemes, light
 * and dark, are created once when the file is loaded: each role receives a packed long from a
 * ColorKt getter, which color() turns into a Color. SignetTheme then passes one of those two
 * prebuilt schemes to MaterialTheme, together with the Typography and Shapes values of this
 * package, and wraps content in it. Roles that neither scheme sets, such as scrim, keep the
 * baseline values that lightColorScheme and darkColorScheme supply as defaults.
 */
package com.galdarel.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** ColorKt hands out Compose's packed color value as a long; this turns it back into a Color. */
private fun color(packed: Long) = Color(packed.toULong())

/**
 * Every argument is named, so their order does not matter, and each role takes the getter of the
 * matching name: primary comes from getLightPrimary and surfaceContainerLowest from
 * getLightSurfaceContainerLowest. The scheme sets 32 roles, and because it is a top-level val it
 * is built a single time and shared by every composition instead of being rebuilt.
 */
private val LightColors = lightColorScheme(
    primary = color(ColorKt.getLightPrimary()),
    onPrimary = color(ColorKt.getLightOnPrimary()),
    primaryContainer = color(ColorKt.getLightPrimaryContainer()),
    onPrimaryContainer = color(ColorKt.getLightOnPrimaryContainer()),
    inversePrimary = color(ColorKt.getLightInversePrimary()),
    secondary = color(ColorKt.getLightSecondary()),
    onSecondary = color(ColorKt.getLightOnSecondary()),
    secondaryContainer = color(ColorKt.getLightSecondaryContainer()),
    onSecondaryContainer = color(ColorKt.getLightOnSecondaryContainer()),
    tertiary = color(ColorKt.getLightTertiary()),
    onTertiary = color(ColorKt.getLightOnTertiary()),
    tertiaryContainer = color(ColorKt.getLightTertiaryContainer()),
    onTertiaryContainer = color(ColorKt.getLightOnTertiaryContainer()),
    background = color(ColorKt.getLightBackground()),
    onBackground = color(ColorKt.getLightOnBackground()),
    surface = color(ColorKt.getLightSurface()),
    onSurface = color(ColorKt.getLightOnSurface()),
    surfaceVariant = color(ColorKt.getLightSurfaceVariant()),
    onSurfaceVariant = color(ColorKt.getLightOnSurfaceVariant()),
    inverseSurface = color(ColorKt.getLightInverseSurface()),
    inverseOnSurface = color(ColorKt.getLightInverseOnSurface()),
    error = color(ColorKt.getLightError()),
    onError = color(ColorKt.getLightOnError()),
    errorContainer = color(ColorKt.getLightErrorContainer()),
    onErrorContainer = color(ColorKt.getLightOnErrorContainer()),
    outline = color(ColorKt.getLightOutline()),
    outlineVariant = color(ColorKt.getLightOutlineVariant()),
    surfaceContainer = color(ColorKt.getLightSurfaceContainer()),
    surfaceContainerHigh = color(ColorKt.getLightSurfaceContainerHigh()),
    surfaceContainerHighest = color(ColorKt.getLightSurfaceContainerHighest()),
    surfaceContainerLow = color(ColorKt.getLightSurfaceContainerLow()),
    surfaceContainerLowest = color(ColorKt.getLightSurfaceContainerLowest()),
)

/**
 * Mirrors LightColors with the Dark getters and the same 32 roles. A role added to only one of the
 * two schemes would take the library default in the other, and the themes would no longer match
 * role for role.
 */
private val DarkColors = darkColorScheme(
    primary = color(ColorKt.getDarkPrimary()),
    onPrimary = color(ColorKt.getDarkOnPrimary()),
    primaryContainer = color(ColorKt.getDarkPrimaryContainer()),
    onPrimaryContainer = color(ColorKt.getDarkOnPrimaryContainer()),
    inversePrimary = color(ColorKt.getDarkInversePrimary()),
    secondary = color(ColorKt.getDarkSecondary()),
    onSecondary = color(ColorKt.getDarkOnSecondary()),
    secondaryContainer = color(ColorKt.getDarkSecondaryContainer()),
    onSecondaryContainer = color(ColorKt.getDarkOnSecondaryContainer()),
    tertiary = color(ColorKt.getDarkTertiary()),
    onTertiary = color(ColorKt.getDarkOnTertiary()),
    tertiaryContainer = color(ColorKt.getDarkTertiaryContainer()),
    onTertiaryContainer = color(ColorKt.getDarkOnTertiaryContainer()),
    background = color(ColorKt.getDarkBackground()),
    onBackground = color(ColorKt.getDarkOnBackground()),
    surface = color(ColorKt.getDarkSurface()),
    onSurface = color(ColorKt.getDarkOnSurface()),
    surfaceVariant = color(ColorKt.getDarkSurfaceVariant()),
    onSurfaceVariant = color(ColorKt.getDarkOnSurfaceVariant()),
    inverseSurface = color(ColorKt.getDarkInverseSurface()),
    inverseOnSurface = color(ColorKt.getDarkInverseOnSurface()),
    error = color(ColorKt.getDarkError()),
    onError = color(ColorKt.getDarkOnError()),
    errorContainer = color(ColorKt.getDarkErrorContainer()),
    onErrorContainer = color(ColorKt.getDarkOnErrorContainer()),
    outline = color(ColorKt.getDarkOutline()),
    outlineVariant = color(ColorKt.getDarkOutlineVariant()),
    surfaceContainer = color(ColorKt.getDarkSurfaceContainer()),
    surfaceContainerHigh = color(ColorKt.getDarkSurfaceContainerHigh()),
    surfaceContainerHighest = color(ColorKt.getDarkSurfaceContainerHighest()),
    surfaceContainerLow = color(ColorKt.getDarkSurfaceContainerLow()),
    surfaceContainerLowest = color(ColorKt.getDarkSurfaceContainerLowest()),
)

/**
 * The app's Material theme: the light or dark roles of [ColorKt] as the system asks, with the
 * type scale and shapes of this package.
 */
@Composable
fun SignetTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read on each composition, so switching the system to dark mode
    // selects DarkColors and switching back selects LightColors. Neither scheme is rebuilt by the
    // switch.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = Typography,
        shapes = Shapes,
        content = content,
    )
}
