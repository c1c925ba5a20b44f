/*
 * Presents built-in effects and the user's saved effects in two recycler views switched by two tab
 * buttons, and turns a choice into processing. Built-in choices may first show an interstitial,
 * then handleEffectClick routes them. The two commercial-voice types open a track picker dialog,
 * TEMPO_PITCH opens TempoPitchActivity, and other types go straight to AudioEffectProcessor. Saved
 * effects are kept in PreferenceHelper under "allSavedEffects", shown in reverse of stored order,
 * applied as CREATED_EFFECT with their stored path, and removable. Each adapter is built the first
 * time its tab is shown and reused after that.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.adapter.EffectAdapter;
import app.ui.adapter.YourEffectAdapter;
import effects.EffectCatalog;
import app.dialogs.CommercialDialogFragment;
import app.dialogs.LoadingDialog;
import listener.EffectActionListener;
import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AdManager;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppConstants;
import maa.slowed_reverb.vaporwave_music_maker.utils.AudioEffectProcessor;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.PreferenceHelper;
import models.CommercialTrack;
import models.SavedEffect;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EffectsActivity extends AppCompatActivity {

    /**
     * Path of the audio to process, from the intent; onCreate closes the activity when it is null
     * or empty.
     */
    private String audioPath;
    private Uri audioUri;

    private RecyclerView effectsRecycler;
    private RecyclerView savedEffectsRecycler;

    private Button inAppEffectsButton;
    private Button yourEffectsButton;
    private FrameLayout loadingFrame;

    private ImageView closeButton;

    /**
     * Tag under which the commercial dialog is shown; initViews uses it to find and remove a
     * leftover instance.
     */
    private String fragmentTag = "EffectsActivity";
    private CommercialDialogFragment effectDialog;

    private LoadingDialog loadingDialog;
    private AudioEffectProcessor effectProcessor;
    private EffectAdapter inAppAdapter = null;
    private YourEffectAdapter savedAdapter = null;
    private PreferenceHelper effectStorage;
    private FragmentManager fragmentManager;

    private String songName;

    /**
     * Built-in effects backing inAppAdapter, replaced by EffectCatalog.getEffects() on first
     * display.
     */
    private ArrayList inAppEffects = new ArrayList<>();
    private TextView noEffectLabel;
    private boolean showingInAppEffects = true;

    private AdManager adManager;

    /**
     * Applies the chosen commercial-voice effect using the picked track's audio resource and
     * section length; no saved-effect path is passed.
     */
    private void applyCommercialEffect(EffectCatalog.EffectType effectType, CommercialTrack track) {
        effectProcessor.applyEffect(effectType, track.getAudioRes(), track.getSectionSeconds(), songName, null);
    }

    /**
     * Shows the saved-effects list and builds its adapter once from storage per activity instance,
     * so entries stored later are not picked up by this adapter.
     */
    private void showSavedEffects() {
        savedEffectsRecycler.setVisibility(View.VISIBLE);
        effectsRecycler.setVisibility(View.GONE);

        if (savedAdapter == null) {
            ArrayList savedEffects = new ArrayList<>(effectStorage.getObjectList("allSavedEffects"));
            // Reversing puts the last stored effect at the top.
            Collections.reverse(savedEffects);
            savedAdapter = new YourEffectAdapter(savedEffects, getApplicationContext(), new EffectActionListener() {
                @Override
                public void onEffectSelected(EffectCatalog.EffectType effectType, boolean showAd) {
                }

                @Override
                public void onSavedEffectDeleted(SavedEffect effect) {
                    // Removes the item from the shown list, writes the remaining items back in
                    // stored order and tells the adapter which row went away; the empty label
                    // appears once nothing is left.
                    if (!savedEffects.isEmpty()) {
                        // Position must be read before the item is removed
                        int index = savedEffects.indexOf(effect);
                        savedEffects.remove(effect);
                        // Stored in the order it was read, not the reversed order shown.
                        ArrayList storedEffects = new ArrayList<>(savedEffects);
                        Collections.reverse(storedEffects);
                        effectStorage.putObjectList("allSavedEffects", storedEffects);
                        savedAdapter.notifyItemRemoved(index);
                    }
                    if (savedEffects.isEmpty())
                        noEffectLabel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSavedEffectClicked(SavedEffect effect) {
                    // A saved effect is applied as CREATED_EFFECT with its stored path; the
                    // resource and seconds arguments are 0 because no commercial track is
                    // involved.
                    effectProcessor.applyEffect(EffectCatalog.EffectType.CREATED_EFFECT, 0, 0, songName, effect.getPath());
                }
            });
        }
        // Covers a store that is empty from the start, where no deletion ever shows the label.
        if (savedAdapter.getItemCount() == 0)
            noEffectLabel.setVisibility(View.VISIBLE);

        savedEffectsRecycler.setAdapter(savedAdapter);
    }


    /**
     * Creates a fresh picker dialog on every call and keeps the latest in effectDialog for
     * onDestroy. The listener captures effectType, so the picked track is applied with the effect
     * that opened the dialog.
     */
    private void showEffectDialog(EffectCatalog.EffectType effectType) {
        // Show the CommercialDialogFragment
        effectDialog = new CommercialDialogFragment();
        if (!effectDialog.isAdded())
            effectDialog.show(fragmentManager, fragmentTag);

        // Set up the listener for the dialog
        effectDialog.setListener(track -> applyCommercialEffect(effectType, track));
    }

    /**
     * Routes a built-in effect. Both commercial-voice types need a track from the dialog, and
     * TEMPO_PITCH needs its own screen with the audio path. Every other type is processed
     * directly, without a track or saved path.
     */
    private void handleEffectClick(EffectCatalog.EffectType effectType) {
        if (effectType == EffectCatalog.EffectType.NO_VOCAL_JAPANESE_COMMERCIALS_VOICE) {
            showEffectDialog(effectType);
        } else if (effectType == EffectCatalog.EffectType.JAPANESE_COMMERCIALS_VOICE) {
            showEffectDialog(effectType);
        } else if (effectType == EffectCatalog.EffectType.TEMPO_PITCH) {
            openTempoPitch(audioPath);
        } else {
            effectProcessor.applyEffect(effectType, 0, 0, songName, null);
        }
    }

    private void openTempoPitch(String audioPath) {
        Intent intent = new Intent(this, TempoPitchActivity.class);
        intent.putExtra("audioPath", audioPath);
        startActivity(intent);
    }

    /**
     * Creates the ad manager and storage helper and binds views; both lists use one-column grid
     * layouts.
     */
    private void initViews(){

        adManager = new AdManager(this);

        effectStorage = new PreferenceHelper(getApplicationContext());
        songName = getIntent().getStringExtra("originalSongName");

        ((TextView) findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        ((TextView) findViewById(R.id.bigTitle)).setTypeface(FontUtils.loadMolotFont(getApplicationContext()), Typeface.BOLD_ITALIC);

        effectsRecycler = findViewById(R.id.effectsRc);
        effectsRecycler.setHasFixedSize(true);
        effectsRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        savedEffectsRecycler = findViewById(R.id.yourEffectsRecyclerView);
        savedEffectsRecycler.setHasFixedSize(true);
        savedEffectsRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

        loadingFrame = findViewById(R.id.contentLoading);

        fragmentManager = getSupportFragmentManager();
        // Removes a commercial dialog the fragment manager restored from a previous instance, so
        // only dialogs opened through showEffectDialog are shown.
        Fragment existedFrag = fragmentManager.findFragmentByTag(fragmentTag);
        if (existedFrag != null) {
            fragmentManager
                    .beginTransaction()
                    .remove(existedFrag)
                    .commit();
        }

        closeButton = findViewById(R.id.closeAll);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Handed to AudioEffectProcessor in onCreate, which is why initViews runs first there.
        loadingDialog = new LoadingDialog(getApplicationContext(), this);

        noEffectLabel = findViewById(R.id.noEffectCreated);
        inAppEffectsButton = findViewById(R.id.inAppEffects);
        yourEffectsButton = findViewById(R.id.yourEffects);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Bold text marks the selected tab; each tab handler swaps the weights and shows its own list.
     */
    private void onSavedTabClicked(View view) {
        showingInAppEffects = false;
        yourEffectsButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        inAppEffectsButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.NORMAL);
        showSavedEffects();
    }

    private void onInAppTabClicked(View view) {
        showingInAppEffects = true;
        // The empty label belongs to the saved tab, so it is hidden when switching back.
        noEffectLabel.setVisibility(View.GONE);
        yourEffectsButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.NORMAL);
        inAppEffectsButton.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()), Typeface.BOLD);
        showInAppEffects();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Empties the built-in effect list after the back press is handled.
        if (inAppEffects != null)
            inAppEffects.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        initViews();


        // finish() below only schedules closing; the rest of onCreate still runs, including the
        // tab wiring.
        audioPath = getIntent().getStringExtra("audioPath");
        audioUri = Uri.parse(getIntent().getStringExtra("audioUri"));

        effectProcessor = new AudioEffectProcessor(this, loadingDialog, audioPath, loadingFrame);

        if (audioPath == null || audioPath.isEmpty()) {
            finish();
        }


        yourEffectsButton.setOnClickListener(this::onSavedTabClicked);
        inAppEffectsButton.setOnClickListener(this::onInAppTabClicked);

        // Selects the built-in tab at start, which sets the tab typefaces and builds that list.
        inAppEffectsButton.performClick();
    }

    /**
     * Switches visibility to the built-in list. The adapter and its data are created only on the
     * first call, and setAdapter runs only then because the recycler keeps that adapter.
     */
    public void showInAppEffects() {
        savedEffectsRecycler.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.VISIBLE);

        if (inAppAdapter == null) {
            inAppEffects.clear();
            inAppEffects = new ArrayList();
            inAppEffects = EffectCatalog.getEffects();
            Log.d(AppConstants.logTag, "loadInAppEffects --> effectsAdapter = null 2 / " + inAppEffects.size());

            inAppAdapter = new EffectAdapter(inAppEffects, getApplicationContext(), new EffectActionListener() {
                @Override
                public void onEffectSelected(EffectCatalog.EffectType effectType, boolean showAd) {
                    // Both ad outcomes continue to handleEffectClick, so the effect runs whether
                    // the interstitial appears or fails.
                    if (showAd) {
                        adManager.showInterstitial(new AdManager.AdCallback() {
                            @Override
                            public void onAdFailed() {
                                handleEffectClick(effectType);
                            }

                            @Override
                            public void onAdClosed() {
                                handleEffectClick(effectType);
                            }
                        });
                    } else
                        handleEffectClick(effectType);
                }

                @Override
                public void onSavedEffectDeleted(SavedEffect effect) {
                }

                @Override
                public void onSavedEffectClicked(SavedEffect effect) {
                }
            });
            effectsRecycler.setAdapter(inAppAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs still on screen when the activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (effectDialog != null && effectDialog.isVisible()) {
            effectDialog.dismiss();
        }
    }
}
