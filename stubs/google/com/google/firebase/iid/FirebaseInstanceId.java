// Stand-in for Firebase Instance ID, which these machines can't reach: hands out a push token made
// for this install of the app.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * New each process start; Firebase's token persists across restarts.
     */
    private final String token = "stub-token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
