/*
 * A one-method contract where implementations decide what start() launches, and callers get no
 * result back.
 */
package com.galdarel.app.ui.pairing;

public interface NtfyServiceStarter {
    void start();
}
