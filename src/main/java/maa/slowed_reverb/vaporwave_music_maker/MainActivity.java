/*
 * Home screen that lists the device's audio files, lets the user search them and opens the effects
 * editor for a chosen song. On creation it sets up views and an ad SDK, checks media permissions
 * and then loads songs on an IO thread, showing them on the main thread in a filterable list. The
 * search bar stays disabled until that list exists. A song can come from the list or from a system
 * file picker whose result goes through SongPicker; both paths check that the file exists and has
 * a supported format before calling openEffects. In parallel it requests ad consent status and
 * shows a consent form when one is available and required.
 */
package maa.slowed_reverb.vaporwave_music_maker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;

import app.ui.adapter.MusicAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import maa.slowed_reverb.vaporwave_music_maker.ui.activities.AboutActivity;
import maa.slowed_reverb.vaporwave_music_maker.ui.activities.EffectsActivity;
import maa.slowed_reverb.vaporwave_music_maker.ui.activities.RadioStream;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.AudioFormatUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

import picker.SongPicker;
import picker.SongPickerListener;

import io.reactivex.SingleEmitter;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import media.SongLoader;

/**
 * Also acts as the SongPicker listener, receiving loading and picked-path callbacks from the
 * picker built in initViews.
 */
public class MainActivity extends AppCompatActivity implements SongPickerListener {

    private ConsentForm consentForm;
    private ConsentInformation consentInfo;
    private FrameLayout loadingContainer;
    private ImageView aboutButton;
    private ImageView selectSongButton;
    private EditText searchBar;
    private MusicAdapter songsAdapter;
    private RecyclerView songsList;
    private SongPicker songPicker;
    private String selectedSongName;
    private TextView searchStateText;

    /**
     * Must run after setContentView and before anything else touches these fields, since onCreate
     * wires listeners onto searchBar, selectSongButton and aboutButton right after it.
     */
    private void initViews() {
        IronSource.init(MainActivity.this, StringUtils.getString(R.string.is_app_key), IronSource.AD_UNIT.INTERSTITIAL);
        TextView title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        TextView bigTitle = findViewById(R.id.bigTitle);
        bigTitle.setTypeface(FontUtils.loadMolotFont(getApplicationContext()), Typeface.BOLD_ITALIC);
        songsList = findViewById(R.id.songsRc);
        songsList.setHasFixedSize(true);
        // A grid with a single column, so songs lay out as one vertical list.
        songsList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        searchStateText = findViewById(R.id.searchState);
        loadingContainer = findViewById(R.id.contentLoading);
        searchBar = findViewById(R.id.searchBar);
        searchBar.setEnabled(false);
        songPicker = new SongPicker(this, this, this);
        selectSongButton = findViewById(R.id.selectSong);
        aboutButton = findViewById(R.id.about);
    }

    /**
     * Runs on the IO scheduler through loadAllMusicFiles; any Exception from the content resolver
     * query goes to onError, so the subscriber hides the overlay instead of the app crashing.
     */
    private void loadSongs(@NonNull SingleEmitter songEmitter) {
        try {
            var songLoader = new SongLoader(getContentResolver());
            songLoader.load();
            songEmitter.onSuccess(songLoader.getSongs());
        } catch (Exception w) {
            songEmitter.onError(w);
        }
    }

    // Called when the consent form is dismissed; loads the form again.
    private void onConsentUpdated(FormError formError) {
        // Reloading leads back to showConsentForm, which shows the form again only while the
        // status is still REQUIRED, so the cycle stops once consent is settled.
        consentInfo.getConsentStatus();
        loadConsentForm();
    }

    /**
     * Keeps the loaded form and shows it only when consent is REQUIRED; dismissing it calls
     * onConsentUpdated.
     */
    private void showConsentForm(@NonNull ConsentForm form) {
        consentForm = form;
        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            form.show(MainActivity.this, this::onConsentUpdated);
        }
    }

    /**
     * Form load errors are dropped, so no form appears and the screen works as usual.
     */
    private static void ignoreFormError(FormError formError) {
    }

    private void openFilePicker(View view) {
        var selectSongIntent = new Intent();
        selectSongIntent.setType("audio/*");
        selectSongIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(selectSongIntent, AppConstants.requestCodeOne);
    }

    private void openRadio(View view) {
        startActivity(new Intent(this, RadioStream.class));
    }

    private void openAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Click callback for list items from MusicAdapter; the URI is turned into a file path, and the
     * editor opens only for a supported format, otherwise a long toast is shown.
     */
    private void handlePickedUri(Uri uri) {
        // Rejects a null or empty URI, or one whose file does not exist, before any format
        // check.
        if (uri == null || uri.toString().isEmpty() || !FileUtils.isFileExists(UriUtils.uri2File(uri))) {
            ToastUtils.showShort(StringUtils.getString(R.string.song_not_found));
            return;
        }
        boolean isSupported = AudioFormatUtils.isSupportedFormat(UriUtils.uri2File(uri).getAbsolutePath());
        if (isSupported) {
            openEffects(UriUtils.uri2File(uri).getAbsolutePath(), uri);
        } else ToastUtils.showLong(StringUtils.getString(R.string.audio_format_not_supported));
    }

    /**
     * Called after the consent info update succeeds; nothing is loaded when no form exists for
     * this user.
     */
    private void loadConsentFormIfAvailable() {
        if (consentInfo.isConsentFormAvailable()) {
            loadConsentForm();
        }
    }

    /**
     * Failures of the consent info update are dropped, so no form is loaded on that run.
     */
    private static void ignoreConsentError(FormError formError) {
    }

    /**
     * A new adapter is built on each call and replaces the previous one; enabling the search bar
     * here is what first allows searching.
     */
    private void showSongs(List songs) {
        songsAdapter = new MusicAdapter(songs, getApplicationContext(), this::handlePickedUri);
        songsList.setAdapter(songsAdapter);
        songsList.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.INVISIBLE);
        searchBar.setEnabled(true);
    }

    private void requestConsentInfo() {
        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, params, this::loadConsentFormIfAvailable, MainActivity::ignoreConsentError);

    }

    /**
     * On API 33 and later, reading audio needs READ_MEDIA_AUDIO; older versions ask for the
     * storage read and write pair instead.
     */
    @NonNull
    private String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Passes the path, the URI as a string and the file name without its extension; for example,
     * the path /music/song.mp3 gives originalSongName "song".
     */
    private void openEffects(String path, Uri uri) {
        var editEffects = new Intent(this, EffectsActivity.class);
        editEffects.putExtra("audioPath", path);
        editEffects.putExtra("audioUri", uri.toString());
        selectedSongName = FileUtils.getFileNameNoExtension(path);
        editEffects.putExtra("originalSongName", selectedSongName);
        startActivity(editEffects);
    }

    /**
     * Shows the loading overlay, runs loadSongs on Schedulers.io() and switches back to the main
     * thread for the callbacks, because views may only be changed there.
     */
    public void loadAllMusicFiles() {
        loadingContainer.setVisibility(View.VISIBLE);
        Single.create(this::loadSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object songs) {
                        onSongsLoaded((List) songs);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure only the overlay is hidden, so the search bar stays disabled
                        // if no list was shown before.
                        loadingContainer.setVisibility(View.INVISIBLE);
                        Log.e("MusicMaker", "loadAllMusicFiles throw error : " + e.getMessage());
                    }

                    public void onSongsLoaded(@NonNull List songs) {
                        // An empty result keeps the state text visible with a no-songs message,
                        // but an empty adapter is still installed and search is enabled.
                        if (!songs.isEmpty())
                            searchStateText.setVisibility(View.GONE);
                        else
                            searchStateText.setText(R.string.NoSongFound);
                        showSongs(songs);
                    }
                });
    }

    public void loadConsentForm() {
        // Loaded forms go to showConsentForm and load errors go to ignoreFormError.
        UserMessagingPlatform.loadConsentForm(this, this::showConsentForm, MainActivity::ignoreFormError);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    protected void attachBaseContext(@NonNull Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Shows the overlay while SongPicker works; onSongPicked hides it again.
     */
    @Override
    public void onLoadingStarted() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSongPicked(String path, boolean isOnline, boolean isSd, boolean isCustomPath, String outputPath) {
        // The overlay is hidden first so that it clears on every outcome, including a missing or
        // unsupported file.
        loadingContainer.setVisibility(View.INVISIBLE);
        // Same checks as handlePickedUri, but it starts from a path, and the URI for the editor is
        // built afterwards with file2Uri.
        if (path == null || path.isEmpty() || !FileUtils.isFileExists(path)) {
            ToastUtils.showShort(StringUtils.getString(R.string.song_not_found));
            return;
        }
        boolean isSupported = AudioFormatUtils.isSupportedFormat(path);
        if (isSupported)
            openEffects(path, UriUtils.file2Uri(FileUtils.getFileByPath(path)));
        else
            ToastUtils.showLong(StringUtils.getString(R.string.audio_format_not_supported));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for requestCodeOne that carries data reaches SongPicker, along
        // with the SDK level; a cancelled pick is ignored.
        if (resultCode == RESULT_OK && requestCode == AppConstants.requestCodeOne && data != null) {
            songPicker.pickSong(data.getData(), Build.VERSION.SDK_INT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // onPermissionsChecked fires whether or not the permissions were granted, so song loading
        // starts in either case.
        Dexter.withContext(getApplicationContext()).withPermissions(getRequiredPermissions()).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(@NonNull MultiplePermissionsReport report) {
                loadAllMusicFiles();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(@NonNull List<PermissionRequest> permissions, @NonNull PermissionToken token) {
                // The request goes on to the system prompt, and a toast explains why the
                // permissions are needed.
                token.continuePermissionRequest();
                ToastUtils.showShort(R.string.permissions_required);
            }
        }).check();
        searchBar.setFocusable(true);
        // Both onTextChanged and afterTextChanged filter on the same text; the null check covers
        // typing before the first song list arrives.
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (songsAdapter != null)
                    songsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (songsAdapter != null)
                    songsAdapter.getFilter().filter(editable);
            }
        });
        selectSongButton.setOnClickListener(this::openFilePicker);
        findViewById(R.id.onlineRadio).setOnClickListener(this::openRadio);
        aboutButton.setOnClickListener(this::openAbout);
        // Consent is requested last and runs independently of the permission and song loading
        // flow.
        requestConsentInfo();
    }

    @Override
    public void onSongListReady(ArrayList arrayList, boolean success, String error) {
    }
}
