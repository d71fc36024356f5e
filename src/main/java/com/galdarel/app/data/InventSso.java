/*
 * Static sign-on constants on a holder whose constructor is private.
 */
package com.galdarel.app.data;

/**
 * Client-side constants for the single Invent SSO the app authenticates against. These
 * are app-fixed values, not user-entered.
 */
public final class InventSso {
    public static final int $stable = 0;

    private InventSso() {
    }

    public static final String ISSUER = "https://sso.auth.example";

    public static final String CLIENT_ID = "signet-app";

    /**
     * Space-separated OAuth scopes, where openid marks an OpenID Connect request and
     * offline_access asks for a refresh token.
     */
    public static final String SCOPE = "openid profile email offline_access";

    public static final InventSso INSTANCE = new InventSso();
}
