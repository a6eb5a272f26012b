/*
 * Shows recently played songs through a SongAdapter and starts playback from the tapped one. A tap
 * hands the list, the "recent" tag and the tapped index to ActivityHelper.playFrom. The helper's
 * callback then starts PlayerService with the play action. While the fragment is started it
 * listens on the bus for the player's sticky change event, redraws the rows so the equalizer marks
 * follow playback, and removes the event.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.core.model.Album;
import app.core.model.Song;
import app.music.listener.ItemClickListener;

import com.cyrazo.soyluna.PlayerService;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.BusManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs played last, newest first; a tap plays the list from that song.
 */
public class RecentFragment extends Fragment {

    private SongAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The callback ignores its position and id arguments and only starts the service; the
        // helper decides when to call it.
        ActivityHelper helper = new ActivityHelper(getActivity(), (position, id) -> startPlayback());
        // This list object is shared by the adapter and the tap handler, so the index the adapter
        // reports points into the same songs.
        ArrayList<Song> songs = new AdManager(getActivity()).getRecentSongs(true, AppConfig.recentLimit);

        RecyclerView recyclerView = view.findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                // SongAdapter reports the index in its full list, which is this songs list, so
                // filtering does not shift the started song.
                helper.playFrom(songs, "recent", position);
            }
        }, "recent");
        recyclerView.setAdapter(adapter);

        // With no recent songs, the empty message replaces the list view.
        if (songs.isEmpty()) {
            helper.showEmptyMessage(view.findViewById(R.id.fl_empty), getString(R.string.error_no_songs_found));
            recyclerView.setVisibility(View.GONE);
        }
        return view;
    }

    private void startPlayback() {
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        getActivity().startService(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means a sticky event posted while the fragment was stopped is
        // delivered right away, so the rows catch up on return.
        BusManager.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering in onStop stops redraws while the fragment is not visible.
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        // A full redraw makes every row check the playing song again.
        adapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again on the next register.
        BusManager.getBus().removeStickyEvent(album);
    }
}
