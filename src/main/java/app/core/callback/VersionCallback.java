/*
 * Receives VersionCheckTask's start, then its reply's status, result code and message.
 */
package app.core.callback;

public interface VersionCallback {

    void onStart();

    void onResult(String status, String resultCode, String message);
}
