// Stand-in for the ads consent SDK: a plain dialog that asks for personalized or non-personalized ads.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedAdsOption;
    private final boolean nonPersonalizedAdsOption;
    private boolean showing;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener;
        this.personalizedAdsOption = builder.personalizedAdsOption;
        this.nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
    }

    /**
     * Reports the form as loaded on the main thread without fetching anything, so
     * onConsentFormError never fires here, whereas the SDK loads a web form that can fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        if (listener != null) {
            listener.onConsentFormOpened();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage("Privacy policy: " + privacyUrl);
        if (personalizedAdsOption) {
            dialog.setPositiveButton("Personalized ads",
                    (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedAdsOption) {
            dialog.setNegativeButton("Non-personalized ads",
                    (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.setOnDismissListener(d -> showing = false);
        showing = true;
        dialog.show();
    }

    public boolean isShowing() {
        return showing;
    }

    private void choose(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        if (listener != null) {
            // userPrefersAdFree is always false in this stub; the SDK passes true when the user
            // picks its ad-free option.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener l) {
            this.listener = l;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            this.personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            this.nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
