package app.core.task;

import android.os.AsyncTask;

import com.cyrazo.utils.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts one request built by ActivityHelper.getAPIRequest to AppConfig.apiUrl in the background and
 * hands the JSON reply to onPostExecute. A failed call or an unreadable reply gives an empty
 * object, which the tasks report as a server error.
 */
public abstract class ApiTask extends AsyncTask<String, String, JSONObject> {

    private static final OkHttpClient httpClient = new OkHttpClient();

    private final RequestBody requestBody;

    protected ApiTask(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        Request request = new Request.Builder().url(AppConfig.apiUrl).post(requestBody).build();
        try (Response response = httpClient.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * The "user" object of a reply, or an empty one.
     */
    protected static JSONObject getUser(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        return user != null ? user : new JSONObject();
    }
}
