package app.core.model;

import java.io.Serializable;

/**
 * The app details the server sends with the version check; the settings screen shows its privacy
 * policy.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private String privacyPolicy;

    public Account(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
