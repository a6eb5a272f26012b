// Stand-in for Google Sign-In: reads the account from the picker's result and remembers it by id token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GoogleSignIn {

    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    private static final Map<String, GoogleSignInAccount> ACCOUNTS_BY_ID_TOKEN = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Serializable extra = data == null ? null : data.getSerializableExtra(EXTRA_ACCOUNT);
        if (!(extra instanceof GoogleSignInAccount)) {
            return Task.forException(new Exception("No Google account in the sign-in result"));
        }
        GoogleSignInAccount account = (GoogleSignInAccount) extra;
        if (account.getIdToken() != null) {
            synchronized (ACCOUNTS_BY_ID_TOKEN) {
                ACCOUNTS_BY_ID_TOKEN.put(account.getIdToken(), account);
            }
        }
        return Task.forResult(account);
    }

    /** The account read earlier for this id token, or null; used by the Firebase Auth stand-in. */
    public static GoogleSignInAccount findAccountByIdToken(String idToken) {
        synchronized (ACCOUNTS_BY_ID_TOKEN) {
            return ACCOUNTS_BY_ID_TOKEN.get(idToken);
        }
    }
}
