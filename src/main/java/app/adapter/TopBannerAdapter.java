/*
 * Shows banner images in a RecyclerView and, when a banner's container is tapped, opens that
 * banner's link through a system chooser titled "Open With". Each bind loads the banner's image
 * with Glide and sets the click listener. The adapter keeps a reference to the caller's list, so
 * the item count and the links it opens follow whatever that list holds at the time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.music.model.BannerItem;

import com.bumptech.glide.Glide;
import com.cyrazo.soyluna.R;

import java.util.List;

public class TopBannerAdapter extends RecyclerView.Adapter<TopBannerAdapter.TopBannerViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<BannerItem> banners;

    public TopBannerAdapter(Context context, List<BannerItem> songs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.banners = songs;
    }
    /**
     * The link string is turned into a Uri and used as the data of an ACTION_VIEW intent, so the
     * chooser offers only apps that can view that Uri. The item view argument is not used.
     */
    private void onBannerClick(int position, View item) {
        String str = this.banners.get(position).getLink();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is set on both the inner intent and the
        // chooser because context need not be an Activity, and starting an activity from a
        // non-activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(str));
        Intent createChooser = Intent.createChooser(intent, "Open With");
        createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(createChooser);
    }

    @NonNull
    @Override
    public TopBannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.layout_topbanner, parent, false);
        TopBannerViewHolder holder = new TopBannerViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.banners.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull TopBannerViewHolder holder, int position) {
        // Glide is given the application context, so the image load is not tied to the lifecycle
        // of the Activity that hosts the list.
        Glide.with(this.context.getApplicationContext()).load(this.banners.get(position).getImage()).into(holder.image);

        // Each bind replaces the container's listener, so a recycled holder opens the link of the
        // banner it now shows.
        holder.container.setOnClickListener(view -> TopBannerAdapter.this.onBannerClick(position, view));
    }

    /**
     * Caches the container and image views, looked up once for each inflated layout_topbanner
     * view.
     */
    public static class TopBannerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView image;

        public TopBannerViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.rl_topbanner);
            image = itemView.findViewById(R.id.iv_topbanner);
        }
    }
}
