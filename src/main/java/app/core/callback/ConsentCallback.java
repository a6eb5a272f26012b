/*
 * Callback with a single no-argument method, called when consent has been updated.
 */
package app.core.callback;

public interface ConsentCallback {

    void onConsentUpdate();
}
