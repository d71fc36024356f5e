/*
 * Stand-in for Firebase Installations (not served here). The installation id (FID) is made once per
 * process: 22 characters of URL-safe base64 over 16 random bytes, with the FID's first four bits set
 * to 0111 as the real ids have. Not part of the app.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private String id;

    private FirebaseInstallations() {}

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            byte[] bytes = new byte[17];
            new SecureRandom().nextBytes(bytes);
            bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
            id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).substring(0, 22);
        }
        return Tasks.forResult(id);
    }
}
