package com.cyrazo.utils;

import android.content.Context;
import android.util.Log;

import app.core.callback.ConsentCallback;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.cyrazo.soyluna.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private Context context;
    private ConsentForm consentForm;
    private ConsentCallback callback;


    public ConsentManager(Context context, ConsentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void showLoadedConsentForm() {
        if (consentForm != null) {
            consentForm.show();
        }
    }

    /**
     * Richiede lo stato del consenso utente all'SDK di pubblicità
     * Determina se mostrare il modulo di consenso o richiamare il callback
     */
    public void requestConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {AppConfig.publisherId};
        // The request carries a single publisher id from AppConfig. A failed update still runs the
        // callback, so the caller goes on.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                switch (consentStatus) {
                    // UNKNOWN either shows the form, with the callback coming when it closes, or
                    // falls through to the callback below.
                    case UNKNOWN:
                        // Mostra il modulo solo se richiesto, altrimenti prosegue come consenso dato
                        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                            break;
                        }
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        callback.onConsentUpdate();
                        break;
                    // Any other status gets no callback.
                    default:
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                callback.onConsentUpdate();
            }
        });
    }

    public Boolean isEeaUser() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        return consentInformation.isRequestLocationInEeaOrUnknown();
    }

    /**
     * Apre la schermata di condizioni privacy
     * Gestisce la costruzione del form di consenso con listener per accettazione o errore
     */
    public void showConsentForm() {
        // If the string is not a valid URL, null is passed to the builder.
        URL privacyPolicyURL = null;
        try {
            privacyPolicyURL = new URL(context.getString(R.string.privacypolicy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder consentFormBuilder = new ConsentForm.Builder(context, privacyPolicyURL);
        consentFormBuilder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consenso gestito!
                Log.d("consentStatus_form", consentStatus.toString());
                // The callback runs on every close, whatever status the user picked.
                callback.onConsentUpdate();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Errore di gestione della richiesta
                Log.d("errorDescription", errorDescription);
                callback.onConsentUpdate();
            }

            @Override
            public void onConsentFormLoaded() {
                showLoadedConsentForm();
            }

            @Override
            public void onConsentFormOpened() {
            }
        });
        consentFormBuilder.withPersonalizedAdsOption();
        consentFormBuilder.withNonPersonalizedAdsOption();
        // The form is kept in a field so showLoadedConsentForm can reach it later.
        consentForm = consentFormBuilder.build();
        consentForm.load();
    }

}
