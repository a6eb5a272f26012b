package core.music.asynctask;

import app.core.task.ApiTask;

import core.music.interfaces.RegisterListener;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts the "user_register" request (email or Google account) and reports the status, the
 * result, the message and the stored user's id, name, email and phone.
 */
public class LoadRegister extends ApiTask {

    private final RegisterListener listener;

    public LoadRegister(RegisterListener listener, RequestBody requestBody) {
        super(requestBody);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject user = getUser(json);
        listener.onEnd(json.optString("status"), json.optString("success"), json.optString("message"),
                user.optString("user_id"), user.optString("name"), user.optString("email"), user.optString("phone"));
    }
}
