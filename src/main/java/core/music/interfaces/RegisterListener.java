/*
 * Receives LoadRegister's start notice, then the status, result, message and the user's id, name,
 * email and phone.
 */
package core.music.interfaces;

public interface RegisterListener {

    void onStart();

    void onEnd(String successStatus, String resultCode, String resultMessage, String userId, String userName, String userEmail, String userPhone);
}
