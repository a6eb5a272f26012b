package com.cyrazo.soyluna;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import core.music.interfaces.ApiCallback;
import app.core.task.ApiRequestTask;

import com.cyrazo.utils.ActivityHelper;
import com.cyrazo.utils.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

public class SuggestionActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout suggestionLayout;
    ImageView songImage;
    TextView descriptionField;
    TextView titleField;
    Button submitButton;
    ProgressDialog progressDialog;
    ActivityHelper appUtils;
    Bitmap selectedBitmap;
    /**
     * Empty means no image has been chosen. onSubmitClick refuses to upload while it is empty, and
     * a successful upload sets it back to empty.
     */
    String songImagePath = "";
    /**
     * The same code is passed to startActivityForResult and checked in onActivityResult, so both
     * places must keep the same value.
     */
    private int imageRequestCode = 1;


    /**
     * Chiamato quando viene creata l'activity, imposta il layout, inizializza le UI e registra listener
     * Configura la toolbar, i listener per cliccare sull'immagine e inviare suggerimento
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        appUtils = new ActivityHelper(this);
        appUtils.setupWindow(getWindow());
        appUtils.styleWindow(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.action_loading));
        toolbar = findViewById(R.id.toolbar_sugg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        suggestionLayout = findViewById(R.id.ll_sugg);
        submitButton = findViewById(R.id.button_sugg_submit);
        songImage = findViewById(R.id.iv_sugg_song);
        descriptionField = findViewById(R.id.et_sugg_desc);
        titleField = findViewById(R.id.et_sugg_title);
        LinearLayout adLayout = findViewById(R.id.ll_adView);
        appUtils.showBannerAd(adLayout);
        // The tap target is the whole layout, not only the ImageView inside it.
        suggestionLayout.setOnClickListener(this::onSongImageClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Gestisce il click sull'immagine del brano per permettere la selezione di un'immagine galleria
     * Verifica il permesso di accesso alla memoria esterna prima di aprire il selettore di immagini
     */
    private void onSongImageClick(View v){
        // When permission still has to be requested, this click does not open the picker, so the
        // user has to tap again once permission is granted.
        Boolean checkPermission = checkStoragePermission();
        if(checkPermission){
            launchImagePicker();
        }
    }

    /**
     * Gestisce il click sul pulsante di invio suggerimento, valida i campi e avvia l'upload
     * Controlla che titolo, descrizione e immagine siano inseriti prima di caricare il suggerimento
     */
    private void onSubmitClick(View v){
        String errorMsg;
        // Checks run in order: title, then description, then image. Only the first missing field
        // is reported. Text is compared with "" exactly, so text made only of spaces passes.
        if (titleField.getText().toString().equals("")) {
            errorMsg = getString(R.string.suggest_enter_song_title);
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (descriptionField.getText().toString().equals("")) {
            errorMsg = getString(R.string.suggest_enter_song_desc);
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (songImagePath != null && songImagePath.equals("")) {
            errorMsg = getString(R.string.suggest_select_song_image);
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (AppConfig.isUserLoggedIn) {
            uploadSuggestion();
        } else {
            appUtils.showInterstitialAd();
        }
    }

    /**
     * Lancia il selettore di immagini del dispositivo per scegliere l'immagine del brano
     */
    private void launchImagePicker(){
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        // This string equals Intent.ACTION_GET_CONTENT.
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.suggest_select_image)), imageRequestCode);
    }


    /**
     * Mostra alert dialog di conferma caricamento suggerimento completato con successo
     */
    private void showUploadSuccess(String suggResult){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.suggest_upload_success));
        alertDialogBuilder.setMessage(suggResult);
        alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), (dialog, which) -> {
        });
        alertDialogBuilder.show();
    }


    /**
     * Verifica e richiede il permesso di scrittura esterna necessario per accedere all'immagine del brano
     * Per API livello 23+ richiede permesso a runtime, restituisce true se già concesso o auto-granted
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Before API 23 there are no runtime permissions, so the method reports true. 102 is
            // the request code for the permission result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Invia il suggerimento del brano al server utilizzando l'API di upload
     * Costruisce il task fetcher, avvia il dialog di progresso ed esegue la richiesta
     */
    public void uploadSuggestion() {
        if (appUtils.isNetworkAvailable()) {
            // Title, description, user id and image file are read when the request is built here,
            // so later edits do not change a request in flight.
            ApiRequestTask fetcher = new ApiRequestTask(new ApiCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                @SuppressLint("UseCompatLoadingForDrawables")
                public void onEnd(String successStatus, String resultCode, String resultMessage) {
                    progressDialog.dismiss();
                    // "1" clears the form and shows the server message, "-1" passes that message
                    // to the unauthorized-access handler, and any other value shows a generic
                    // server error.
                    switch (resultCode) {
                        case "1":
                            // Clearing the path forces a new image to be picked before the next
                            // submission.
                            songImagePath = "";
                            selectedBitmap = null;
                            titleField.setText("");
                            descriptionField.setText("");
                            songImage.setImageDrawable(getResources().getDrawable(R.drawable.dr_placeholder_song));
                            showUploadSuccess(resultMessage);
                            break;
                        case "-1":
                            appUtils.showErrorDialog(getString(R.string.error_unauth_access), resultMessage);
                            break;
                        default:
                            Toast.makeText(SuggestionActivity.this, getString(R.string.error_server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, appUtils.getAPIRequest("song_suggest", 0, "", "", "",
                    "", "", "", "", "",
                    "", "", "", titleField.getText().toString(), "", AppConfig.defaultUserInfo.getId(), descriptionField.getText().toString(), new File(songImagePath)));
            fetcher.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gestisce il risultato della selezione immagine dalla galleria, carica il bitmap nella view
     * Recupera il percorso dell'immagine selezionata e aggiorna la ImageView
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves the previous selection untouched.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            // The path is stored before decoding, so if decoding throws, the path is still set but
            // the preview keeps its old image.
            songImagePath = appUtils.getPathFromUri(selectedImageUri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                songImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gestisce i click sulla toolbar esegue onBackPressed quando l'utente seleziona il back
     * Ritorna l'item selezionato al suo comportamento predefinito dal padre
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // super still runs after onBackPressed, and its result is what gets returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
