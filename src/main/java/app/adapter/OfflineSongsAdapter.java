/*
 * Shows locally stored songs in a RecyclerView, each row with a cover, title, artist and an
 * options button, and narrows the rows by a case-insensitive title search. Two lists are kept:
 * songs is what is displayed and allSongs is the unfiltered source, and both are one object until
 * the filter publishes a narrower list. The source string steers behaviour: "downloads" loads
 * covers from a file path, shows the set-as menu entry, sets the equalizer flag on tap and drops
 * the download record on delete, while other sources read album art by album id. Taps are reported
 * to the listener as an index into allSongs, and the menu leads to delete, share, or a sheet that
 * registers the file in MediaStore as the default ringtone, notification or alarm sound once
 * write-settings permission is held.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.music.listener.ItemClickListener;
import app.core.model.Song;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrazo.soyluna.PlayerService;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AdManager;
import com.cyrazo.utils.AppConfig;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

public class OfflineSongsAdapter extends RecyclerView.Adapter<OfflineSongsAdapter.OfflineSongViewHolder> {

    private Context context;
    /**
     * Rows currently displayed; publishResults replaces this reference with the filtered list.
     */
    private ArrayList<Song> songs;
    /**
     * Unfiltered list that searches run against and that onSongClick indexes into; starts as the
     * same object as songs.
     */
    private ArrayList<Song> allSongs;
    private ItemClickListener listener;
    private OfflineSongsFilter filter;
    /**
     * Compared with "downloads" in binding, tapping, the popup menu and deletion; any other value
     * takes the album-art path.
     */
    private String source;
    private ActivityHelper helper;
    private AdManager store;

    /**
     * Holds the row views looked up once from R.layout.layout_offline_songs so each bind reuses
     * them.
     */
    class OfflineSongViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView title, artist;
        ImageView cover, moreButton;
        EqualizerView equalizer;

        OfflineSongViewHolder(View vi) {
            super(vi);
            container = (RelativeLayout)vi.findViewById(R.id.ll_off_songlist);
            title = (TextView)vi.findViewById(R.id.tv_off_songlist_name);
            equalizer = (EqualizerView)vi.findViewById(R.id.equalizer_view_off);
            artist = (TextView)vi.findViewById(R.id.tv_off_songlist_art);
            cover = (ImageView)vi.findViewById(R.id.iv_off_songlist);
            moreButton = (ImageView)vi.findViewById(R.id.iv_off_songlist_option);
        }
    }

    public OfflineSongsAdapter(Context context, ArrayList<Song> songList, ItemClickListener listener, String source) {
        this.songs = songList;
        this.allSongs = songList;
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.helper = new ActivityHelper(context);
        this.store = new AdManager(context);
    }

    @Override
    public OfflineSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_songs, parent, false);
        return new OfflineSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineSongViewHolder holder, int position) {
        holder.title.setText(songs.get(position).getTitle());

        Uri imageUri;
        // For downloads getImage holds a cover file path; otherwise getAlbumId must parse as an
        // int or Integer.parseInt throws NumberFormatException.
        if(source.equals("downloads")) {
            imageUri = Uri.fromFile(new File(songs.get(holder.getAdapterPosition()).getImage()));
        } else {
            imageUri = helper.getAlbumArtUri(Integer.parseInt(songs.get(holder.getAdapterPosition()).getAlbumId()));
        }
        // Picasso shows the placeholder while the cover loads.
        Picasso.get()
                .load(imageUri)
                .placeholder(R.drawable.dr_placeholder_song)
                .into(holder.cover);


        // The playing row swaps its cover for the animated equalizer when its id matches the
        // AppConfig.songList entry at index AppConfig.queuePosition. Both branches set both views
        // because recycled holders keep their previous state.
        if (PlayerService.isPlaying() && AppConfig.songList.get(AppConfig.queuePosition).getId().equals(songs.get(position).getId())) {
            holder.cover.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            holder.cover.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }

        holder.artist.setText(songs.get(position).getArtist());

        // Listeners are reattached on every bind and read holder.getAdapterPosition only at click
        // time, so a tap acts on the row's current position after other rows were removed.
        holder.container.setOnClickListener(view -> {
            this.onSongClick(holder, view);
        });

        holder.moreButton.setOnClickListener(view -> {
            this.onMoreClick(holder, view);
        });
    }

    private void onSongClick(OfflineSongViewHolder holder, View view) {
        // Set before the listener runs so the receiving side sees it; true only when the list
        // shows downloads.
        AppConfig.isEqualizerOn = this.source.equals("downloads");
        // The index is in allSongs, not in the displayed list: if a search shows only the third
        // song of allSongs at row 0, the listener receives 2.
        this.listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
    }

    private void onMoreClick(OfflineSongViewHolder holder, View view) {
        // The position is fixed when the menu opens, and every menu action uses it as an index
        // into songs.
        showPopupMenu(holder.moreButton, holder.getAdapterPosition());
    }

    /**
     * Returns true for any item, unknown ids included, so the popup always treats the click as
     * handled.
     */
    private boolean onPopupItemSelected(int position, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.popup_off_delete:
                this.showDeleteDialog(position);
                break;

            case R.id.popup_off_setas:
                this.showSetAsSheet(position);
                break;

            case R.id.popup_off_share:
                helper.shareSong(this.songs.get(position), false);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Each sheet row passes a type key that applySetting switches on; the keys must match its case
     * labels.
     */
    private void onRingtoneClick(int position, View view) {
        this.setAsWithPermission(position, "ring");
    }

    private void onNotificationClick(int position, View view) {
        this.setAsWithPermission(position, "noti");
    }

    private void onAlarmClick(int position, View view) {
        this.setAsWithPermission(position, "alarm");
    }

    /**
     * A type matching no case does nothing.
     */
    private void applySetting(int position, String type) {
        switch (type) {
            case "ring":
                this.setAsRingtone(this.songs.get(position));
                break;

            case "noti":
                this.setAsNotification(this.songs.get(position));
                break;

            case "alarm":
                this.setAsAlarm(this.songs.get(position));
                break;
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showDeleteDialog(int position) {
        // Both File objects are built from the song at this position when the dialog opens; the
        // second is made from the album id string used as a path and is deleted along with the
        // song.
        File file = new File(songs.get(position).getPath());
        File cover = new File(songs.get(position).getAlbumId());
        Dialog deleteDialog = new Dialog(this.context, R.style.ThemeDialog);
        deleteDialog.setContentView(R.layout.layout_dialog_delete);
        deleteDialog.getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(FacebookSdk.getApplicationContext().getResources(), R.drawable.bgd_exit_dialog, null));
        deleteDialog.getWindow().setLayout((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        deleteDialog.setCancelable(true);

        Button dialogYes = (Button) deleteDialog.findViewById(R.id.btn_positif);
        Button dialogNo = (Button) deleteDialog.findViewById(R.id.btn_negatif);

        // Only the Yes button deletes; No and a cancel just close the dialog.
        dialogYes.setOnClickListener(v -> {
            onDeleteConfirmed(file, position, cover, deleteDialog, v);
        });

        dialogNo.setOnClickListener(v -> {
            deleteDialog.dismiss();
        });

        deleteDialog.show();
    }

    @SuppressLint("NonConstantResourceId")
    private void showPopupMenu(ImageView moreButton, int adapterPosition) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this.context, R.style.PopupMenuLight);
        PopupMenu popup = new PopupMenu(wrapper, moreButton);
        popup.getMenuInflater().inflate(R.menu.popup_song_off, popup.getMenu());
        // The set-as entry is switched on only for downloads; for other sources it keeps the
        // visibility given in the menu resource.
        if(this.source.equals("downloads"))
            popup.getMenu().findItem(R.id.popup_off_setas).setVisible(true);
        popup.setOnMenuItemClickListener((MenuItem menuItem) -> {
            return this.onPopupItemSelected(adapterPosition, menuItem);
        });

        popup.show();

    }

    /**
     * Follows the same steps as setAsRingtone and setAsNotification, except that the default slot
     * is TYPE_ALARM.
     */
    private void setAsAlarm(Song song) {
        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(k.getAbsolutePath());

        // The stored title is the file name with its extension, e.g. "track.mp3", not the tag
        // title.
        String _Size = k.getName();
        String _length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String _artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, _Size);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, _artist);
        values.put(MediaStore.Audio.Media.DURATION, _length);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // Any MediaStore row already holding this path is deleted first, so the insert leaves one
        // row for the file.
        this.context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = this.context.getContentResolver().insert(uri, values);
        // Only the alarm slot is changed, even though the inserted row is flagged for all three
        // uses.
        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM, newUri);

        Toast.makeText(this.context, this.context.getString(R.string.option_alarm_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads duration and artist from the file's own metadata, builds a MediaStore audio row
     * flagged as ringtone, notification, alarm and music, replaces any row with the same path, and
     * makes the new row's URI the default ringtone.
     */
    private void setAsRingtone(Song song) {
        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(k.getAbsolutePath());

        String _Size = k.getName();
        String _length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String _artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, _Size);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, _artist);
        values.put(MediaStore.Audio.Media.DURATION, _length);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        this.context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = this.context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE, newUri);

        Toast.makeText(this.context, this.context.getString(R.string.option_ringtone_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsRingtone; only the TYPE_NOTIFICATION slot and the toast text differ.
     */
    private void setAsNotification(Song song) {
        String path = song.getPath();
        File k = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(k.getAbsolutePath());

        String _Size = k.getName();
        String _length = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String _artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, _Size);
        values.put(MediaStore.MediaColumns.SIZE, k.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, _artist);
        values.put(MediaStore.Audio.Media.DURATION, _length);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        this.context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = this.context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION, newUri);

        Toast.makeText(this.context, this.context.getString(R.string.option_noti_set), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a song's id changes when rows above it are removed or
        // filtered out.
        return position;
    }

    // Position of the song with the given id in the unfiltered list, 0 if absent
    private int indexOfSong(String id) {
        int position = 0;
        // The first match wins, so with duplicate ids the earliest index in allSongs is returned.
        for (int i = 0; i < allSongs.size(); i++) {
            if (id.equals(allSongs.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Created on first use and reused for every later search.
     */
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new OfflineSongsFilter();
        return this.filter;
    }

    private class OfflineSongsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each title are lowercased, so "LOVE" matches a title "Lovely
            // Day".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query hands back allSongs itself, making songs and allSongs one object
            // again.
            if (constraint.toString().length() > 0) {
                ArrayList<Song> songList = new ArrayList<Song>();

                // Android's Filter runs performFiltering on a worker thread, and this loop reads
                // allSongs there.
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i).getTitle().toLowerCase().contains(constraint))
                        songList.add(allSongs.get(i));
                }

                result.count = songList.size();
                result.values = songList;
            } else {
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; swaps the displayed list and redraws every row, since
            // individual changes are not tracked.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * The sheet's frame is made transparent so the inflated layout's own background shows, and
     * each of the three rows routes through setAsWithPermission with the position chosen in the
     * popup.
     */
    private void showSetAsSheet(int position) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_audio_setas, null);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this.context);
        mBottomSheetDialog.setContentView(view);

        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();

        LinearLayout ringLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout notiLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout alarmLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        ringLayout.setOnClickListener(v -> {
            this.onRingtoneClick(position, v);
        });

        notiLayout.setOnClickListener(v -> {
            this.onNotificationClick(position, v);
        });

        alarmLayout.setOnClickListener(v -> {
            this.onAlarmClick(position, v);
        });
    }

    // Without write-settings permission, opens the system screen to grant it instead of applying
    private void setAsWithPermission(int position, String type) {
        // Below API 23 no runtime check is made; from API 23 on, canWrite must be true or the user
        // is sent to the system screen and nothing is applied until the option is tapped again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            this.context.startActivity(intent);
        } else {
            this.applySetting(position, type);
        }
    }

    private void onDeleteConfirmed(File file, int position, File cover, Dialog deleteDialog, View v) {
        // If the song file no longer exists, nothing is deleted and the dialog stays open.
        if(file.exists()) {
            if(this.source.equals("downloads"))
                store.removeDownload(this.songs.get(position).getId());

            file.delete();
            cover.delete();
            // Removes from the shown list and from the full list, which are one list with no
            // filter active.
            allSongs.remove(songs.remove(position));
            // Uses the position captured when the menu opened.
            notifyItemRemoved(position);

            Toast.makeText(this.context, this.context.getString(R.string.dialog_file_deleted), Toast.LENGTH_SHORT).show();

            deleteDialog.dismiss();
        }
    }
}
