/*
 * Lists the device's audio artists in a three-column grid and lets the toolbar search filter them.
 * The artists are read from MediaStore on a background task into the shared static
 * AppConfig.artistList. Loading starts in setUserVisibleHint once onCreateView has set up the
 * views. LoadArtistsTask shows the progress bar, queries only while the shared list is empty, then
 * builds the adapter and switches between the grid and the empty view. Item touches go to
 * ActivityHelper, which was constructed with openArtistSongs as its callback.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.adapter.CategoryAdapter;
import app.core.model.Artist;

import com.cyrazo.soyluna.R;
import com.cyrazo.soyluna.SongByOfflineActivity;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistsFragment extends Fragment {

    // --- Utilities ---
    private ActivityHelper helper;

    // --- Widgets ---
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;

    // --- Data & Other Variables ---
    private String emptyMessage = "";
    /**
     * Set once the adapter exists, so later setUserVisibleHint(true) calls do not start another load task.
     */
    private Boolean artistsLoaded = false;
    private CategoryAdapter artistAdapter;

    // --- Menu & Search ---
    private SearchView searchView;
    /**
     * Filtering runs only after showArtists has created the adapter, and only while the search
     * view is expanded. Returning true marks each text change as handled, while returning false
     * from onQueryTextSubmit leaves submit to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if(artistAdapter !=null) {
                if (!searchView.isIconified()) {
                    artistAdapter.getFilter().filter(newText);
                    artistAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    // Open songs for a selected artist
    private void openArtistSongs(int position, String artistName) {
        // The artistName parameter is not used. The id and name come from
        // artistAdapter.getArtist(position), so the adapter must exist before a click reaches this
        // method.
        Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
        intent.putExtra("type", getString(R.string.artist));
        intent.putExtra("id", artistAdapter.getArtist(position).getId());
        intent.putExtra("name", artistAdapter.getArtist(position).getName());
        startActivity(intent);
    }

    // Handle artist category clicks
    private void onCategoryClick(View view, int position) {
        helper.handleItemClick(position, "");
    }

    // Load artists from device
    private void loadArtists() {
        // Only the id and artist name columns are requested, with no selection or sort order, so
        // rows arrive in the provider's default order.
        String[] parameters = new String[] { MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST };

        try {
            Uri artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            Cursor cursor = getActivity().getContentResolver().query(artistUri, parameters, null, null ,null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The numeric _ID is read as a long and turned into text, so 42 becomes "42"
                    // for the Artist constructor.
                    String artistId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    // Appends to the shared static list, so a second call without clearing it
                    // would add every artist again. doInBackground calls this only when the list
                    // is empty.
                    AppConfig.artistList.add(new Artist(artistId, artistName, "null", "null"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure during the query is printed and swallowed. Rows already added stay in
            // the list, and the task then shows those rows or the empty view.
            e.printStackTrace();
        }
    }

    // Show artists in RecyclerView
    private void showArtists() {
        // The adapter is built once over the shared list. Later calls only recompute which of the
        // grid and the empty view is visible.
        if (artistAdapter == null) {
            artistAdapter = new CategoryAdapter(getActivity(), AppConfig.artistList);
            recyclerView.setAdapter(artistAdapter);
            artistsLoaded = true;
        }
        updateEmptyState();
    }

    // Update the empty state layout
    public void updateEmptyState() {
        if (AppConfig.artistList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old children are removed before layout_err_nodata is inflated again, so repeated
            // calls do not stack copies. All three action buttons are hidden, leaving only the
            // message.
            emptyView.removeAllViews();
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView tv = view.findViewById(R.id.tv_empty_msg);
            tv.setText(emptyMessage);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyView.addView(view);
        }
    }

    // Factory method to create fragment instance
    public static ArtistsFragment newInstance(int index) {
        // The index argument is ignored, and each call returns a new fragment with no arguments.
        return new ArtistsFragment();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // A non-null recyclerView means onCreateView has already run. A hint that arrives before
        // that point starts no load.
        if (visible && recyclerView != null) {
            if(!artistsLoaded) {
                new LoadArtistsTask().execute();
            }
        }
        super.setUserVisibleHint(visible);
    }

    // --- ASYNC TASK ---
    @SuppressLint("StaticFieldLeak")
    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Both content views are hidden while loading, so only the progress bar shows until
            // onPostExecute.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        protected String doInBackground(String... args) {
            // Runs off the main thread. If an earlier instance already filled the shared list, the
            // query is skipped and the cached artists are shown.
            if(AppConfig.artistList.size() == 0 ) {
                loadArtists();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            // Views are only updated when getActivity() returns non-null; otherwise they are left
            // as they are.
            if(getActivity() != null) {
                showArtists();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // --- LIFECYCLE METHODS ---
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first makes the inflated search item replace any items already in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_categories, container, false);

        // Initialize utilities and view references
        helper = new ActivityHelper(getActivity(), this::openArtistSongs);
        emptyMessage = getString(R.string.err_no_artist_found);
        progressBar = (CircularProgressBar) root.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) root.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Touches on grid items are routed to onCategoryClick with the touched adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this::onCategoryClick));

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment, and no
        // search view would be attached.
        setHasOptionsMenu(true);
        return root;
    }
}
