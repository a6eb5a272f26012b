package app.data.task;

import android.os.AsyncTask;

import app.data.listener.LoginCallback;

import com.cyrazo.utils.ActivityHelper;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts the "user_login" request and reports the status, the login result, the message and the
 * user's id and name.
 */
public class LoginTask extends AsyncTask<String, String, JSONObject> {

    private final LoginCallback callback;
    private final RequestBody requestBody;

    public LoginTask(LoginCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return ActivityHelper.postRequest(requestBody);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject user = ActivityHelper.getUser(json);
        callback.onResult(json.optString("status"), json.optString("success"), json.optString("message"),
                user.optString("user_id"), user.optString("name"));
    }
}
