// Stand-in for Google Sign-In: the signed-in Google account handed back by the sign-in screen.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Unlike the SDK class, this one is Serializable and has a public constructor.
 */
public class GoogleSignInAccount implements Serializable {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
