/*
 * Shows the user's saved playlists in a two-column grid, with a button that opens a naming dialog
 * and a toolbar search that filters the grid. The playlists list is created in onCreateView and
 * passed to PlaylistAdapter. Each refresh clears that same list and refills it from
 * AdManager.getPlaylists(false) or from the result of addPlaylist. It then notifies the adapter
 * and recomputes the empty view. Refreshes happen when the fragment becomes visible, on every
 * resume after the first, and after a successful add.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import app.adapter.PlaylistAdapter;
import app.music.listener.ItemClickListener;
import app.music.model.RefreshEvent;

import com.cyrazo.soyluna.R;
import com.cyrazo.soyluna.SongByOFFPlaylistActivity;
import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.ActivityHelper;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {
    // --- Utilities ---
    private ActivityHelper helper;
    private AdManager playlistStore;

    // --- Widgets ---
    private Button addButton;
    private FrameLayout emptyView;
    private RecyclerView recyclerView;

    // --- Data & Other Variables ---
    private PlaylistAdapter playlistAdapter;
    /**
     * Always refilled in place with clear and addAll, so it stays the same instance that was
     * handed to PlaylistAdapter in onCreateView.
     */
    private ArrayList<RefreshEvent> playlists;
    /**
     * Stays false until the first onResume call, which skips a reload because onCreateView has just
     * loaded the list.
     */
    private Boolean playlistsLoaded = false;

    // --- Menu & Search ---
    private SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if(playlistAdapter !=null) {
                // Filters only once the adapter exists and only while the search view is not
                // iconified.
                if (!searchView.isIconified()) {
                    playlistAdapter.getFilter().filter(newText);
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            // Returning true marks the text change as handled. Returning false from submit leaves
            // that action to the SearchView.
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }
    };

    // Open songs for a selected playlist
    private void openPlaylist(int position, String playlistName) {
        Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
        // The whole adapter item at the clicked position is passed under the "item" extra, not an
        // id.
        intent.putExtra("item", playlistAdapter.getItem(position));
        startActivity(intent);
    }

    // Add new playlist button click handler
    private void onAddClick(View v) {
        showAddPlaylistDialog();
    }

    // Add playlist & update adapter
    private void addPlaylist(EditText editTextPlaylistName, Dialog dialog, View v) {
        // A blank or whitespace-only name does nothing and leaves the dialog open. A valid name is
        // stored untrimmed, so "  Road  " keeps its spaces.
        if (!editTextPlaylistName.getText().toString().trim().isEmpty()) {
            playlists.clear();
            // The collection returned by addPlaylist replaces the list contents, so the grid shows
            // the store's state after the add.
            playlists.addAll(playlistStore.addPlaylist(editTextPlaylistName.getText().toString(), false));
            Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
            // The dialog closes only on a successful add.
            dialog.dismiss();
        }
    }

    // Show dialog to enter playlist name
    private void showAddPlaylistDialog() {
        // The input manager is obtained up front so the posted runnable below can use it once the
        // dialog is on screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText editTextPlaylistName = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView dialogCloseIV = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button addBtn = (Button) dialog.findViewById(R.id.button_addplay_add);

        addBtn.setOnClickListener(v -> addPlaylist(editTextPlaylistName, dialog, v));
        dialogCloseIV.setOnClickListener(v -> dialog.dismiss());

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The window is sized after show() so that it spans the full screen width and wraps its
        // content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posting to a Handler created on this thread delays the focus and keyboard request until
        // after the current message. By then the dialog has been shown.
        new Handler().post(() -> {
            editTextPlaylistName.requestFocus();
            imm.showSoftInput(editTextPlaylistName, 0);
        });
    }

    // Update empty state for playlists
    private void updateEmptyState() {
        // Uses the same pattern as the artist screen: old children are removed before the no-data
        // layout is inflated again, and its three buttons are hidden.
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView tv = view.findViewById(R.id.tv_empty_msg);
            tv.setText(getString(R.string.err_no_playlist_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyView.addView(view);
        }
    }

    // Factory method to create fragment instance
    public static MyPlaylistFragment newInstance(int index) {
        // The index argument is ignored, and each call returns a new fragment with no arguments.
        return new MyPlaylistFragment();
    }

    // --- LIFECYCLE METHODS ---
    @Override
    public void setUserVisibleHint(boolean visible) {

        // A non-null adapter means onCreateView has run. Earlier hints are ignored, because
        // playlists is still null at that point.
        if (visible && playlistAdapter !=null) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(visible);

    }

    @Override
    public void onResume() {
        // The first resume only sets the flag, because onCreateView has just filled the list.
        // Every later resume reloads from the store, for example when returning from
        // SongByOFFPlaylistActivity.
        if(playlistsLoaded && playlistAdapter !=null ) {
            playlists.clear();
            playlists.addAll(playlistStore.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            playlistsLoaded = true;
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        // Unlike the artist screen, this method passes the menu on to the superclass after adding
        // the search item.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // Initialize utilities and data
        playlistStore = new AdManager(getActivity());
        helper = new ActivityHelper(getActivity(), this::openPlaylist);
        playlists = new ArrayList<>();
        playlists.addAll(playlistStore.getPlaylists(false));

        addButton = (Button)root.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) root.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView)root.findViewById(R.id.rv_myplaylist);
        // Two columns are used. Nested scrolling is turned off below, so the grid does not take
        // part in a parent's nested scroll.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(v -> onAddClick(v));
        // onDataChanged recomputes the empty state. Item clicks go through helper, which
        // calls openPlaylist.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onDataChanged() {
                MyPlaylistFragment.this.updateEmptyState();
            }
            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position,"");
            }
        }, false );

        recyclerView.setAdapter(playlistAdapter);
        // Sets the initial visibility from the playlists loaded above.
        updateEmptyState();
        // Needed for onCreateOptionsMenu to run, which is where searchView gets its query
        // listener.
        setHasOptionsMenu(true);
        return root;
    }
}
