/*
 * Turns one API response into Song objects for a SongListListener. onStart fires before the
 * request runs. Afterwards each entry of the "songs" array is mapped to a Song, and the list is
 * handed over together with the status, success and message strings.
 */
package app.music.task;

import app.core.model.Song;
import app.core.task.ApiTask;
import app.music.listener.SongListListener;


import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a song list request (one page) and reports the status, result code, message and songs.
 */
public class SongListTask extends ApiTask {

    private final SongListListener listener;

    public SongListTask(SongListListener listener, RequestBody requestBody) {
        super(requestBody);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        ArrayList<Song> songs = new ArrayList<>();
        JSONArray array = json.optJSONArray("songs");
        // A missing "songs" array gives an empty list rather than an error, so the listener still
        // gets onResult.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // In the column order AdManager stores (…, image, path, album_id, …), the path and
            // album id are left empty, so PlayerService plays these songs from their url. Absent
            // keys become "" through optString.
            songs.add(new Song(item.optString("id"), item.optString("title"), item.optString("artist"),
                    item.optString("url"), item.optString("image"), "", "", item.optString("views"),
                    item.optString("downloads"), item.optString("rate_avg"), item.optString("category")));
        }
        listener.onResult(json.optString("status"), json.optString("success"), json.optString("message"), songs);
    }
}
