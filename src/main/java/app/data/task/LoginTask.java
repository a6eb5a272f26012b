package app.data.task;

import app.core.task.ApiTask;
import app.data.listener.LoginCallback;


import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts the "user_login" request and reports the status, the login result, the message and the
 * user's id and name.
 */
public class LoginTask extends ApiTask {

    private final LoginCallback callback;

    public LoginTask(LoginCallback callback, RequestBody requestBody) {
        super(requestBody);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject user = getUser(json);
        callback.onResult(json.optString("status"), json.optString("success"), json.optString("message"),
                user.optString("user_id"), user.optString("name"));
    }
}
