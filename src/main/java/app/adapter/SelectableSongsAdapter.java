/*
 * Lists songs with a checkbox per row for picking several at once. Selection is kept by song id in
 * selectedIds, with selectedCount tracked alongside, so it survives rebinding and recycling. Each
 * toggle tells the listener with a fixed 0, leaving the host to read getSelectedCount or
 * getSelectedSongs, and selectAll marks or clears every row.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.listener.ItemClickListener;
import app.core.model.Song;

import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableSongsAdapter extends RecyclerView.Adapter<SelectableSongsAdapter.SelectableSongViewHolder> {

    private ItemClickListener listener;
    private ArrayList<Song> songs;
    private ActivityHelper helper;
    /**
     * Ids of the checked songs; every toggle and selectAll changes selectedCount in step with it.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private int selectedCount = 0;

    class SelectableSongViewHolder extends RecyclerView.ViewHolder {

        TextView title, artist;
        ImageView cover;
        CheckBox checkBox;
        RelativeLayout container;

        SelectableSongViewHolder(View vi) {
            super(vi);
            container = (RelativeLayout)vi.findViewById(R.id.ll_select);
            title = (TextView)vi.findViewById(R.id.tv_songlist_name);
            artist = (TextView)vi.findViewById(R.id.tv_songlist_cat);
            checkBox = (CheckBox)vi.findViewById(R.id.cb_select);
            cover = (ImageView)vi.findViewById(R.id.iv_songlist);
        }
    }

    public SelectableSongsAdapter(Context context, ArrayList<Song> songList, ItemClickListener listener) {
        this.songs = songList;
        this.listener = listener;
        this.helper = new ActivityHelper(context);
    }

    @Override
    public SelectableSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_selectable_songs, parent, false);
        return new SelectableSongViewHolder(vi);
    }

    @Override
    public void onBindViewHolder(SelectableSongViewHolder holder, int position) {
        holder.title.setText(songs.get(position).getTitle());

        // getImage must parse as an int album id here, or Integer.parseInt throws
        // NumberFormatException.
        Uri artUri = this.helper.getAlbumArtUri(Integer.parseInt(songs.get(position).getImage()));
        Picasso.get()
                .load(artUri)
                .placeholder(R.drawable.dr_placeholder_song)
                .into(holder.cover);

        holder.artist.setText(songs.get(position).getArtist());

        // The check is set from selectedIds on every bind, so a recycled row never keeps an
        // earlier row's state.
        holder.checkBox.setChecked(this.selectedIds.contains(this.songs.get(holder.getAdapterPosition()).getId()));

        holder.container.setOnClickListener(view -> {
            this.onRowClick(holder, view);
        });

        holder.checkBox.setOnClickListener(view -> {
            this.onCheckBoxClick(holder, view);
        });

    }

    /**
     * A row tap redraws the row through notifyItemChanged so its checkbox updates; onCheckBoxClick
     * skips that because the checkbox has already toggled itself.
     */
    private void onRowClick(SelectableSongViewHolder holder, View view) {
        if(this.selectedIds.contains(this.songs.get(holder.getAdapterPosition()).getId())) {
            this.selectedCount--;
            this.selectedIds.remove(this.songs.get(holder.getAdapterPosition()).getId());
        } else {
            this.selectedCount++;
            selectedIds.add(this.songs.get(holder.getAdapterPosition()).getId());
        }
        this.notifyItemChanged(holder.getAdapterPosition());
        // The 0 signals that the selection changed, not which row did.
        this.listener.onItemClick(0);
    }

    private void onCheckBoxClick(SelectableSongViewHolder holder, View view) {
        if(this.selectedIds.contains(this.songs.get(holder.getAdapterPosition()).getId())) {
            this.selectedCount--;
            this.selectedIds.remove(this.songs.get(holder.getAdapterPosition()).getId());
        } else {
            this.selectedCount++;
            this.selectedIds.add(this.songs.get(holder.getAdapterPosition()).getId());
        }
        this.listener.onItemClick(0);
    }

    public void selectAll(Boolean value) {
        if(value) {
            // The count is taken from the list size, and every id is added again after clearing,
            // so earlier picks are not doubled.
            this.selectedCount = this.songs.size();
            this.selectedIds.clear();
            for(int i=0; i < this.songs.size(); i++) {
                this.selectedIds.add(this.songs.get(i).getId());
            }
        } else {
            this.selectedIds.clear();
            this.selectedCount = 0;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * Songs come back in the order they were picked, not list order: picking row 5 and then row 2
     * yields those two songs in that order, and a song whose id appears twice in songs is added
     * twice.
     */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selectedSongs = new ArrayList<Song>();
        for(int i=0; i < this.selectedIds.size(); i++) {
            for(int s=0; s < this.songs.size(); s++) {
                if(this.selectedIds.get(i).equals(this.songs.get(s).getId()))
                    selectedSongs.add(this.songs.get(s));
            }
        }
        return selectedSongs;
    }
}
