/*
 * Holds app-wide settings and session state as public static fields that any class can read or
 * overwrite, with no accessors or locking. SuggestionActivity reads isUserLoggedIn to choose
 * between uploading and showing an interstitial, and it takes the uploader id from
 * defaultUserInfo. Because every field except serialVersionUID is static, serializing an instance
 * writes none of this state.
 */
package com.cyrazo.utils;

import android.content.Context;

import app.core.model.Account;
import app.core.model.Album;
import app.core.model.Artist;
import app.core.model.Song;
import app.core.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static String apiUrl = "https://server.example/apps/musicsv3/soyluna/api.php";
    /**
     * Base of the more-apps list; MoreWallpaperFragment appends the song_id string resource.
     */
    public static String moreAppsUrl = "https://music-api.example/";
    /**
     * Both stay null until some code assigns them. Callers must not read them before that.
     */
    public static String streamUrl;
    public static Context appContext;
    public static String queueSource = "";
    public static String countryCode = "";
    /**
     * This wrapper Boolean has no initializer, so it starts as null, and unboxing it in a
     * condition throws NullPointerException.
     */
    public static Boolean isDebugMode;

    /**
     * These are shared, unsynchronized ArrayLists, so code that touches them from more than one
     * thread must coordinate itself.
     */
    public static ArrayList<Song> songList = new ArrayList<>();
    public static ArrayList<Song> favoriteSongs = new ArrayList<>();
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Artist> artistList = new ArrayList<>();

    public static Boolean isOfflineMode = false;
    public static Boolean isNightMode = false;
    public static Boolean isShuffleOn = false;
    public static Boolean isRepeatOn = false;
    public static Boolean isMainActivityOpen = false;
    public static Boolean isAutoPlay = true;
    public static Boolean isEqualizerOn = false;
    public static Boolean isLyricsOn = false;
    public static Boolean isProfileUpdated = false;
    public static Boolean isAdsEnabled = true;
    public static Boolean isDownloadOnWifi = false;
    /**
     * Counts and ids here are kept as text, such as "30" and "0", so a numeric use must parse them
     * first.
     */
    public static String recentLimit = "30";
    public static String lastSongId = "0";
    public static String lastAlbumId = "0";
    public static String searchQuery = "";
    public static String lastPlaylistId = "0";

    public static String userName = "";
    public static String userId = "0";
    public static String userEmail = "";
    public static String userAvatarUrl = "";
    public static String nativeAdId = "";
    public static String sessionToken = "";

    public static String latestVersionCode = "1";
    public static int columnCount = 6;
    public static String themeName = "";
    public static String language = "";

    public static String downloadPath = "";
    public static String cachePath = "";
    public static String backupPath = "";
    public static Boolean isAdMobNativeEnabled = true;
    public static Boolean isSyncEnabled = true;
    public static Boolean isHapticOn = true;
    public static Boolean isDownloadEnabled = true;

    public static String updateMessage = "";
    public static String pushToken = "";
    public static String adUnitId = "";
    public static String publisherId = "";
    public static int maxRetries = 5;
    public static int connectTimeoutMs = 25000;
    public static int readTimeoutMs = 3000;
    public static int errorCount = 0;

    /**
     * SuggestionActivity checks isUserLoggedIn, not this flag, before uploading.
     */
    public static Boolean isLoggedIn = true;

    /**
     * True while a user is logged in. While it is false, submitting a suggestion shows an
     * interstitial instead of uploading.
     */
    public static Boolean isUserLoggedIn = false;
    public static int queuePosition = 0;

    /**
     * Starts with empty strings and the type "normal". Its getId() is sent as the user id of each
     * song suggestion.
     */
    public static UserInfo defaultUserInfo = new UserInfo("", "", "", "", "", "normal");
    public static Boolean isQueueChanged = true;

    public static Account appDetails;


}
