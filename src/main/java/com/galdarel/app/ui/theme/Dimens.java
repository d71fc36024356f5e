package com.galdarel.app.ui.theme;

public final class Dimens {

    private static final float gutter;
    private static final float cardPadding;

    private static final float actionButtonHeight;
    public static final Dimens INSTANCE = new Dimens();
    private static final float lg;
    private static final float md;
    private static final float sm;
    private static final float xl;
    private static final float xs;
    private static final float xxl;
    public static final int $stable = 0;

    static {
        // Steps grow by 4 up to lg, then by 8 up to xxl: 4, 8, 12, 16, 24, 32.
        xs = 4;
        sm = 8;
        md = 12;
        lg = 16;
        xl = 24;
        xxl = 32;
        // gutter copies lg and cardPadding copies gutter, so all three are 16. These lines must
        // stay after lg is assigned.
        gutter = lg;
        cardPadding = gutter;
        // Stands outside the xs..xxl scale.
        actionButtonHeight = 56;
    }

    private Dimens() {
    }

    /** Outer padding for full-bleed screen content. */
    public float getGutter_D9Ej5fM() {
        return gutter;
    }

    /** Inner padding of a card. */
    public float getCardPadding_D9Ej5fM() {
        return cardPadding;
    }

    /** Height of a full-width primary action button. */
    public float getActionButtonHeight_D9Ej5fM() {
        return actionButtonHeight;
    }

    public float getLg_D9Ej5fM() {
        return lg;
    }

    public float getMd_D9Ej5fM() {
        return md;
    }

    public float getSm_D9Ej5fM() {
        return sm;
    }

    public float getXl_D9Ej5fM() {
        return xl;
    }

    public float getXs_D9Ej5fM() {
        return xs;
    }

    public float getXxl_D9Ej5fM() {
        return xxl;
    }
}
