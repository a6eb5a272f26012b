/*
 * Shows the device's albums in a two-column grid. A background task reads them once into the
 * process-wide AppConfig.albums list, and a single AlbumAdapter then wraps that list. Loading
 * starts only when the fragment becomes visible after its view exists, and onPostExecute builds
 * the adapter and switches between the grid and an empty-state view. A tap on a grid cell goes to
 * ActivityHelper.handleItemClick, and the helper is built with onAlbumClick as its callback. The
 * search menu filters the adapter while the search view is expanded.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter;
import app.core.model.Album;

import com.cyrazo.soyluna.R;
import com.cyrazo.soyluna.SongByOfflineActivity;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Two-column grid of the device's albums, read from MediaStore into the shared
 * AppConfig.albums. Loading is started from setUserVisibleHint, not from onCreateView.
 */
public class AlbumsFragment extends Fragment {

    private ActivityHelper musicHelper;
    private RecyclerView albumList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled from a string resource in onCreateView, and shown by updateEmptyView when no albums
     * were found.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    /**
     * Created in the constructor but attached only in onCreateOptionsMenu, after the SearchView
     * exists.
     */
    SearchView.OnQueryTextListener queryListener;
    private AlbumAdapter adapter;
    /**
     * Set once the adapter exists, so setUserVisibleHint does not start another load.
     */
    private Boolean loaded = false;

    public AlbumsFragment() {
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves the handling of a submitted query to the SearchView
                // itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the list unless the search view is collapsed
                if (adapter != null && !searchView.isIconified()) {
                    adapter.getFilter().filter(query);
                    adapter.notifyDataSetChanged();
                }
                // Returns true even when no filtering ran, so the change always counts as handled.
                return true;
            }
        };
    }
    /**
     * Adds one Album per MediaStore album row to AppConfig.albums; it runs on LoadAlbumsTask's
     * background thread. A null cursor or a query with no rows adds nothing. The artwork string
     * fills both image fields of Album.
     */
    private void loadAlbumsFromDevice() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS};

        // No selection and no sort order are given, so every album row comes back in the
        // provider's default order.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
            // The column indexes are looked up once, before the loop, because they are the same
            // for every row.
            int id = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            int albumName = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int albumArtist = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                do {
                    // Both Media._ID and Albums._ID name the "_id" column, so this lookup finds
                    // the same column as id. The artwork URI is built from that row id.
                    String pathArtwork = String.valueOf(musicHelper.getAlbumArtUri(cursor.getInt(
                            cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                        AppConfig.albums.add(new Album(
                                String.valueOf(cursor.getLong(id)),
                                cursor.getString(albumName), String.valueOf(pathArtwork),
                                String.valueOf(pathArtwork), cursor.getString(albumArtist)));
                }
                while (cursor.moveToNext());
            }
        }
        // The cursor is closed after the loop. A null result from the query leaves nothing to
        // close.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * albumId is not used. The id and name come from the adapter's album at position, and the
     * "type" extra is the albums string resource.
     */
    private void onAlbumClick(int position, String albumId) {
        final Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
        intent.putExtra("id", this.adapter.getAlbum(position).getId());
        intent.putExtra("name", this.adapter.getAlbum(position).getName());
        intent.putExtra("type", this.getString(R.string.albums));
        startActivity(intent);
    }
    /**
     * The tapped view is not used. Only the position and an empty string are passed to the helper.
     */
    private void onGridItemClick(View view, int position) {
        musicHelper.handleItemClick(position, "");
    }
    /**
     * position is ignored, and each call returns a new fragment with no arguments.
     */
    public static AlbumsFragment newInstance(int position) {
        AlbumsFragment f = new AlbumsFragment();
        return f;
    }
    private void showAlbums() {
        // The adapter is created once over the shared AppConfig.albums; later calls only update
        // the empty view.
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), AppConfig.albums, false);
            albumList.setAdapter(adapter);
            loaded = true;
        }
        updateEmptyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A load starts only when three things hold: the fragment is visible, the view exists, and
        // no adapter was made yet. For example, if the fragment becomes visible before
        // onCreateView runs, albumList is still null and nothing loads at that moment.
        if(isVisibleToUser && albumList != null && !loaded ){
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void updateEmptyView() {

        // The check is made on the shared list, not on the adapter's filtered contents, so a
        // search with no match still shows the grid.
        if (AppConfig.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            // getContext requires the fragment to be attached when the empty view is built.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated with no parent and then added to the container. Its three
            // buttons are hidden, so only the message shows.
            View viewEmpty = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = viewEmpty.findViewById(R.id.tv_empty_msg);
           emptyMsg.setText(emptyMessage);

            viewEmpty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            viewEmpty.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            viewEmpty.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyContainer.addView(viewEmpty);
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu is cleared first so that items inflated earlier, by this fragment or another,
        // do not stay in it.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The helper's click callback is routed to onAlbumClick.
        musicHelper = new ActivityHelper(getActivity(), (position, albumId) -> onAlbumClick(position, albumId));
        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        albumList = view.findViewById(R.id.rv_albums);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(mLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        // RecyclerItemClickListener reports taps by position, which onGridItemClick passes on to
        // the helper.
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view1, position) -> onGridItemClick(view1, position)));

        // Without this call, onCreateOptionsMenu is never invoked and the search item never
        // appears.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * The task is an inner class and holds a reference to the fragment while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The device is queried only while the shared list is empty, so a later task reuses
            // albums already read. The String result is always null and is not used.
            if (AppConfig.albums.size() == 0) {
                loadAlbumsFromDevice();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // If the fragment was detached during the query, the adapter is not made and the
            // spinner is left as it is.
            if (getActivity() != null) {
                showAlbums();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread before doInBackground. It hides both the list and the
            // empty view and shows only the spinner.
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }
    }
}
