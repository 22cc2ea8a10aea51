// Stand-in for Firebase's instance id: not the real SDK; the token is a random one
// made once per process, no server is asked.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String c() {
        return token;
    }
}
