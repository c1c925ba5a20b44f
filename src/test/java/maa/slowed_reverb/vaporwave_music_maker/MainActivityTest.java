/*
 * Robolectric tests of the song list screen. Each test seeds a fake MediaStore with generated tone
 * files, starts MainActivity with the media permissions granted, then checks the list, the search,
 * the empty state, the error toasts and the intent that opens EffectsActivity. startMain treats
 * the search bar becoming enabled as the sign that the songs have loaded. songList forces a layout
 * so that view holders exist before rows are read.
 */
package maa.slowed_reverb.vaporwave_music_maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import maa.slowed_reverb.vaporwave_music_maker.ui.activities.EffectsActivity;
import maa.slowed_reverb.vaporwave_music_maker.utils.BaseApplication;
import testing.FakeMediaProvider;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before every test, so each one uses the fake provider; the empty-list test shows
        // that install alone leaves no songs.
        FakeMediaProvider.install();
        // The newer READ_MEDIA_AUDIO and the older storage permissions are all granted, so the
        // screen has access whichever one it checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the screen with the permissions granted and waits for the songs to load. */
    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search bar is polled as the sign that loading has finished; asserting any earlier
        // could read an empty list.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.searchBar).isEnabled());
        return activity;
    }

    private static RecyclerView songList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.songsRc);
        // Before a layout pass the RecyclerView has no bound view holders, so
        // findViewHolderForAdapterPosition would return null.
        TestSupport.layout(list);
        return list;
    }

    private static Intent nextStarted() {
        // Takes the next queued started intent off the queue, or returns null when nothing was
        // started; the toast test relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appStartsOnTheSongList() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no wait for loading here, because the test checks only the visibility of views
        // once the main looper has drained.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.songsRc).getVisibility());
        assertTrue(activity.findViewById(R.id.searchBar).isShown());
    }

    @Test
    public void listsDeviceSongsAndOpensTheTappedOneInEffects() throws Exception {
        // Rows in title order, as MediaStore sorts them for the loader.
        FakeMediaProvider.addSong(TestSupport.tone(folder.getRoot(), "hello.wav", 1), "Hello World", null, "0");
        File song = TestSupport.tone(folder.getRoot(), "Night Drive.wav", 1);
        Uri uri = FakeMediaProvider.addSong(song, "Night Drive", "Kavinsky", "Outrun");
        MainActivity activity = startMain();

        RecyclerView list = songList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.searchState).getVisibility());
        // Position 1 is Night Drive, because Hello World sorts first by title.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Night Drive", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The artist and the album are joined into one line with " - ".
        assertEquals("Kavinsky - Outrun", ((TextView) row.findViewById(R.id.songInfo)).getText().toString());
        // Hello World was added with no artist and with the album value "0", and both parts show
        // as placeholders.
        assertEquals("<Unknown Artist> - <Unknown Album>",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.songInfo)).getText().toString());

        // Tapping the row must start EffectsActivity with the song's file path, its content uri
        // and its title as extras.
        row.performClick();
        Intent effects = nextStarted();
        assertEquals(EffectsActivity.class.getName(), effects.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), effects.getStringExtra("audioPath"));
        assertEquals(uri.toString(), effects.getStringExtra("audioUri"));
        assertEquals("Night Drive", effects.getStringExtra("originalSongName"));
    }

    @Test
    public void searchFiltersTitlesIgnoringCaseAndClearingRestores() throws Exception {
        FakeMediaProvider.addSong(TestSupport.tone(folder.getRoot(), "a.wav", 1), "Hello World", "x", "y");
        FakeMediaProvider.addSong(TestSupport.tone(folder.getRoot(), "b.wav", 1), "Night Drive", "x", "y");
        MainActivity activity = startMain();
        RecyclerView list = songList(activity);
        EditText search = activity.findViewById(R.id.searchBar);

        // Upper-case DRIVE matching Night Drive shows that the filter ignores case; the wait
        // allows the adapter to update after the text change rather than at once.
        search.setText("DRIVE");
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // A new layout is needed so that position 0's holder shows the filtered row.
        TestSupport.layout(list);
        assertEquals("Night Drive", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // An empty query must bring back every song.
        search.setText("");
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void withNoSongsTheNoSongTextShowsAndTheListIsEmpty() {
        MainActivity activity = startMain();

        TextView state = activity.findViewById(R.id.searchState);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("No song found", state.getText().toString());
        assertEquals(0, songList(activity).getAdapter().getItemCount());
    }

    @Test
    public void aMissingOrUnsupportedSongShowsItsToastAndOpensNothing() throws Exception {
        File gone = TestSupport.tone(folder.getRoot(), "gone.wav", 1);
        FakeMediaProvider.addSong(gone, "A gone song", "x", "y");
        File text = new File(folder.getRoot(), "notes.txt");
        assertTrue(text.createNewFile());
        FakeMediaProvider.addSong(text, "B notes", "x", "y");
        MainActivity activity = startMain();
        RecyclerView list = songList(activity);
        // The file is deleted only after loading, so its row is in the list even though the file
        // is gone when it is tapped.
        assertTrue(gone.delete());

        // Row 0 is the deleted song, because "A gone song" sorts before "B notes"; tapping it must
        // show a toast and start nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song not found", TestSupport.latestToast());
        assertNull(nextStarted());

        // Row 1 points at a .txt file, which is not an audio format.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This audio format is not supported", TestSupport.latestToast());
        assertNull(nextStarted());
    }

    @Test
    public void aPickedSongIsCopiedToAFileAndOpensInEffects() throws Exception {
        Uri picked = FakeMediaProvider.addSong(TestSupport.tone(folder.getRoot(), "Picked Song.mp3", 1), "Picked", "x", "y");
        MainActivity activity = startMain();

        activity.findViewById(R.id.selectSong).performClick();
        // The select button must open a system picker for any audio type.
        Intent request = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("audio/*", request.getType());
        // This simulates the picker returning the song's uri; the screen then copies it to a file
        // before opening the effects screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));

        Intent effects = nextStarted();
        assertEquals(EffectsActivity.class.getName(), effects.getComponent().getClassName());
        File copy = new File(effects.getStringExtra("audioPath"));
        assertTrue(copy.isFile());
        // The copy having the same length as the source shows that it is complete.
        assertEquals(new File(folder.getRoot(), "Picked Song.mp3").length(), copy.length());
        // The song name comes from the file name without its extension, not from the MediaStore
        // title Picked.
        assertEquals("Picked Song", effects.getStringExtra("originalSongName"));
    }
}
