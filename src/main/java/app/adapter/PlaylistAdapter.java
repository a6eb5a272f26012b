/*
 * Shows saved playlists as rows of fixed height, each with a name, four cover images and an
 * options button, and narrows them by a case-insensitive name search. playlists is the displayed
 * list and allPlaylists the unfiltered one; they are one object until the filter publishes a
 * narrower list. useRemoteArt decides whether art entries are loaded as given or parsed as album
 * ids into album-art URIs, and it is also handed to the store when a playlist is removed. Taps
 * report the position in the displayed list, which getItem resolves against that same list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.music.listener.ItemClickListener;
import app.music.model.RefreshEvent;

import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AdManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private Context context;
    private ArrayList<RefreshEvent> playlists;
    private ArrayList<RefreshEvent> allPlaylists;
    private ActivityHelper helper;
    private AdManager playlistStore;
    private ItemClickListener listener;
    /**
     * Chooses how art entries are read in onBindViewHolder and is forwarded to removePlaylist.
     */
    private Boolean useRemoteArt;
    private PlaylistFilter filter;
    private int itemHeight = 0;

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView title;
        ImageView moreButton;
        ImageView cover1, cover2, cover3, cover4;

        PlaylistViewHolder(View vi) {
            super(vi);
            container = (RelativeLayout)vi.findViewById(R.id.rl_myplaylist);
            title = (TextView)vi.findViewById(R.id.tv_myplaylist);
            moreButton = (ImageView)vi.findViewById(R.id.iv_more_myplaylist);
            cover1 = (ImageView)vi.findViewById(R.id.iv_myplaylist1);
            cover2 = (ImageView)vi.findViewById(R.id.iv_myplaylist2);
            cover3 = (ImageView)vi.findViewById(R.id.iv_myplaylist3);
            cover4 = (ImageView)vi.findViewById(R.id.iv_myplaylist4);
        }
    }

    public PlaylistAdapter(Context context, ArrayList<RefreshEvent> data, ItemClickListener listener, Boolean useRemoteArt) {
        this.playlists = data;
        this.allPlaylists = data;
        this.context = context;
        this.useRemoteArt = useRemoteArt;
        this.listener = listener;
        this.playlistStore = new AdManager(context);
        this.helper = new ActivityHelper(context);

        // The row height is computed once here and applied on every bind, so a later change of
        // screen width only takes effect with a new adapter.
        this.itemHeight = helper.getGridItemSize(2, 5);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.title.setText(playlists.get(position).getName());
        // Every playlist's art list needs at least four entries, or get(3) throws
        // IndexOutOfBoundsException; entries go in reverse order, index 3 into cover1 and index 0
        // into cover4.
        if(useRemoteArt) {
            Picasso.get().load(playlists.get(position).getArtList().get(3)).placeholder(R.drawable.dr_placeholder_song).into(holder.cover1);
            Picasso.get().load(playlists.get(position).getArtList().get(2)).placeholder(R.drawable.dr_placeholder_song).into(holder.cover2);
            Picasso.get().load(playlists.get(position).getArtList().get(1)).placeholder(R.drawable.dr_placeholder_song).into(holder.cover3);
            Picasso.get().load(playlists.get(position).getArtList().get(0)).placeholder(R.drawable.dr_placeholder_song).into(holder.cover4);
        } else {
            // Here each art entry must parse as an int album id, or Integer.parseInt throws
            // NumberFormatException.
            Picasso.get().load(helper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getArtList().get(3)))).placeholder(R.drawable.dr_placeholder_song).into(holder.cover1);
            Picasso.get().load(helper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getArtList().get(2)))).placeholder(R.drawable.dr_placeholder_song).into(holder.cover2);
            Picasso.get().load(helper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getArtList().get(1)))).placeholder(R.drawable.dr_placeholder_song).into(holder.cover3);
            Picasso.get().load(helper.getAlbumArtUri(Integer.parseInt(playlists.get(position).getArtList().get(0)))).placeholder(R.drawable.dr_placeholder_song).into(holder.cover4);
        }

        // Fills the parent's width and uses the height computed in the constructor, applied on
        // each bind so recycled rows keep the same size.
        holder.container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));

        holder.container.setOnClickListener(view -> {
            this.onItemClick(holder, view);
        });

        holder.moreButton.setOnClickListener(view -> {
            this.onMoreClick(holder, view);
        });
    }

    private void onItemClick(PlaylistViewHolder holder, View view) {
        // Position in the displayed, possibly filtered list; the host can read it back with
        // getItem.
        this.listener.onItemClick(holder.getAdapterPosition());
    }

    private void onMoreClick(PlaylistViewHolder holder, View view) {
        this.showPopupMenu(holder.moreButton, holder.getAdapterPosition());
    }

    private boolean onPopupItemSelected(int position, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.popup_option_playlist) {
            // The store is updated before the lists change, while playlists.get(position) still
            // names the removed playlist.
            this.playlistStore.removePlaylist(this.playlists.get(position).getId(), this.useRemoteArt);
            // The element removed from the displayed list is then removed from the unfiltered list
            // too, so it stays gone when the search is cleared.
            this.allPlaylists.remove(this.playlists.remove(position));
            notifyItemRemoved(position);

            Toast.makeText(context, this.context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
            // The listener hears onDataChanged only when the last row is removed through this menu.
            if(this.playlists.size() == 0) {
                this.listener.onDataChanged();
            }
        }
        return true;
    }

    private void showPopupMenu(ImageView moreButton, int position) {
        ContextThemeWrapper wrapper;
        // The popup style follows the helper's dark-theme setting.
        if(this.helper.isDarkTheme()) {
            wrapper = new ContextThemeWrapper(this.context, R.style.PopupMenuDark);
        } else {
            wrapper = new ContextThemeWrapper(this.context, R.style.PopupMenuLight);
        }
        PopupMenu popup = new PopupMenu(wrapper, moreButton);
        popup.getMenuInflater().inflate(R.menu.popup_playlist, popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem menuItem) -> {
            return this.onPopupItemSelected(position, menuItem);
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Reads the displayed list, matching the positions onItemClick reports.
     */
    public RefreshEvent getItem(int position) {
        return this.playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new PlaylistFilter();
        return this.filter;
    }

    private class PlaylistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lowercased, so "RUN" matches a playlist named
            // "Morning run".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<RefreshEvent> ply = new ArrayList<RefreshEvent>();
                for (int i = 0, l = allPlaylists.size(); i < l; i++) {
                    if (allPlaylists.get(i).getName().toLowerCase().contains(constraint))
                        ply.add(allPlaylists.get(i));
                }
                result.count = ply.size();
                result.values = ply;
            } else {
                // An empty query hands back allPlaylists itself, making the two fields one object
                // again.
                synchronized (this) {
                    result.values = allPlaylists;
                    result.count = allPlaylists.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; swaps the displayed list and redraws all rows.
            playlists = (ArrayList<RefreshEvent>) results.values;
            notifyDataSetChanged();
        }

    }
}
