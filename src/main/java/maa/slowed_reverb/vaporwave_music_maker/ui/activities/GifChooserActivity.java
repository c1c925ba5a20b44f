package maa.slowed_reverb.vaporwave_music_maker.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

import app.ui.adapter.GifAdapter;

public class GifChooserActivity extends AppCompatActivity {

    private GifAdapter adapter;
    private RecyclerView gifRecyclerView;

    private void initViews() {
        TextView header = findViewById(R.id.title);
        Typeface face = FontUtils.loadWindowsFont(getApplicationContext());
        header.setTypeface(face, Typeface.BOLD);

        ImageView close = findViewById(R.id.closeAll);
        close.setOnClickListener(this::onCloseClicked);

        gifRecyclerView = findViewById(R.id.gifRecyclerView);
        RecyclerView.LayoutManager mLayoutManager;
        gifRecyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single column with one GIF per row.
        mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        gifRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * @param view  The view we are using to perform this action
     */
    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Returns the chosen GIF link to the caller and closes this screen
     *
     * @param link - the chosen GIF link
     */
    private void finishWithGifLink(String link) {
        Intent returnIntent = new Intent();
        // Whatever reads the result must use this exact "gifLink" key.
        returnIntent.putExtra("gifLink", link);
        // Only this path sets RESULT_OK. Closing through the close button finishes without a
        // result, so the caller receives RESULT_CANCELED.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Method for overriding, and setting up the initial application state
     *
     * @param savedInstanceState The last saved instance state of the Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_chooser);
        initViews();
        // GifAdapter gets finishWithGifLink as its callback, so picking a GIF returns it to the
        // caller. This runs after initViews because gifRecyclerView is assigned there.
        adapter = new GifAdapter(getApplicationContext(), this::finishWithGifLink);
        gifRecyclerView.setAdapter(adapter);
    }
}
