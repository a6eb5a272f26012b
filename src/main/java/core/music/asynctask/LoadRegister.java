package core.music.asynctask;

import android.os.AsyncTask;

import com.cyrazo.utils.ActivityHelper;

import core.music.interfaces.RegisterListener;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts the "user_register" request (email or Google account) and reports the status, the
 * result, the message and the stored user's id, name, email and phone.
 */
public class LoadRegister extends AsyncTask<String, String, JSONObject> {

    private final RegisterListener listener;
    private final RequestBody requestBody;

    public LoadRegister(RegisterListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        return ActivityHelper.postRequest(requestBody);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject user = ActivityHelper.getUser(json);
        listener.onEnd(json.optString("status"), json.optString("success"), json.optString("message"),
                user.optString("user_id"), user.optString("name"), user.optString("email"), user.optString("phone"));
    }
}
