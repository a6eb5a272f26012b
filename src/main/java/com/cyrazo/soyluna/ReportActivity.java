/*
 * Lets the user report the song at AppConfig.songList[AppConfig.queuePosition]. onCreate shows that
 * song's title, image, view and download counts, average rating and category. Submit requires
 * non-empty text, then either sends an ApiRequestTask request or shows an interstitial ad, depending on
 * AppConfig.isUserLoggedIn. A result code of "1" closes the screen with the server's message.
 */
package com.cyrazo.soyluna;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.task.ApiRequestTask;
import core.music.interfaces.ApiCallback;
import app.core.model.Song;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ReportActivity extends AppCompatActivity {

    TextView viewsView, downloadsView, avgRateView, songNameView, categoryView;
    ProgressDialog progressDialog;
    EditText reportEdit;
    Button submitButton;
    LinearLayout adLayout;
    Toolbar toolbar;
    Song songInfo;
    ImageView songImage;
    RatingBar ratingBar;

    ActivityHelper helper;

    /**
     * Text that is only whitespace counts as empty, and nothing is sent.
     */
    private void onSubmitClick(View view) {
        if (reportEdit.getText().toString().trim().isEmpty()) {
            Toast.makeText(ReportActivity.this, getString(R.string.report_info_msg), Toast.LENGTH_SHORT).show();
        } else {
            // When AppConfig.isUserLoggedIn is false, this tap only shows the ad; the report itself is
            // sent only through submitReport.
            if (AppConfig.isUserLoggedIn) {
                submitReport();
            } else {
                helper.showInterstitialAd();
            }
        }
    }

    /**
     * The request carries the song id, the current user id and the untrimmed report text. It needs
     * a logged-in AppConfig.defaultUserInfo, or getId throws.
     */
    public void submitReport() {
        if (helper.isNetworkAvailable()) {
            ApiRequestTask report = new ApiRequestTask(new ApiCallback() {
                @Override
                public void onEnd(String successStatus, String resultCode, String resultMessage) {
                    progressDialog.dismiss();
                    if (successStatus.equals("1")) {
                        // Under a "1" status, any other result code closes the dialog and leaves
                        // the screen open with no message.
                        if (resultCode.equals("1")) {
                            finish();
                            Toast.makeText(ReportActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ReportActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, helper.getAPIRequest("song_report", 0, "", songInfo.getId(), "", "", "", "", "", "", "", "", "", "", "", AppConfig.defaultUserInfo.getId(), reportEdit.getText().toString(), null));
            report.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // queuePosition is used as an index into songList, so it must be within its bounds when this
        // activity starts.
        songInfo = AppConfig.songList.get(AppConfig.queuePosition);

        helper = new ActivityHelper(this);
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.action_loading));

        toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = findViewById(R.id.button_report_submit);
        reportEdit = findViewById(R.id.et_report);
        viewsView = findViewById(R.id.tv_report_song_views);
        downloadsView = findViewById(R.id.tv_report_song_downloads);
        songNameView = findViewById(R.id.tv_report_song_name);
        avgRateView = findViewById(R.id.tv_report_song_avg_rate);
        categoryView = findViewById(R.id.tv_report_song_cat);
        songImage = findViewById(R.id.iv_report_song);
        ratingBar = findViewById(R.id.rb_report_song);

        adLayout = findViewById(R.id.ll_adView);
        helper.showBannerAd(adLayout);

        // Views and downloads must parse as numbers, or Double.parseDouble throws while the screen
        // is being created.
        viewsView.setText(helper.formatNumber(Double.parseDouble(songInfo.getViews())));
        downloadsView.setText(helper.formatNumber(Double.parseDouble(songInfo.getDownloads())));

        songNameView.setText(songInfo.getTitle());

        RequestCreator load = Picasso.get().load(songInfo.getImage());
        load.placeholder(R.drawable.dr_placeholder_song);
        load.into(songImage);
        avgRateView.setTypeface(avgRateView.getTypeface(), Typeface.BOLD);
        avgRateView.setText(songInfo.getAverageRating());
        // The same average-rating string is shown as text and parsed as a float for the stars, so
        // it must be numeric.
        ratingBar.setRating(Float.parseFloat(songInfo.getAverageRating()));
        // When the song has no category name, the artist is shown in the category view instead.
        if (songInfo.getCategoryName() != null) {
            categoryView.setText(songInfo.getCategoryName());
        } else {
            categoryView.setText(songInfo.getArtist());
        }

        submitButton.setOnClickListener(ReportActivity.this::onSubmitClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
