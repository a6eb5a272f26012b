package app.core.task;

import android.content.Context;

import app.core.callback.VersionCallback;
import app.core.model.Account;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;

import org.json.JSONObject;

/**
 * Asks the server for the app details. A successful answer fills AppConfig.latestVersionCode,
 * AppConfig.updateMessage, AppConfig.isAdsEnabled and AppConfig.appDetails (the privacy policy);
 * the status is then reported to the callback.
 */
public class VersionCheckTask extends ApiTask {

    private final VersionCallback callback;

    public VersionCheckTask(Context context, VersionCallback callback) {
        super(new ActivityHelper(context).getAPIRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", null));
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json.optString("success").equals("1")) {
            AppConfig.latestVersionCode = json.optString("app_version");
            AppConfig.updateMessage = json.optString("app_update_desc");
            AppConfig.isAdsEnabled = Boolean.parseBoolean(json.optString("ads_enabled"));
            AppConfig.appDetails = new Account(json.optString("privacy_policy"));
        }
        callback.onResult(json.optString("status"), json.optString("success"), json.optString("message"));
    }
}
