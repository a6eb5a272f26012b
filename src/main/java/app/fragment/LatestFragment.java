/*
 * Fetches pages of favourite songs for the user id in AppConfig.defaultUserInfo using
 * SongListTask, and shows them in a vertical list. onCreateView resets the paging state and
 * requests page 1. EndlessScrollListener then calls loadSongs again with loadingMore set, and the
 * loading and noSongsFound flags hold back further requests. The first page creates the
 * SongAdapter and starts loading ads; later pages are appended to the same songs list and only
 * notify the adapter. Taps fill the shared AppConfig queue and play through ActivityHelper, and
 * the fragment is registered on the event bus only between onStart and onStop.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SongAdapter;
import app.music.listener.ItemClickListener;
import app.music.listener.SongListListener;
import app.core.model.Album;
import app.music.model.RefreshEvent;
import app.core.model.Song;
import app.music.task.SongListTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyrazo.soyluna.PlayerService;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.BusManager;
import com.cyrazo.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the user's favourite songs from the server, page by page as the list scrolls, and adds
 * native ads after the first page. listType "fav" is the value written to AppConfig.queueSource
 * to record that the shared play queue was filled from this list.
 */
public class LatestFragment extends Fragment {

    private RecyclerView songList;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * The one list the adapter shows. It is made new in onCreateView, and each page is appended to
     * it.
     */
    private ArrayList<Song> songs;
    private SearchView searchView;
    SearchView.OnQueryTextListener queryListener;
    private ActivityHelper musicHelper;
    /**
     * Set before each call to updateEmptyView from loadSongs. Its value picks which error layout
     * is shown.
     */
    private String errorMessage;
    private Boolean noSongsFound = false;
    /**
     * Becomes true once a scroll triggers a load, after which showSongs reuses the existing
     * adapter instead of making a new one.
     */
    private Boolean loadingMore = false;
    /**
     * Set by onLoadMore and cleared when a result is handled or when no network is found, so
     * scrolling cannot start a second page request meanwhile.
     */
    private Boolean loading = false;
    /**
     * The next page to request. It starts at 1 and goes up only after a page that has songs.
     */
    private int page = 1;
    private String listType = "fav";
    /**
     * Kept in a field so the load listener can hand the same manager to the adapter.
     */
    private NativeAdsManager adsManager;
    private SongAdapter songAdapter;

    public LatestFragment() {
        queryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // filter the list unless the search view is collapsed
                if (songAdapter != null && !searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
                return true;
            }
        };
    }

    /**
     * Called once for each ad that AdLoader delivers. Any exception, including one from a null
     * adapter, is printed, so a failed ad does not stop the list.
     */
    private void showNativeAd(UnifiedNativeAd nativeAd) {
        try {
            this.songAdapter.addUnifiedAd(nativeAd);
            Log.d("Native", "Loading Native succesfully !");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * position and albumId are not used. This only starts PlayerService with the action
     * "action.ACTION_PLAY".
     */
    private void startPlayback(int position, String albumId) {
        Intent intent = new Intent(getActivity(), PlayerService.class);

        intent.setAction("action.ACTION_PLAY");
        getActivity().startService(intent);
    }
    private void loadSongs() {
        // When the network check fails, no request is made and the no-internet view is shown
        // instead.
        if (musicHelper.isNetworkAvailable()) {
            new SongListTask(new SongListListener() {
                @Override
                public void onStart() {

                    // The spinner and hidden views apply only while the list is empty, which is
                    // the first page. Later pages load while the list stays visible.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String resultCode, String message, ArrayList<Song> pageSongs) {

                    // If the fragment is detached when the result arrives, nothing is updated, and
                    // loading stays true.
                    if (getActivity() != null) {
                        // Any status other than "1" is shown as a server error. Within status "1",
                        // resultCode "-1" opens an unauthorised-access dialog and adds no songs.
                        if (status.equals("1")) {
                            if (resultCode.equals("-1")) {
                                musicHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else if (pageSongs.size() != 0) {
                                songs.addAll(pageSongs);

                                // When a page loaded by scrolling arrives and the shared queue
                                // came from this list, the queue is replaced with the whole songs
                                // list so that playback can reach the new songs.
                                if (loadingMore && AppConfig.queueSource.equals(listType)) {
                                    AppConfig.songList.clear();
                                    AppConfig.songList.addAll(songs);
                                    /* notify subscribers that the play queue was updated */
                                    try {
                                        BusManager.getBus().post(new RefreshEvent("", "", null));
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                // For example, if page 1 returns 20 songs, page becomes 2 and the
                                // next scroll asks for page 2.
                                page++;
                                showSongs();
                            } else {
                                // An empty page ends paging: onLoadMore checks noSongsFound, and
                                // only a new view sets it back to false.
                                noSongsFound = true;
                                errorMessage = getString(R.string.error_no_songs_found);
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = getString(R.string.error_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, musicHelper.getAPIRequest("get_favourite_post", page, "", "", "", "song", "", "", "",
                    "", "", "", "", "", "", AppConfig.defaultUserInfo.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // Nothing was requested, so the next scroll may ask for this page again.
            loading = false;
        }
    }

    private void loadAds() {
        // With AdMob native ads on and at least 10 songs, five ads come through AdLoader and are
        // added to the adapter one by one. Otherwise a NativeAdsManager for five ads is handed to the
        // adapter once they load. Failures are only logged or ignored, so the list still shows
        // without ads.
        if (AppConfig.isAdMobNativeEnabled && songs.size() >= 10) {
            // AppConfig.nativeAdId is used for the AdLoader branch and also for the manager in the
            // other branch.
            AdLoader.Builder build = new AdLoader.Builder(this.getActivity(), AppConfig.nativeAdId);
            build.forUnifiedNativeAd(nativeAd -> {
                showNativeAd(nativeAd);
            });
            build.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i2) {
                    Log.d("Native", "Loading Native is failed !");
                }
            });
            // Five ads are requested in one call, and each one that loads passes through
            // showNativeAd.
            build.build().loadAds(new AdRequest.Builder().build(), 5);
        } else {
            adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    songAdapter.setNativeAdsManager(adsManager);
                }

                @Override
                public void onAdError(AdError adError) {

                }
            });
            // Load errors are ignored, so the adapter never gets the manager and no ads appear.
            adsManager.loadAds();
        }
    }
    private void showSongs() {

        // Only the first page takes this branch, because loadingMore is still false then.
        if (!loadingMore) {
            songAdapter = new SongAdapter(getActivity(), songs, new ItemClickListener() {

                @Override
                public void onClick(int position) {
                    AppConfig.isAutoPlay = true;

                    // A tap copies songs into AppConfig.songList only when the queue came from a
                    // different list. The tapped position is stored in AppConfig.queuePosition before
                    // handleItemClick runs.
                    if (!AppConfig.queueSource.equals(listType)) {
                        AppConfig.songList.clear();
                        AppConfig.songList.addAll(songs);
                        AppConfig.queueSource = listType;
                        AppConfig.isQueueChanged = true;
                    }

                    AppConfig.queuePosition = position;
                    musicHelper.handleItemClick(position, "");
                }

                @Override
                public void onCancel() {
                }
            }, "online");

            songList.setAdapter(songAdapter);

            updateEmptyView();

            // Ads are requested once for each adapter, so the 10-song test looks only at the first
            // page. For example, a first page of 8 songs takes the NativeAdsManager path.
            loadAds();
        } else {
            // Later pages were added to the same list object, so a notify is enough to show them.
            songAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky Album event at once. Unregistering in onStop stops
        // events while the fragment is not started.
        BusManager.getBus().register(this);
    }
    @Override
    public void onStop() {
        BusManager.getBus().unregister(this);
        super.onStop();
    }
    /**
     * Sticky Album events arrive on the main thread, including one posted before registration. The
     * catch covers a songAdapter that is still null before the first page; the event is then
     * removed from the bus's sticky events.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {

        try {
            songAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        BusManager.getBus().removeStickyEvent(album);
    }
    @SuppressLint("InflateParams")
    public void updateEmptyView() {

        // The list or the empty view is chosen from the song count. The error layout is chosen by
        // comparing errorMessage with three resource strings.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewEmpty = null;

            if (errorMessage.equals(getString(R.string.error_no_songs_found))) {
                viewEmpty = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                viewEmpty = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.error_server))) {
                viewEmpty = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMsg = viewEmpty.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            // All three buttons are hidden, so only the message is shown.
            viewEmpty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            viewEmpty.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            viewEmpty.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyContainer.addView(viewEmpty);
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        // The menu is cleared and rebuilt first, and the superclass is called afterwards.
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        // The helper's click callback is routed to startPlayback.
        musicHelper = new ActivityHelper(getActivity(), (position, albumId) -> startPlayback(position, albumId));
        songs = new ArrayList<>();
        // A new view starts the list again from the first page with a new adapter.
        page = 1;
        loadingMore = false;
        noSongsFound = false;

        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        emptyContainer = view.findViewById(R.id.fl_empty);

        // The listener's own page argument is ignored. The fragment's page field decides which
        // page is requested next.
        songList.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!LatestFragment.this.noSongsFound && !LatestFragment.this.loading) {
                    LatestFragment.this.loading = true;

                    // A delay of zero defers loadMore to a later pass of the main thread's message
                    // loop instead of running it inside the scroll callback.
                    new Handler().postDelayed(this::loadMore, 0);
                }
            }

            private void loadMore() {
                LatestFragment.this.loadingMore = true;
                loadSongs();
            }
        });

        // The first page is requested as soon as the view exists. This request does not set
        // loading.
        loadSongs();

        return view;
    }
}
