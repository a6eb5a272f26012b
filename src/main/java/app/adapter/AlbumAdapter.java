/*
 * Backs a RecyclerView of albums, where each row shows the album's name, artist and cover, and its
 * Filter narrows the rows by album name. The constructor keeps one list twice: as the rows now
 * shown and as the full set the filter searches. Publishing a filter result replaces only the
 * shown list and redraws every row. Covers load through Picasso with a placeholder until the image
 * arrives, and isOnline decides where the image comes from on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Album;

import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of albums with a name filter. Device albums load their art by album id, online ones from
 * their image link.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Rows now shown. Each published filter result replaces this list, so getItemCount,
     * onBindViewHolder and getAlbum all index into the filtered view.
     */
    private ArrayList<Album> albums;
    /**
     * The full set the filter searches. It is the same object passed to the constructor, so a
     * caller that changes that list changes what later filters see.
     */
    private ArrayList<Album> allAlbums;
    /**
     * Unboxed on every bind, so it must be non-null.
     */
    private Boolean isOnline;
    private ActivityHelper helper;
    private AlbumFilter filter;

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name, artist;

        AlbumViewHolder(View vi) {
            super(vi);
            image = vi.findViewById(R.id.iv_album);
            name = vi.findViewById(R.id.tv_album_name);
            artist = vi.findViewById(R.id.tv_album_artist);
        }
    }

    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean isOnline) {
        this.albums = albums;
        this.allAlbums = albums;
        this.isOnline = isOnline;
        this.helper = new ActivityHelper(context);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.name.setText(album.getName());
        holder.artist.setText(album.getArtist());
        if (isOnline) {
            Picasso.get().load(album.getImage()).placeholder(R.drawable.dr_placeholder_song).into(holder.image);
        } else {
            // parseInt needs a numeric album id. Any other id string throws NumberFormatException
            // here.
            Picasso.get().load(helper.getAlbumArtUri(Integer.parseInt(album.getId()))).placeholder(R.drawable.dr_placeholder_song).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public Album getAlbum(int position) {
        return albums.get(position);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private class AlbumFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both sides makes the match a case-insensitive substring test. For
            // example, the query "SUN" keeps an album named "Sunset".
            String query = constraint.toString().toLowerCase();
            ArrayList<Album> found = new ArrayList<>();
            for (Album album : allAlbums) {
                if (album.getName().toLowerCase().contains(query)) {
                    found.add(album);
                }
            }
            FilterResults result = new FilterResults();
            // An empty query gives back allAlbums itself rather than a copy, so after publishing,
            // the shown list is again the same object as the full list.
            result.values = query.isEmpty() ? allAlbums : found;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so the adapter's list is swapped and redrawn
            // there rather than on the filtering thread.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }
}
