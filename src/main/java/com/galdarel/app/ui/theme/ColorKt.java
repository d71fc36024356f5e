/*
 * Defines two parallel sets of color roles, one for a light theme and one for a dark theme. Each
 * set is computed once when the class initializes, and every role is read through its own static
 * getter because the fields are private. Nothing here picks between the sets or assembles them
 * into a scheme; callers read each role by name. The sets are not independent: several dark roles
 * reuse light literals and the reverse, so changing one literal may call for matching edits in the
 * other set. For example, LightPrimary is also DarkPrimaryContainer and DarkInversePrimary.
 */
package com.galdarel.app.ui.theme;

import static androidx.compose.ui.graphics.ColorKt.Color;

/**
 * Light and dark color scheme roles.
 */
public final class ColorKt {

    // -- Light scheme roles -------------------------------------------
    private static final long LightPrimary                = Color(0xFF294C8BL);
    /**
     * Every literal puts FF in the top byte, which is the alpha channel of the ARGB form that
     * Color(Long) reads, so each role is fully opaque. Java sees the resulting Compose Color as a
     * long, which is why the fields and getters use that type.
     */
    private static final long LightOnPrimary              = Color(0xFFFFFFFFL);
    /**
     * The light primary, secondary, tertiary and error container literals are each reused for the
     * matching dark on-container role.
     */
    private static final long LightPrimaryContainer       = Color(0xFFDCE7FAL);
    private static final long LightOnPrimaryContainer     = Color(0xFF152D54L);
    private static final long LightSecondary              = Color(0xFF376573L);
    private static final long LightOnSecondary            = Color(0xFFFFFFFFL);
    private static final long LightSecondaryContainer     = Color(0xFFD7ECF1L);
    private static final long LightOnSecondaryContainer   = Color(0xFF123C47L);
    private static final long LightTertiary               = Color(0xFF006877L);
    private static final long LightOnTertiary             = Color(0xFFFFFFFFL);
    private static final long LightTertiaryContainer      = Color(0xFFCBF0F5L);
    private static final long LightOnTertiaryContainer    = Color(0xFF00424CL);
    private static final long LightError                  = Color(0xFFBA1A1AL);
    /**
     * LightOnPrimary, LightOnSecondary, LightOnTertiary, LightOnError and
     * LightSurfaceContainerLowest all use the same literal, so editing one leaves the others as
     * they were.
     */
    private static final long LightOnError                = Color(0xFFFFFFFFL);
    private static final long LightErrorContainer         = Color(0xFFFFDAD6L);
    private static final long LightOnErrorContainer       = Color(0xFF410002L);
    /**
     * Background and Surface share one literal, as do OnBackground and OnSurface; keeping each
     * pair identical needs both fields edited together.
     */
    private static final long LightBackground             = Color(0xFFF7F9FCL);
    private static final long LightOnBackground           = Color(0xFF1C2B40L);
    private static final long LightSurface                = Color(0xFFF7F9FCL);
    private static final long LightOnSurface              = Color(0xFF1C2B40L);
    private static final long LightSurfaceVariant         = Color(0xFFE0E7EFL);
    private static final long LightOnSurfaceVariant       = Color(0xFF455568L);
    private static final long LightOutline                = Color(0xFF6C7B8EL);
    private static final long LightOutlineVariant         = Color(0xFFC7D2DFL);
    /**
     * From Lowest to Highest every channel of the light surface containers decreases; for example,
     * the red byte steps FF, F0, EA, E3, DC.
     */
    private static final long LightSurfaceContainerLowest  = Color(0xFFFFFFFFL);
    private static final long LightSurfaceContainerLow     = Color(0xFFF0F4F9L);
    private static final long LightSurfaceContainer        = Color(0xFFEAF0F7L);
    private static final long LightSurfaceContainerHigh    = Color(0xFFE3EAF3L);
    private static final long LightSurfaceContainerHighest = Color(0xFFDCE4EFL);
    /**
     * LightInverseSurface uses the same literal as DarkInverseOnSurface, and LightInversePrimary
     * matches DarkPrimary, so each set's inverse roles borrow from the other set.
     */
    private static final long LightInverseSurface         = Color(0xFF29374BL);
    private static final long LightInverseOnSurface       = Color(0xFFEDF2FAL);
    private static final long LightInversePrimary         = Color(0xFFACC7FFL);

    // -- Dark scheme roles --------------------------------------------
    private static final long DarkPrimary                 = Color(0xFFACC7FFL);
    /**
     * Unlike the light set, the four dark on-roles for primary, secondary, tertiary and error each
     * have a distinct literal.
     */
    private static final long DarkOnPrimary               = Color(0xFF092C60L);
    private static final long DarkPrimaryContainer        = Color(0xFF294C8BL);
    private static final long DarkOnPrimaryContainer      = Color(0xFFDCE7FAL);
    private static final long DarkSecondary               = Color(0xFFA2CED9L);
    private static final long DarkOnSecondary             = Color(0xFF073641L);
    private static final long DarkSecondaryContainer      = Color(0xFF254D59L);
    private static final long DarkOnSecondaryContainer    = Color(0xFFD7ECF1L);
    private static final long DarkTertiary                = Color(0xFF83D3E1L);
    private static final long DarkOnTertiary              = Color(0xFF003640L);
    private static final long DarkTertiaryContainer       = Color(0xFF004E5BL);
    private static final long DarkOnTertiaryContainer     = Color(0xFFCBF0F5L);
    private static final long DarkError                   = Color(0xFFFFB4ABL);
    private static final long DarkOnError                 = Color(0xFF690005L);
    private static final long DarkErrorContainer          = Color(0xFF93000AL);
    private static final long DarkOnErrorContainer        = Color(0xFFFFDAD6L);
    /**
     * DarkBackground and DarkSurface share one literal. DarkOnBackground, DarkOnSurface and
     * DarkInverseSurface share another, so those three stay equal only if edited together.
     */
    private static final long DarkBackground              = Color(0xFF101824L);
    private static final long DarkOnBackground            = Color(0xFFE0E8F4L);
    private static final long DarkSurface                 = Color(0xFF101824L);
    private static final long DarkOnSurface               = Color(0xFFE0E8F4L);
    /**
     * DarkSurfaceVariant and DarkOutlineVariant hold the same literal, whereas their light
     * counterparts differ.
     */
    private static final long DarkSurfaceVariant          = Color(0xFF3C4B5EL);
    private static final long DarkOnSurfaceVariant        = Color(0xFFBECBDDL);
    private static final long DarkOutline                 = Color(0xFF8899AFL);
    private static final long DarkOutlineVariant          = Color(0xFF3C4B5EL);
    /**
     * The dark surface containers run opposite to the light ones: each channel increases from
     * Lowest to Highest, with the red byte going 0B, 17, 1C, 26, 30.
     */
    private static final long DarkSurfaceContainerLowest   = Color(0xFF0B121DL);
    private static final long DarkSurfaceContainerLow      = Color(0xFF172130L);
    private static final long DarkSurfaceContainer         = Color(0xFF1C2839L);
    private static final long DarkSurfaceContainerHigh     = Color(0xFF263346L);
    private static final long DarkSurfaceContainerHighest  = Color(0xFF303E52L);
    private static final long DarkInverseSurface          = Color(0xFFE0E8F4L);
    private static final long DarkInverseOnSurface        = Color(0xFF29374BL);
    private static final long DarkInversePrimary          = Color(0xFF294C8BL);

    /**
     * Getters are ordered alphabetically, with dark before light, not in field order. Each returns
     * the field fixed at class initialization, so every call yields the same long without
     * computing anything.
     */
    public static long getDarkBackground() {
        return DarkBackground;
    }

    public static long getDarkError() {
        return DarkError;
    }

    public static long getDarkErrorContainer() {
        return DarkErrorContainer;
    }

    public static long getDarkInverseOnSurface() {
        return DarkInverseOnSurface;
    }

    /**
     * Returns the same value as getLightPrimary and getDarkPrimaryContainer.
     */
    public static long getDarkInversePrimary() {
        return DarkInversePrimary;
    }

    public static long getDarkInverseSurface() {
        return DarkInverseSurface;
    }

    /**
     * Equal to getDarkOnSurface and getDarkInverseSurface, since all three read one literal.
     */
    public static long getDarkOnBackground() {
        return DarkOnBackground;
    }

    public static long getDarkOnError() {
        return DarkOnError;
    }

    public static long getDarkOnErrorContainer() {
        return DarkOnErrorContainer;
    }

    public static long getDarkOnPrimary() {
        return DarkOnPrimary;
    }

    public static long getDarkOnPrimaryContainer() {
        return DarkOnPrimaryContainer;
    }

    public static long getDarkOnSecondary() {
        return DarkOnSecondary;
    }

    public static long getDarkOnSecondaryContainer() {
        return DarkOnSecondaryContainer;
    }

    public static long getDarkOnSurface() {
        return DarkOnSurface;
    }

    public static long getDarkOnSurfaceVariant() {
        return DarkOnSurfaceVariant;
    }

    public static long getDarkOnTertiary() {
        return DarkOnTertiary;
    }

    public static long getDarkOnTertiaryContainer() {
        return DarkOnTertiaryContainer;
    }

    public static long getDarkOutline() {
        return DarkOutline;
    }

    /**
     * Returns the same value as getDarkSurfaceVariant.
     */
    public static long getDarkOutlineVariant() {
        return DarkOutlineVariant;
    }

    public static long getDarkPrimary() {
        return DarkPrimary;
    }

    public static long getDarkPrimaryContainer() {
        return DarkPrimaryContainer;
    }

    public static long getDarkSecondary() {
        return DarkSecondary;
    }

    public static long getDarkSecondaryContainer() {
        return DarkSecondaryContainer;
    }

    /**
     * Returns the same value as getDarkBackground, since both fields are built from one literal.
     */
    public static long getDarkSurface() {
        return DarkSurface;
    }

    public static long getDarkSurfaceContainer() {
        return DarkSurfaceContainer;
    }

    public static long getDarkSurfaceContainerHigh() {
        return DarkSurfaceContainerHigh;
    }

    public static long getDarkSurfaceContainerHighest() {
        return DarkSurfaceContainerHighest;
    }

    public static long getDarkSurfaceContainerLow() {
        return DarkSurfaceContainerLow;
    }

    public static long getDarkSurfaceContainerLowest() {
        return DarkSurfaceContainerLowest;
    }

    public static long getDarkSurfaceVariant() {
        return DarkSurfaceVariant;
    }

    public static long getDarkTertiary() {
        return DarkTertiary;
    }

    public static long getDarkTertiaryContainer() {
        return DarkTertiaryContainer;
    }

    /**
     * The light getters start here, again in alphabetical order rather than in the order the
     * fields are declared.
     */
    public static long getLightBackground() {
        return LightBackground;
    }

    public static long getLightError() {
        return LightError;
    }

    public static long getLightErrorContainer() {
        return LightErrorContainer;
    }

    public static long getLightInverseOnSurface() {
        return LightInverseOnSurface;
    }

    /**
     * Returns the same value as getDarkPrimary.
     */
    public static long getLightInversePrimary() {
        return LightInversePrimary;
    }

    public static long getLightInverseSurface() {
        return LightInverseSurface;
    }

    public static long getLightOnBackground() {
        return LightOnBackground;
    }

    public static long getLightOnError() {
        return LightOnError;
    }

    public static long getLightOnErrorContainer() {
        return LightOnErrorContainer;
    }

    /**
     * Equal to getLightOnSecondary, getLightOnTertiary, getLightOnError and
     * getLightSurfaceContainerLowest.
     */
    public static long getLightOnPrimary() {
        return LightOnPrimary;
    }

    public static long getLightOnPrimaryContainer() {
        return LightOnPrimaryContainer;
    }

    public static long getLightOnSecondary() {
        return LightOnSecondary;
    }

    public static long getLightOnSecondaryContainer() {
        return LightOnSecondaryContainer;
    }

    public static long getLightOnSurface() {
        return LightOnSurface;
    }

    public static long getLightOnSurfaceVariant() {
        return LightOnSurfaceVariant;
    }

    public static long getLightOnTertiary() {
        return LightOnTertiary;
    }

    public static long getLightOnTertiaryContainer() {
        return LightOnTertiaryContainer;
    }

    public static long getLightOutline() {
        return LightOutline;
    }

    public static long getLightOutlineVariant() {
        return LightOutlineVariant;
    }

    public static long getLightPrimary() {
        return LightPrimary;
    }

    public static long getLightPrimaryContainer() {
        return LightPrimaryContainer;
    }

    public static long getLightSecondary() {
        return LightSecondary;
    }

    public static long getLightSecondaryContainer() {
        return LightSecondaryContainer;
    }

    /**
     * Returns the same value as getLightBackground.
     */
    public static long getLightSurface() {
        return LightSurface;
    }

    public static long getLightSurfaceContainer() {
        return LightSurfaceContainer;
    }

    public static long getLightSurfaceContainerHigh() {
        return LightSurfaceContainerHigh;
    }

    public static long getLightSurfaceContainerHighest() {
        return LightSurfaceContainerHighest;
    }

    public static long getLightSurfaceContainerLow() {
        return LightSurfaceContainerLow;
    }

    /**
     * Shares its value with the four light on-roles while sitting at the top end of the decreasing
     * light container ladder.
     */
    public static long getLightSurfaceContainerLowest() {
        return LightSurfaceContainerLowest;
    }

    public static long getLightSurfaceVariant() {
        return LightSurfaceVariant;
    }

    public static long getLightTertiary() {
        return LightTertiary;
    }

    /**
     * This is the last getter; a new role field needs its own getter, because the fields are
     * private and nothing else exposes them.
     */
    public static long getLightTertiaryContainer() {
        return LightTertiaryContainer;
    }
}
