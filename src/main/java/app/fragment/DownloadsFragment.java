/*
 * Lists downloaded songs by matching file names in the app's temp folder against the songs the
 * AdManager repository returns. onCreateView builds the views and starts LoadDownloadsTask. That
 * task clears the list and shows a spinner on the main thread, scans on a background thread, and
 * then builds the adapter and chooses between the list and an empty message. Tapping a row loads
 * this list into the shared AppConfig queue and hands the position to ActivityHelper, whose
 * callback starts PlayerService. While the fragment is started, it listens on the event bus and
 * refreshes rows when a sticky Album event arrives.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OfflineSongsAdapter;
import app.music.listener.ItemClickListener;
import app.core.model.Album;
import app.core.model.Song;

import com.cyrazo.soyluna.PlayerService;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.BusManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private CircularProgressBar progressBar;
    /**
     * Filled by scanDownloads off the main thread, shown by the adapter, and copied into
     * AppConfig.songList when a row is tapped.
     */
    private ArrayList<Song> songs;
    private OfflineSongsAdapter adapter;
    private AdManager repository;

    private ActivityHelper playerController;

    /**
     * This tag is compared with AppConfig.queueSource to tell whether the shared queue was last
     * built here.
     */
    private String sourceKey = "download";
    private String emptyMessage = "";


    /**
     * Filtering runs only when an adapter exists and the search view is expanded. Typing before
     * the scan finishes is ignored.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String str) {
            if (!(adapter == null || searchView.isIconified())) {
                adapter.getFilter().filter(str);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }
    };

    /**
     * This is the callback given to ActivityHelper, and it starts PlayerService with the action
     * string action.ACTION_PLAY.
     */
    private void startPlayback(int i, String str) {
        Intent service = new Intent(getActivity(), PlayerService.class);
        service.setAction("action.ACTION_PLAY");
        getActivity().startService(service);
    }

    // Collects the known songs whose id appears in a file name of the temp download folder
    private void scanDownloads() {
        try {
            // The folder is <external storage>/<app_name>/temp. listFiles gives null when that
            // folder is missing or unreadable, which leaves the list empty. Any exception is
            // printed and keeps the songs added so far.
            ArrayList<Song> allSong = this.repository.getSongs();
            File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp").listFiles();
            if (files != null) {
                for (File file : files) {
                    for (int i = 0; i < allSong.size(); i++) {
                        // Substring match on the file name. The first song in getSongs order wins,
                        // and the break keeps each file to at most one song. A song whose id
                        // matches several files is listed once per file, each row with its own path.
                        if (new File(file.getAbsolutePath()).getName().contains(allSong.get(i).getId())) {
                            Song song = allSong.get(i);
                            // The copy keeps the repository song's fields but passes the file's
                            // absolute path as the sixth argument, so the repository's own Song
                            // object is left untouched.
                            song = new Song(song.getId(), song.getTitle(), song.getArtist(), song.getUrl(), song.getImage(), file.getAbsolutePath(),
                                    song.getAlbumId(), song.getViews(), song.getDownloads(), song.getAverageRating(), song.getCategoryName());
                            this.songs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        this.adapter = new OfflineSongsAdapter(this.getActivity(), this.songs, new ItemClickListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onItemClick(int i) {
                // Auto-play is switched off on every tap, whether or not the queue is rebuilt.
                AppConfig.isAutoPlay = Boolean.valueOf(false);
                // Rebuild the shared playlist when it came from another source or holds other
                // songs than this list. Tagging it with sourceKey lets later taps here reuse it.
                if (!AppConfig.queueSource.equals(sourceKey) || !AppConfig.songList.equals(songs)) {
                    // The shared list is cleared and refilled in place instead of being
                    // reassigned, so every holder of that list object sees the new contents.
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(songs);
                    AppConfig.queueSource = sourceKey;
                    AppConfig.isQueueChanged = true;
                }
                AppConfig.queuePosition = i;
                playerController.handleItemClick(i, "");
            }
        }, "downloads");
        this.recyclerView.setAdapter(this.adapter);
        // This runs after the adapter is attached, so the list or the empty message reflects the
        // finished scan.
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus registration is paired with onStop, so events arrive only while the fragment is
        // started. Registering also delivers any sticky Album event posted earlier.
        BusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * A visibility of 0 is VISIBLE and 8 is GONE. The empty layout is rebuilt on each call, and
     * removeAllViews keeps copies from stacking up. The three action buttons are hidden, which
     * leaves only the message. The call needs a non-null context.
     */
    public void updateEmptyState() {
        if (this.songs.size() > 0) {
            this.recyclerView.setVisibility(0);
            this.emptyView.setVisibility(8);
            return;
        }
        this.recyclerView.setVisibility(8);
        this.emptyView.setVisibility(0);
        this.emptyView.removeAllViews();
        View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
        ((TextView) inflate.findViewById(R.id.tv_empty_msg)).setText(this.emptyMessage);
        inflate.findViewById(R.id.btn_empty_try).setVisibility(8);
        inflate.findViewById(R.id.btn_empty_downloads).setVisibility(8);
        inflate.findViewById(R.id.btn_empty_music_lib).setVisibility(8);
        this.emptyView.addView(inflate);
    }

    /**
     * The event is delivered on the main thread. Removing the sticky event stops it from being
     * delivered again at the next registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        BusManager.getBus().removeStickyEvent(album);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items already in the menu, so only the search item is shown.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // The value 9 combines SHOW_AS_ACTION_IF_ROOM (1) and SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
        // (8).
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        this.searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        this.searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);
        this.repository = new AdManager(getActivity());
        this.playerController = new ActivityHelper(getActivity(), (i, str) -> startPlayback(i, str));
        this.emptyMessage = getString(R.string.error_no_songs_found);
        this.songs = new ArrayList();
        this.progressBar = (CircularProgressBar) inflate.findViewById(R.id.pb_song_by_cat);
        this.emptyView = (FrameLayout) inflate.findViewById(R.id.fl_empty);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setHasFixedSize(true);
        // A new scan starts on each view creation, so returning to this screen reads the folder
        // again.
        new LoadDownloadsTask().execute(new String[0]);
        setHasOptionsMenu(true);
        return inflate;
    }


    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The list is cleared before each scan, so a repeated load does not duplicate rows.
            songs.clear();
            emptyView.setVisibility(8);
            recyclerView.setVisibility(8);
            progressBar.setVisibility(0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // This runs on a background thread. It only reads the repository and the file system
            // and appends to songs, and it touches no views.
            scanDownloads();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // A null activity means the fragment has been detached, so the views are not updated.
            if (DownloadsFragment.this.getActivity() != null) {
                setupAdapter();
                DownloadsFragment.this.progressBar.setVisibility(8);
            }
        }
    }


}
