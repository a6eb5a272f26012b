package com.cyrazo.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.model.Song;
import app.core.model.UserInfo;

import com.cyrazo.soyluna.LoginActivity;
import com.cyrazo.soyluna.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Screen helpers shared by the activities and fragments: network state, the API request, dialogs,
 * ads, window colours, the session and device songs.
 */
public class ActivityHelper {

    /**
     * Receives item clicks passed through handleItemClick.
     */
    public interface ClickListener {
        void onClick(int position, String id);
    }

    /**
     * Every AD_INTERVAL-th item click shows the interstitial before the click goes on.
     */
    private static final int AD_INTERVAL = 5;
    private static int itemClicks = 0;

    private final Context context;
    private ClickListener clickListener;
    private InterstitialAd interstitialAd;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public ActivityHelper(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds the body of an API call: one form field for each non-empty argument, and the image
     * file when one is given.
     */
    public RequestBody getAPIRequest(String method, int page, String authId, String postId, String catId, String type,
                                     String searchText, String albumId, String artistId, String playlistId, String rate,
                                     String email, String password, String name, String phone, String userId,
                                     String description, File imageFile) {
        String[] names = {"method_name", "page", "auth_id", "post_id", "cat_id", "type", "search_text", "album_id",
                "artist_id", "playlist_id", "rate", "email", "password", "name", "phone", "user_id", "description"};
        String[] values = {method, page > 0 ? String.valueOf(page) : "", authId, postId, catId, type, searchText, albumId,
                artistId, playlistId, rate, email, password, name, phone, userId, description};
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                builder.addFormDataPart(names[i], values[i]);
            }
        }
        if (imageFile != null) {
            builder.addFormDataPart("image", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));
        }
        return builder.build();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.action_ok), null).show();
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(context.getString(R.string.action_ok), null).show();
    }

    public void showUpdateDialog(String message) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.update_available)).setMessage(message)
                .setPositiveButton(context.getString(R.string.update), (dialog, which) -> context.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Loads the interstitial ad.
     */
    public void initialize() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppConfig.adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            initialize();
        }
        interstitialAd.show();
    }

    public void showBannerAd(LinearLayout layout) {
        if (AppConfig.isAdsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(AppConfig.adUnitId);
            adView.loadAd(new AdRequest.Builder().build());
            layout.addView(adView);
        }
    }

    /**
     * Shows the interstitial when its turn comes, then passes the click to the listener given to
     * the constructor.
     */
    public void handleItemClick(int position, String id) {
        itemClicks++;
        if (itemClicks % AD_INTERVAL == 0) {
            showInterstitialAd();
        }
        clickListener.onClick(position, id);
    }

    /**
     * Makes the list the play queue unless it already is (the key names the list), then passes
     * the tap on through handleItemClick.
     */
    public void playFrom(ArrayList<Song> songs, String sourceKey, int position) {
        if (!AppConfig.queueSource.equals(sourceKey) || !AppConfig.songList.equals(songs)) {
            AppConfig.songList.clear();
            AppConfig.songList.addAll(songs);
            AppConfig.queueSource = sourceKey;
            AppConfig.isQueueChanged = true;
        }
        AppConfig.queuePosition = position;
        handleItemClick(position, "");
    }

    /**
     * Puts the no-data layout into the empty view, showing only the message.
     */
    public void showEmptyMessage(FrameLayout emptyView, String message) {
        emptyView.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_err_nodata, emptyView, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
        view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        emptyView.addView(view);
    }

    public void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void styleWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.primary_dark));
    }

    /**
     * 950 stays "950", 1520 becomes "1.5K", 2300000 "2.3M".
     */
    public String formatNumber(double number) {
        if (number < 1000) {
            return String.valueOf((long) number);
        }
        int exponent = (int) (Math.log(number) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", number / Math.pow(1000, exponent), "KMGT".charAt(exponent - 1));
    }

    /**
     * The file path behind a picked content Uri, or the Uri's own path.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }

    /**
     * Forgets the signed-in user and opens the login screen, which returns here after a login.
     */
    public void logout(Activity activity) {
        AppConfig.defaultUserInfo = new UserInfo("", "", "", "", "", "normal");
        AppConfig.isUserLoggedIn = false;
        new SessionPrefs(activity).setLoggedIn(false);
        FirebaseAuth.getInstance().signOut();
        openLogin();
    }

    /**
     * The drawer's login entry: logs a signed-in user out, otherwise opens the login screen.
     */
    public void handleLoginClick() {
        if (AppConfig.isUserLoggedIn) {
            logout((Activity) context);
        } else {
            openLogin();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    public boolean isDarkTheme() {
        return AppConfig.isNightMode;
    }

    /**
     * The light divider above the bottom navigation is hidden in the dark theme.
     */
    public boolean shouldHideView() {
        return isDarkTheme();
    }

    public Uri getAlbumArtUri(int albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * The side of a square grid cell for the given columns and spacing in dp.
     */
    public int getGridItemSize(int columns, int spacingDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) ((metrics.widthPixels - (columns + 1) * spacingDp * metrics.density) / columns);
    }

    public void shareSong(Song song, boolean isOnline) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, song.getTitle() + " - " + song.getArtist() + (isOnline ? "\n" + song.getUrl() : ""));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * The device's songs from MediaStore matching the selection (all for null). Their image and
     * album id both hold the MediaStore album id.
     */
    public ArrayList<Song> getDeviceSongs(String selection, String[] selectionArgs) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                String albumId = String.valueOf(cursor.getLong(4));
                songs.add(new Song(String.valueOf(cursor.getLong(0)), cursor.getString(1), cursor.getString(2), "",
                        albumId, cursor.getString(3), albumId, "0", "0", "0", null));
            }
        }
        return songs;
    }
}
