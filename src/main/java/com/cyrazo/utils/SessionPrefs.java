/*
 * Wraps a private SharedPreferences file named "session" that holds the login fields the login
 * screen refills, a logged-in flag and a notification switch. Each setter uses apply(), so later
 * reads in the same process see the new value at once while the write to disk happens in the
 * background.
 */
package com.cyrazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.model.UserInfo;

/**
 * The login session and settings kept in SharedPreferences.
 */
public class SessionPrefs {

    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        this.prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the login for the login screen to fill in next time.
     */
    public void saveSession(UserInfo user, boolean rememberMe, String password, String loginType) {
        // The email comes from the user object, while the password and login type come from the
        // caller; all four keys go in one edit, so they are stored together.
        prefs.edit().putString("email", user.getEmail()).putString("password", password)
                .putString("login_type", loginType).putBoolean("remember_me", rememberMe).apply();
    }

    public boolean isRemembered() {
        return prefs.getBoolean("remember_me", false);
    }

    public void setRememberMe(Boolean rememberMe) {
        prefs.edit().putBoolean("remember_me", rememberMe).apply();
    }

    public String getSavedEmail() {
        return prefs.getString("email", "");
    }

    public String getSavedPassword() {
        return prefs.getString("password", "");
    }

    public void setLoggedIn(Boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * Notifications count as on until they are turned off, because the default here is true,
     * unlike remember_me, which defaults to false.
     */
    public boolean isNotificationOn() {
        return prefs.getBoolean("notification", true);
    }

    public void setNotification(boolean notification) {
        prefs.edit().putBoolean("notification", notification).apply();
    }
}
