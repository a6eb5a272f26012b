// Stand-in for Firebase Auth: signs in locally with a Google account that Google Sign-In has read.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential c) {
        // Only id tokens that GoogleSignIn read in this process are accepted, and the user is kept
        // in memory only, while Firebase persists it.
        GoogleSignInAccount account = GoogleSignIn.findAccountByIdToken(c.getIdToken());
        if (account == null) {
            return Task.forException(new Exception("Unknown id token"));
        }
        final FirebaseUser user = new FirebaseUser(account.getDisplayName(), account.getEmail(),
                "google-" + account.getId());
        currentUser = user;
        return Task.forResult(() -> user);
    }
}
