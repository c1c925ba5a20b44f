/*
 * Lists the tracks from CommercialData in a one-column list, where each row's icon previews the
 * track's audio and each row's title picks the track. The adapter owns at most one MediaPlayer and
 * records the playing position and the holder whose icon reflects it. Picking a title calls the
 * fragment's listener, stops playback and dismisses the fragment, so setListener must be called
 * before a title is tapped. Pausing the fragment releases the player and empties the list, and
 * resuming refills it.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;

import data.CommercialData;

import java.util.ArrayList;

import listener.TrackSelectListener;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

import models.CommercialTrack;

public class CommercialDialogFragment extends DialogFragment
{
  /**
   * Created in onCreateView. onPause and onResume rely on it already existing.
   */
  private CommercialDialogFragment.TrackAdapter adapter;
  private TrackSelectListener listener;
  /**
   * The same list object is handed to the adapter, so clearing or refilling it here changes the
   * adapter's rows once notifyDataSetChanged runs.
   */
  private ArrayList<CommercialTrack> tracks;

  private void selectTrack(CommercialTrack track) {
    this.listener.onTrackSelected(track);
    // Playback is stopped after the listener has run, so no preview keeps playing after a track is
    // chosen.
    this.adapter.stopPlayback();
    dismiss();
  }

  public void setListener(TrackSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.jp_commercial_dialog, container, false);
    // A tap outside the dialog closes it without choosing a track.
    getDialog().setCanceledOnTouchOutside(true);
    RecyclerView trackList = view.findViewById(R.id.listview);
    ((TextView)view.findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(getActivity().getApplicationContext()), Typeface.BOLD);
    trackList.setHasFixedSize(true);
    // A grid with a span count of 1 lays the rows out as a single column.
    trackList.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 1));
    // The tracks are copied into a new ArrayList, so clearing it in onPause leaves the collection
    // returned by CommercialData as it was.
    this.tracks = new ArrayList(CommercialData.getTracks());
    this.adapter = new TrackAdapter(getActivity().getApplicationContext(), this.tracks, track -> selectTrack(track));
    trackList.setAdapter(this.adapter);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The player is released before the rows are removed, so the preview stops and its icon resets
    // while the holder is still bound.
    this.adapter.releasePlayer();
    if (this.tracks != null) {
      this.tracks.clear();
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * The tracks cleared in onPause come back, so a row can be tapped again.
   */
  @Override
  public void onResume() {
    super.onResume();
    // On the first resume the list was just filled by onCreateView, so the empty check stops every
    // track being added twice.
    if (this.tracks != null && this.tracks.isEmpty()) {
      this.tracks.addAll(CommercialData.getTracks());
      this.adapter.notifyDataSetChanged();
    }
  }

  public static class TrackAdapter extends RecyclerView.Adapter<CommercialDialogFragment.TrackAdapter.TrackViewHolder>
  {
    private Context context;
    private TrackSelectListener listener;
    private MediaPlayer player;
    /**
     * This is the holder showing the play or pause state of the current player. It is cleared when
     * its row is recycled, so icon updates do not reach a view reused for another row.
     */
    private CommercialDialogFragment.TrackAdapter.TrackViewHolder playingHolder;
    /**
     * A value of -1 means no row is selected for playback. It is reset by stopPlayback.
     */
    private int playingPosition;
    private ArrayList<CommercialTrack> tracks;

    public TrackAdapter(Context context, ArrayList<CommercialTrack> tracks, TrackSelectListener listener)
    {
      this.tracks = tracks;
      this.playingPosition = -1;
      this.listener = listener;
      this.context = context;
    }

    /**
     * MediaPlayer.create returns a prepared player for the raw resource. When playback reaches the
     * end, the completion callback stops it and resets the icon and the position.
     */
    private void startPlayback(int audioRes) {
      this.player = MediaPlayer.create(this.context, audioRes);
      this.player.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
      this.player.start();
    }

    private void showPlayIcon(TrackViewHolder holder) {
      holder.playIcon.setImageResource(R.drawable.ic_play);
    }

    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
      stopPlayback();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
      // When the playing row is rebound, its new holder is captured, so later pause and play icon
      // changes land on the row that is visible.
      if (position == this.playingPosition) {
        this.playingHolder = holder;
        updatePlayIcon();
      } else {
        showPlayIcon(holder);
      }
      // The label is the string followed by the zero-based position. For example, the fourth row
      // shows the string followed by 3.
      holder.titleView.setText(StringUtils.getString(R.string.jp_audio) + position);
    }

    /**
     * Both player and playingHolder must be non-null here. The pause icon is shown while audio
     * plays, and the play icon otherwise.
     */
    private void updatePlayIcon() {
      if (this.player.isPlaying())
        this.playingHolder.playIcon.setImageResource(R.drawable.ic_pause);
      else
        this.playingHolder.playIcon.setImageResource(R.drawable.ic_play);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TrackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jpc_item, parent, false));
    }

    @Override
    public void onViewRecycled(TrackViewHolder holder) {
      super.onViewRecycled(holder);
      // The recycled holder is matched by its position, not by its identity. On a match, the icon
      // is reset to play and the reference is dropped.
      if (this.playingHolder != null && this.playingPosition == holder.getBindingAdapterPosition()) {
        showPlayIcon(this.playingHolder);
        this.playingHolder = null;
      }
    }

    void releasePlayer()
    {
      // The player is null when nothing has been previewed or after a previous stop, and in that
      // case nothing is done.
      if (this.player != null)
        stopPlayback();
    }

    @Override
    public int getItemCount()
    {
      return this.tracks.size();
    }

    private void stopPlayback()
    {
      if (this.playingHolder != null)
        showPlayIcon(this.playingHolder);
      if (this.player != null)
        this.player.release();
      this.player = null;
      this.playingPosition = -1;
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener
    {
      ImageView playIcon;
      TextView titleView;

      TrackViewHolder(View itemView)
      {
        super(itemView);
        this.playIcon = itemView.findViewById(R.id.playTrigger);
        this.playIcon.setOnClickListener(this);
        this.titleView = itemView.findViewById(R.id.title);
        this.titleView.setOnClickListener(view -> onTitleClicked(view));
      }

      private void onTitleClicked(View view)
      {
        // The track is looked up by the holder's current adapter position. The adapter's listener
        // is the fragment's selectTrack, which also dismisses the dialog.
        listener.onTrackSelected(tracks.get(getBindingAdapterPosition()));
        stopPlayback();
      }

      @Override
      public void onClick(View view)
      {
        // Tapping the row that is already playing toggles between pause and resume on the same
        // player, without recreating it.
        if (getBindingAdapterPosition() == playingPosition) {
          if (player.isPlaying())
            player.pause();
          else
            player.start();
        }
        else {
          // Switching rows works like this: if row 2 is playing and row 5 is tapped, row 2's icon
          // goes back to play, its player is released, the position becomes 5, and a new player
          // starts for track 5.
          playingPosition = getBindingAdapterPosition();
          if (player != null) {
            if (playingHolder != null)
              showPlayIcon(playingHolder);
            player.release();
          }
          playingHolder = this;
          startPlayback(tracks.get(playingPosition).getAudioRes());
        }

        // This runs after either branch so the tapped row's icon matches the player's state.
        updatePlayIcon();
      }
    }
  }
}
