// Stand-in for Firebase Auth: the signed-in user made from a Google account.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String displayName;
    private final String email;
    private final String uid;

    FirebaseUser(String displayName, String email, String uid) {
        this.displayName = displayName;
        this.email = email;
        this.uid = uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }
}
