/*
 * Fetches a JSON array from AppConfig.moreAppsUrl with Volley when the view is created, turns each
 * object into a MoreMusicItem, and shows the items in a single-column grid through
 * MoreMusicAdapter. A text view replaces the list when nothing was parsed. Each view makes its own
 * request queue, and onDestroyView cancels and stops it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MoreMusicAdapter;
import app.music.model.MoreMusicItem;

import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreWallpaperFragment extends Fragment {

    private RecyclerView wallpaperList;
    private MoreMusicAdapter adapter;
    private TextView emptyText;

    /**
     * Made new in onCreateView, so items from an earlier view do not carry over.
     */
    private List<MoreMusicItem> wallpapers;
    private RequestQueue requestQueue;

    private void requestWallpapers() {
        // A new queue is made for each view. It is kept in a field so that onDestroyView can
        // cancel and stop it.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        String mUrl = AppConfig.moreAppsUrl+getString(R.string.song_id);
        // A GET with no body. The URL ends with the song_id string
        // resource. An error only shows a toast, and no adapter is set. Neither arrives once the
        // view is destroyed, since onDestroyView cancels the request.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, mUrl, null,
                response -> parseWallpapers(response),
                error -> showError(error));

        requestQueue.add(request);
    }

    private void parseWallpapers(JSONArray response) {

        // Each object must have all five keys with the right types. A missing or mistyped key
        // skips only that object, with a toast. For example, if 3 objects arrive and the second
        // lacks link_morewall, 2 items are added.
        for(int i = 0; i < response.length(); i++) {
            try {
                JSONObject item = response.getJSONObject(i);

                MoreMusicItem mItem = new MoreMusicItem();
                mItem.setId(item.getInt("id_morewall"));
                mItem.setTitle(item.getString("title_morewall"));
                mItem.setCover(item.getString("cover_morewall"));
                mItem.setLink(item.getString("link_morewall"));
                mItem.setStatus(item.getInt("status_morewall"));

                wallpapers.add(mItem);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Error" + e.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // The adapter is set once, after the whole array is read. An empty array still gets an
        // adapter and then shows the empty text.
        adapter = new MoreMusicAdapter(getActivity().getApplicationContext(), wallpapers);
        wallpaperList.setAdapter(adapter);

        updateEmptyView();
    }

    private void showError(VolleyError response) {
        // The toast shows the error's toString, and the list and empty text are left unchanged.
        Toast.makeText(getActivity().getApplicationContext(), "Error" + response.toString(),
                Toast.LENGTH_SHORT).show();
    }

    private void updateEmptyView() {

        // Until a response arrives, neither view's visibility is set here, so both keep their
        // layout defaults.
        if (wallpapers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            wallpaperList.setVisibility(View.GONE);
        } else {
            wallpaperList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_morewallpaper, container,
                false);

        emptyText = (TextView) rootView.findViewById(R.id.more_wall_empty);
        wallpaperList = (RecyclerView) rootView.findViewById(R.id.rv_moreapp);
        wallpapers = new ArrayList<>();

        // A span count of 1 makes the grid lay its items out as a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        wallpaperList.setLayoutManager(mLayoutManager);

        requestWallpapers();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A cancelled request delivers neither response nor error, and stop ends the queue's threads.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
        super.onDestroyView();
    }
}
