/*
 * Receives LoginTask's start, then the parsed login reply fields.
 */
package app.data.listener;

public interface LoginCallback {

    void onStart();

    void onResult(String result, String islogin, String message, String user_id, String user_name);
}
