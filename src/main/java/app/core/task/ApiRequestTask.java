package app.core.task;

import com.cyrazo.utils.AppConfig;

import core.music.interfaces.ApiCallback;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts one request built by ActivityHelper.getAPIRequest and reports the reply's status, result
 * code and message. A successful reply that carries the user (profile load and update) refreshes
 * AppConfig.defaultUserInfo.
 */
public class ApiRequestTask extends ApiTask {

    private final ApiCallback callback;

    public ApiRequestTask(ApiCallback callback, RequestBody requestBody) {
        super(requestBody);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null && json.optString("success").equals("1")) {
            AppConfig.defaultUserInfo.setName(user.optString("name"));
            AppConfig.defaultUserInfo.setEmail(user.optString("email"));
            AppConfig.defaultUserInfo.setMobile(user.optString("phone"));
        }
        callback.onEnd(json.optString("status"), json.optString("success"), json.optString("message"));
    }
}
