// Stand-in for the ads consent SDK: keeps the consent status and debug geography in local preferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static final String KEY_DEBUG_GEOGRAPHY = "debug_geography";

    private static ConsentInformation instance;

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The publisher ids are ignored and the stored status comes back without a network call, so
     * onFailedToUpdateConsentInfo never fires, unlike the SDK.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onConsentInfoUpdated(getConsentStatus()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // The stand-in has no location lookup, so only the debug geography decides.
        return getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(preferences.getString(KEY_DEBUG_GEOGRAPHY,
                DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        preferences.edit().putString(KEY_DEBUG_GEOGRAPHY, debugGeography.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(KEY_CONSENT_STATUS,
                ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_CONSENT_STATUS, consentStatus.name()).apply();
    }
}
