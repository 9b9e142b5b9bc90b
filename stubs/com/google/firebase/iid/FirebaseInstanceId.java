// Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId): without the
// Firebase service no token is ever issued, so getToken() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
