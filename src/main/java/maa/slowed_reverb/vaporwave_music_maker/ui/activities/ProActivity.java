/*
 * Shows a screen promoting a separate paid app. setUpViews binds the views, sets a custom font on
 * the title and button text, and shakes the button twice. onCreate then makes the button open the
 * paid app's store page and forwards icon taps to that button.
 */
package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.hdodenhof.circleimageview.CircleImageView;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProActivity extends AppCompatActivity {

    private LinearLayout proButton;
    private TextView proButtonText ;
    private CircleImageView icon ;

    private void setUpViews(){

        icon = findViewById(R.id.icon);
        proButtonText = findViewById(R.id.proButtonText);
        TextView bigTitle = findViewById(R.id.bigTitle);


        //set font
        bigTitle.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()));
        proButton = findViewById(R.id.proButton);
        proButtonText.setTypeface(FontUtils.loadWindowsFont(getApplicationContext()));
        //set animation
        YoYo.with(Techniques.Shake).repeat(2).playOn(proButton);
    }

    private void openProStore(View view){
        // open the store page of the pro app
        AppHelper.openPlayStore(this, "maa.slowed_reverb.vaporwave_music_maker_radio_pro");
    }

    private void triggerProButtonClick(View v){
        // performClick runs the listener set in onCreate, so the icon reuses openProStore rather
        // than repeating the store call.
        proButton.performClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so it can intercept view inflation, which must be in
        // place before any layout is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_activity);
        // Must follow setContentView, because findViewById searches the inflated layout; the
        // listeners below need the fields it assigns.
        setUpViews();
        proButton.setOnClickListener(v -> openProStore(v));
        icon.setOnClickListener(v -> triggerProButtonClick(v));
    }
}
