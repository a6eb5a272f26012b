/*
 * Backs a RecyclerView of songs that may start with one extra ad row. Once either ad setter stores
 * a headline, adRows() becomes 1; the type, count and binding then shift every song by that one
 * row. Each song row shows title, artist and cover, swaps the cover for an animated equalizer when
 * the player's current queue song has the same id, and offers a download button that sends an
 * intent to DownloadService. A title filter swaps the shown list, while taps always go to the
 * listener with the song's index in the full list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Song;
import app.music.listener.ItemClickListener;

import com.cyrazo.soyluna.DownloadService;
import com.cyrazo.soyluna.PlayerService;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.AppConfig;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

/**
 * List of songs with links (online, recent): a playing indicator, a download action for songs with
 * a url, and a native ad row on top once an ad has loaded. Taps report the index in the full list.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a plain TextView for
     * TYPE_AD and the inflated song layout otherwise.
     */
    private static final int TYPE_SONG = 0, TYPE_AD = 1;

    private Context context;
    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private ItemClickListener listener;
    /**
     * Null until an ad arrives. Its presence alone decides whether the ad row exists, and it is
     * also the text that row shows.
     */
    private String adHeadline;
    private SongFilter filter;

    class SongViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView title, artist;
        ImageView cover;
        EqualizerView equalizer;
        Button download;

        SongViewHolder(View vi) {
            super(vi);
            container = vi.findViewById(R.id.rl_songlist);
            title = vi.findViewById(R.id.tv_songlist_name);
            artist = vi.findViewById(R.id.tv_songlist_cat);
            cover = vi.findViewById(R.id.iv_songlist);
            equalizer = vi.findViewById(R.id.equalizer_view);
            download = vi.findViewById(R.id.btn_songlist_download);
        }
    }

    public SongAdapter(Context context, ArrayList<Song> songList, ItemClickListener listener, String type) {
        this.context = context;
        this.songs = songList;
        this.allSongs = songList;
        this.listener = listener;
    }

    /**
     * Keeps only the ad's headline, then redraws so the ad row appears at position 0.
     */
    public void addUnifiedAd(UnifiedNativeAd ad) {
        adHeadline = ad.getHeadline();
        notifyDataSetChanged();
    }

    /**
     * Takes the next ad from the manager and keeps only its headline; the ad row then appears at
     * position 0.
     */
    public void setNativeAdsManager(NativeAdsManager manager) {
        adHeadline = manager.nextNativeAd().getAdHeadline();
        notifyDataSetChanged();
    }

    /**
     * Either 0 or 1. Every position-to-song mapping subtracts this value.
     */
    private int adRows() {
        return adHeadline == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < adRows() ? TYPE_AD : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad row is a padded TextView built in code, so it needs no layout resource.
            TextView adView = new TextView(parent.getContext());
            adView.setPadding(24, 24, 24, 24);
            // An empty anonymous subclass is used because ViewHolder is abstract and the ad row
            // needs no fields.
            return new RecyclerView.ViewHolder(adView) { };
        }
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only the ad row uses a non-SongViewHolder, so its view is the TextView built in
        // onCreateViewHolder.
        if (!(viewHolder instanceof SongViewHolder)) {
            ((TextView) viewHolder.itemView).setText(adHeadline);
            return;
        }
        SongViewHolder holder = (SongViewHolder) viewHolder;
        // This shifts the position past the ad row. With an ad loaded, position 1 shows songs[0];
        // without one, position 0 does.
        Song song = songs.get(position - adRows());
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        Picasso.get().load(song.getImage()).placeholder(R.drawable.dr_placeholder_song).into(holder.cover);

        // The comparison is by id with the song at AppConfig.queuePosition in AppConfig.songList,
        // so the same song shown in a different list is marked as playing too.
        boolean playing = PlayerService.isPlaying() && AppConfig.songList.get(AppConfig.queuePosition).getId().equals(song.getId());
        // Cover and equalizer take turns in the same slot. Both are set on every bind, because
        // recycled views keep the state of their last row.
        holder.cover.setVisibility(playing ? View.GONE : View.VISIBLE);
        holder.equalizer.setVisibility(playing ? View.VISIBLE : View.GONE);
        if (playing) {
            holder.equalizer.animateBars();
        } else {
            holder.equalizer.stopBars();
        }

        // The button is hidden when the url is null or empty, because startDownload passes that
        // url on as the download address.
        holder.download.setVisibility(song.getUrl() == null || song.getUrl().isEmpty() ? View.GONE : View.VISIBLE);
        holder.download.setOnClickListener(view -> startDownload(song));
        // The index comes from allSongs, not from the position, so filtering does not change what
        // the listener gets. Song does not override equals, so indexOf looks for this exact
        // object. For example, with [A, B, C] filtered to [C], a tap reports 2.
        holder.container.setOnClickListener(view -> listener.onClick(allSongs.indexOf(song)));
    }

    /**
     * Hands the song to DownloadService: START when nothing is pending, else ADD to its queue. The
     * file goes to the temp folder that the downloads list scans, named by the song id.
     */
    private void startDownload(Song song) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.hasPending() ? "com.mydownload.action.ADD" : "com.mydownload.action.START");
        intent.putExtra("item", song);
        intent.putExtra("downloadUrl", song.getUrl());
        intent.putExtra("file_path", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getString(R.string.app_name) + File.separator + "temp");
        intent.putExtra("file_name", song.getId() + ".mp3");
        context.startService(intent);
    }

    @Override
    public int getItemCount() {
        // The ad row adds one to the count, which matches the subtraction in onBindViewHolder.
        return songs.size() + adRows();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The match is on the title only, and ignores case.
            String query = constraint.toString().toLowerCase();
            ArrayList<Song> found = new ArrayList<>();
            for (Song song : allSongs) {
                if (song.getTitle().toLowerCase().contains(query)) {
                    found.add(song);
                }
            }
            FilterResults result = new FilterResults();
            // An empty query restores the original full list object.
            result.values = query.isEmpty() ? allSongs : found;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After the swap, songs may be a filtered copy while allSongs stays the full list that
            // taps are reported against.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
