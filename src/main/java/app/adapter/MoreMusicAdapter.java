/*
 * Shows a list of linked items, each with a title and a cover loaded through Picasso. The list is
 * used as given and is never filtered or changed here. A tap builds a view intent from the item's
 * link and starts it through the stored context.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.model.MoreMusicItem;

import com.cyrazo.soyluna.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The more-apps list; a tap opens the app's link. The context may be the application, so the
 * link opens in a new task.
 */
public class MoreMusicAdapter extends RecyclerView.Adapter<MoreMusicAdapter.MoreMusicViewHolder> {

    /**
     * Used only to start the link intent, so it must stay valid for as long as rows can be tapped.
     */
    private Context context;
    private List<MoreMusicItem> items;

    class MoreMusicViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView title;

        MoreMusicViewHolder(View vi) {
            super(vi);
            cover = vi.findViewById(R.id.iv_moremusic);
            title = vi.findViewById(R.id.tv_moremusic);
        }
    }

    public MoreMusicAdapter(Context context, List<MoreMusicItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MoreMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreMusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more_music, parent, false));
    }

    @Override
    public void onBindViewHolder(MoreMusicViewHolder holder, int position) {
        MoreMusicItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The placeholder shows until Picasso finishes loading or if the cover fails to load.
        Picasso.get().load(item.getCover()).placeholder(R.drawable.dr_placeholder_song).into(holder.cover);
        // A new listener is set on every bind and captures this row's item, so a recycled view
        // opens the link of the item it now shows.
        holder.itemView.setOnClickListener(view -> {
            // Uri.parse does not check the link, so a malformed one fails only when startActivity
            // looks for a handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
