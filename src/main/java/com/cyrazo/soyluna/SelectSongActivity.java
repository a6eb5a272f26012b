/*
 * Lets the user pick songs from a list and then either adds them to a playlist or removes them.
 * onCreate reads the pid, type and optional play_id extras, and the type decides which songs are
 * loaded: recent, playlist, a passed array for editing, or favourites otherwise. The songs go into
 * a SelectableSongsAdapter, and the adapter's selected count is mirrored into the toolbar title
 * both after item taps and after the select-all checkbox in the menu. The add view hands the
 * selection to addSelectedSongs. That method writes each song through the AdManager instance and
 * then closes the screen.
 */
package com.cyrazo.soyluna;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectableSongsAdapter;
import app.music.listener.ItemClickListener;
import app.core.model.Song;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/*
 * Activity for adding songs to a playlist,
 * or removing them when editing.
 */

public class SelectSongActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate before the adapter is built; the adapter and updateEmptyView both
     * read this same list.
     */
    ArrayList<Song> songs;
    SelectableSongsAdapter adapter;

    Toolbar toolbar;
    RecyclerView songRecycler;
    CheckBox selectAllBox;
    TextView addView;
    FrameLayout emptyContainer;

    ActivityHelper uiHelper;
    AdManager songRepository;

    /**
     * playlistId and sourceType are overwritten from the intent; playId keeps its empty default
     * unless the source type is the playlist string.
     */
    String playlistId = "", sourceType = "", playId = "";

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for ViewPumpContextWrapper's result before anything else, so
        // later getString calls and inflation resolve through the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_song);

        // get playlist id and
        // type of source.
        playlistId = getIntent().getStringExtra("pid");
        // sourceType is compared with string resources right below, so the type extra must be
        // present; a null here fails on the first equals call.
        sourceType = getIntent().getStringExtra("type");

        // play_id names the playlist whose songs are listed, while pid (playlistId) is where
        // selected songs are added.
        if (sourceType.equals(getString(R.string.playlist))) {
            playId = getIntent().getStringExtra("play_id");
        }

        songRepository = new AdManager(this);
        uiHelper = new ActivityHelper(this);

        uiHelper = new ActivityHelper(this);
        uiHelper.setupWindow(getWindow());
        uiHelper.styleWindow(getWindow());

        // ------- toolbar start ------ //
        toolbar = findViewById(R.id.toolbar_select);
        // Nothing is checked yet, so the title starts at zero; onItemClick and toggleSelectAll
        // later rewrite it with the adapter's count.
        toolbar.setTitle("0 " + getString(R.string.selected));

        setSupportActionBar(toolbar);
        ActionBar actionBarObj = getSupportActionBar();

        actionBarObj.setDisplayHomeAsUpEnabled(true);
        // ------ toolbar end ------- //

        addView = findViewById(R.id.tv_select_add);
        addView.setTypeface(addView.getTypeface(), Typeface.BOLD);

        // ------- empty view start ------ //
        emptyContainer = findViewById(R.id.fl_empty);
        // ------ empty view end ------- //

        // ------- loading data start ------ //
        songs = new ArrayList<>();

        // The first matching type wins and any unmatched type falls through to favourites; for
        // example, the profile_edit type loads the passed array and relabels the button.
        if (sourceType.equals(getString(R.string.nav_recent))) {
            songs.addAll(songRepository.getRecentSongs(false, AppConfig.recentLimit));

        } else if (sourceType.equals(getString(R.string.playlist))) {
            songs.addAll(songRepository.getPlaylistSongs(playId, false));

        } else if (sourceType.equals(getString(R.string.profile_edit))) {

            // The array extra must hold an ArrayList of Song; the cast is unchecked, and addAll
            // would throw if the extra were absent.
            ArrayList<Song> passedSongs = (ArrayList<Song>) getIntent().getSerializableExtra("array");
            songs.addAll(passedSongs);

            // The relabel matches addSelectedSongs, which removes instead of adding for this same
            // type.
            addView.setText(getString(R.string.remove));

        } else {
            // addAll copies the elements into songs, so later changes to the static favourites
            // list do not change this screen's list.
            songs.addAll(AppConfig.favoriteSongs);
        }
        // ------- loading data end ------ //

        // ------- recycler view start ------ //
        songRecycler = findViewById(R.id.rv_select);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        songRecycler.setLayoutManager(mLayoutManager);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        songRecycler.setNestedScrollingEnabled(false);

        // ------ recycler view end ------- //

        // checkbox selection
        adapter = new SelectableSongsAdapter(this, songs, new ItemClickListener() {

            @Override
            public void onClick() { }

            @Override
            public void onItemClick(int pos) {
                // The count is read back from the adapter after each tap rather than tracked here,
                // so it always matches the adapter's own selection state.
                getSupportActionBar().setTitle(adapter.getSelectedCount()+" "+getString(R.string.selected));
            }
        });

        addView.setOnClickListener(v -> {

            addSelectedSongs(v);

        });

        songRecycler.setAdapter(adapter);

        // Called only here, once the adapter is attached, because songs is not changed again after
        // onCreate.
        updateEmptyView();
    }

    // method to update view when
    // songs will be available/
    // not available
    private void updateEmptyView() {

        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songRecycler.setVisibility(View.VISIBLE);

        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songRecycler.setVisibility(View.GONE);

            // Clearing first keeps repeated calls from stacking several placeholder views in the
            // container.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView msgText = dialogView.findViewById(R.id.tv_empty_msg);
            msgText.setText(getString(R.string.error_no_songs_found));

            View retryBtn = dialogView.findViewById(R.id.btn_empty_try);
            // The retry, downloads and library buttons are hidden, so the placeholder shows only
            // the no-songs message.
            retryBtn.setVisibility(View.GONE);

            View downLoadBtn = dialogView.findViewById(R.id.btn_empty_downloads);
            downLoadBtn.setVisibility(View.GONE);

            View openLibraryBtn = dialogView.findViewById(R.id.btn_empty_music_lib);
            openLibraryBtn.setVisibility(View.GONE);

            emptyContainer.addView(dialogView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_checkbox, menu);
        // selectAllBox is the action view of the menu item, so it exists only once the options
        // menu has been created.
        selectAllBox = (CheckBox) menu.findItem(R.id.menu_cb).getActionView();
        selectAllBox.setOnCheckedChangeListener((compoundButton, b) -> {

            toggleSelectAll(compoundButton, b);

        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // method to select or deselect all songs
    private void toggleSelectAll(CompoundButton compoundButton, boolean checked) {
        // The adapter applies the bulk change first, so the title then shows the new total, e.g.
        // all ten songs after checking the box on a ten-song list.
        adapter.selectAll(checked);
        getSupportActionBar().setTitle(adapter.getSelectedCount()+" "+getString(R.string.selected));
    }

    // method to add selected songs to the playlist,
    // or remove them when editing
    private void addSelectedSongs(View v) {

        ArrayList<Song> selectedSongs = adapter.getSelectedSongs();

        // With nothing selected, a toast is shown and the screen stays open.
        if (selectedSongs.size() > 0) {

            for (int i = 0; i< selectedSongs.size(); i++) {

                // The type decides the action per song. For example, three songs picked from the
                // recent list produce three addToPlaylist calls with playlistId, while the
                // profile_edit type removes each song by id.
                if (!sourceType.equals(getString(R.string.profile_edit))) {
                    // add selected songs to playlist
                    songRepository.addToPlaylist(selectedSongs.get(i), playlistId,false);

                } else {
                    // remove selected songs
                    songRepository.removeSong(selectedSongs.get(i).getId(), false);
                }
            }

            // finish runs only after every song has been written.
            finish();

        } else {
            Toast.makeText(this, getString(R.string.select_song), Toast.LENGTH_SHORT).show();
        }
    }
}
