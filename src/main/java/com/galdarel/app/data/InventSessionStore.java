/*
 * Loads, saves and clears the one stored Invent SSO session.
 */
package com.galdarel.app.data;

/**
 * Persists the authenticated Invent SSO session the app knows.
 */
public interface InventSessionStore {
    InventSession load();

    void save(InventSession session);

    void clear();
}
