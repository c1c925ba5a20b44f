/*
 * About screen showing the app name and version, with links to three store listings, a feedback
 * email and a privacy policy page. onCreate inflates the layout, looks up the views in initViews,
 * then attaches one click handler per view, each handing off to AppHelper. The close button is
 * wired inside initViews and simply finishes the activity.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.StringUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.blankj.utilcode.util.AppUtils;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

public class AboutActivity extends AppCompatActivity {

    private Button contactButton;
    private Button privacyPolicyButton;
    private ImageView vaporgramLogo, retrogramLogo, vaporwaveLogo;
    TextView versionText;

    /**
     * Must run after setContentView; onCreate attaches listeners to the fields set here, so
     * calling it later would leave them null.
     */
    private void initViews() {
        vaporgramLogo = findViewById(R.id.vaporgram);
        retrogramLogo = findViewById(R.id.retrogram);
        vaporwaveLogo = findViewById(R.id.vaporwave);
        ImageButton closeActivityButton = findViewById(R.id.closeall);
        closeActivityButton.setOnClickListener(this::closeActivity);
        privacyPolicyButton = findViewById(R.id.pp);
        contactButton = findViewById(R.id.contact);
        versionText = findViewById(R.id.version);
    }

    private void closeActivity(View v) {
        finish();
    }

    /**
     * Opens the store listing for the given package id through AppHelper; the two handlers below
     * do the same for other ids.
     */
    private void openVaporEditor(View v) {
        AppHelper.openPlayStore(this, "maa.vaporwave_editor_glitch_vhs_trippy");
    }

    private void openRetrogram(View v) {
        AppHelper.openPlayStore(this, "maa.retrogram.retrowave_vaporwave_photoeditor");
    }

    private void openWallpaperApp(View v) {
        AppHelper.openPlayStore(this, "maa.vaporwave_wallpaper");
    }

    /**
     * The email content and recipient are built entirely inside AppHelper.sendFeedbackEmail.
     */
    private void contactUs(View v) {
        AppHelper.sendFeedbackEmail(this);
    }

    private void openPrivacyPolicy(View v) {
        AppHelper.openUrl(this, "http://apps.example/privacypolicy.html");
    }

    @Override
    protected void attachBaseContext(@NonNull Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        vaporgramLogo.setOnClickListener(this::openVaporEditor);
        retrogramLogo.setOnClickListener(this::openRetrogram);
        vaporwaveLogo.setOnClickListener(this::openWallpaperApp);
        contactButton.setOnClickListener(this::contactUs);
        privacyPolicyButton.setOnClickListener(this::openPrivacyPolicy);
        // The text is the app name, then " v", then the manifest's versionName.
        versionText.setText(StringUtils.getString(R.string.app_name).concat(" v").concat(AppUtils.getAppVersionName()));
        // Uses the same font loader as MainActivity's big title, but plain bold rather than bold
        // italic.
        versionText.setTypeface(FontUtils.loadMolotFont(getApplicationContext()), Typeface.BOLD);
    }
}
