package com.norneria.smagara;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase Cloud Messaging's token service, which a phone reaches through Google Play
 * services: FirebaseMessaging.getToken() completes with a registration token made up as that
 * service issues one (an installation ID, ":APA91b" and a random base64url body, 163 characters),
 * the same for as long as the app's FirebaseMessaging lives. robolectric.properties registers
 * this shadow, so every AppHost launch has it.
 */
@Implements(FirebaseMessaging.class)
public class FcmTokenService {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder BASE64URL = Base64.getUrlEncoder().withoutPadding();
    private String token;

    @Implementation
    protected Task<String> getToken() {
        if (token == null) {
            byte[] installationId = new byte[16], body = new byte[100];
            RANDOM.nextBytes(installationId);
            RANDOM.nextBytes(body);
            installationId[0] = (byte) (0x70 | installationId[0] & 0x0f);   // an installation ID starts with 0111
            token = BASE64URL.encodeToString(installationId) + ":APA91b" + BASE64URL.encodeToString(body);
        }
        return Tasks.forResult(token);
    }
}
