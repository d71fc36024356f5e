/*
 * Stand-in for Firebase Cloud Messaging (not served here). There is no FCM service to register with, so
 * the registration token is this installation's id and a random secret part, made once per process
 * ("FID:APA91b..." as real tokens read). No message is ever delivered through it: a test drives
 * FirebaseMessagingService.onMessageReceived itself. Not part of the app.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            try {
                String fid = Tasks.await(FirebaseInstallations.getInstance().getId(), 30, TimeUnit.SECONDS);
                byte[] secret = new byte[96];
                new SecureRandom().nextBytes(secret);
                token = fid + ":APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(token);
    }
}
