/*
 * A one-method contract where implementations decide what schedule() arranges, and callers get no
 * result back.
 */
package com.galdarel.app.ui.pairing;

public interface RegistrationScheduler {
    void schedule();
}
