/*
 * A start notice, then the call's status, result code and message as strings.
 */
package core.music.interfaces;

public interface ApiCallback {

    void onStart();

    void onEnd(String successStatus, String resultCode, String resultMessage);
}
