package com.cyrazo.soyluna;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.model.Album;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.cyrazo.utils.BusManager;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of the main screen: the drawer with the navigation menu, the toolbar, the content
 * frame and the sliding panel holding the now-playing bar.
 */
public class BaseActivity extends AppCompatActivity {

    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingUpPanel;
    /**
     * A dialog that the back key closes first.
     */
    protected Dialog activeDialog;
    protected AppInitializer appInitializer = new AppInitializer();

    private TextView nowPlayingText;
    private Button toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.navigationView);
        slidingUpPanel = findViewById(R.id.slidingUpPanel);
        nowPlayingText = findViewById(R.id.tv_now_playing);
        toggleButton = findViewById(R.id.btn_now_playing_toggle);
        toggleButton.setOnClickListener(this::onToggleClick);
        findViewById(R.id.btn_now_playing_report).setOnClickListener(this::onReportClick);
    }

    private void onToggleClick(View view) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("action.ACTION_TOGGLE");
        startService(intent);
    }

    // Reports the song the bar shows.
    private void onReportClick(View view) {
        if (!AppConfig.songList.isEmpty()) {
            startActivity(new Intent(this, ReportActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusManager.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusManager.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The player's sticky event: the bar shows the playing song and the toggle's next action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(Album album) {
        nowPlayingText.setText(album.getName().isEmpty() ? getString(R.string.nothing_playing) : album.getName());
        toggleButton.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play);
    }

    /**
     * True when the storage permission is granted; screens that can ask for it override this.
     */
    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Started without a connection: offers another try, the downloads or the device's music.
     */
    public void onOfflineStart() {
        AppConfig.isOfflineMode = true;
        activeDialog = new Dialog(this);
        activeDialog.setContentView(R.layout.layout_err_internet);
        ((TextView) activeDialog.findViewById(R.id.tv_empty_msg)).setText(R.string.err_internet_not_conn);
        activeDialog.findViewById(R.id.btn_empty_try).setOnClickListener(v -> recreate());
        activeDialog.findViewById(R.id.btn_empty_downloads).setOnClickListener(v -> {
            activeDialog.dismiss();
            navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        });
        activeDialog.findViewById(R.id.btn_empty_music_lib).setOnClickListener(v -> activeDialog.dismiss());
        activeDialog.show();
    }

    /**
     * Start-up work after the version check (online) or at an offline start.
     */
    public class AppInitializer {

        /**
         * Reads the device's songs: the default list that songs are added to playlists from.
         */
        public void initOffline() {
            AppConfig.favoriteSongs.clear();
            AppConfig.favoriteSongs.addAll(new ActivityHelper(BaseActivity.this).getDeviceSongs(null, null));
        }

        /**
         * The version check has brought the app details by now; the device's songs are read as
         * offline.
         */
        public void initOnline() {
            initOffline();
        }
    }
}
