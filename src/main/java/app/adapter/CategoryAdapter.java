/*
 * Backs a RecyclerView of artists, where each row shows only the artist's name. The shown list and
 * the full list start as the same object. The Filter builds a case-insensitive name match from the
 * full list and publishes it as the new shown list, then redraws; an empty query restores the full
 * list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.model.Artist;

import com.cyrazo.soyluna.R;

import java.util.ArrayList;

/**
 * Grid of artists with a name filter.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Rows now shown, replaced by each filter result. getArtist indexes into this list, so a
     * position taken while filtered refers to a filtered row.
     */
    private ArrayList<Artist> artists;
    /**
     * The full set the filter always searches, never replaced after construction.
     */
    private ArrayList<Artist> allArtists;
    private CategoryFilter filter;

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        CategoryViewHolder(View vi) {
            super(vi);
            name = vi.findViewById(R.id.tv_cat_name);
        }
    }

    public CategoryAdapter(Context context, ArrayList<Artist> artists) {
        this.artists = artists;
        this.allArtists = artists;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.name.setText(artists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public Artist getArtist(int position) {
        return artists.get(position);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lower-cased, so "ANA" matches "Mariana".
            String query = constraint.toString().toLowerCase();
            ArrayList<Artist> found = new ArrayList<>();
            for (Artist artist : allArtists) {
                if (artist.getName().toLowerCase().contains(query)) {
                    found.add(artist);
                }
            }
            FilterResults result = new FilterResults();
            // An empty query returns the original list object instead of the empty-filter copy.
            result.values = query.isEmpty() ? allArtists : found;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, after the background filtering has finished.
            artists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }
}
