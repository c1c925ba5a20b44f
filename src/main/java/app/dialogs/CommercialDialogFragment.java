package app.dialogs;

import android.content.Context;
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

/**
 * Lists the tracks with in-row preview playback. Picking a track reports it to the listener, stops
 * any preview and closes the dialog.
 */
public class CommercialDialogFragment extends DialogFragment
{
  private CommercialDialogFragment.TrackAdapter adapter;
  private TrackSelectListener listener;
  private ArrayList<CommercialTrack> tracks;

  /**
   * The listener must be set before a title is tapped. It is called first, then playback stops and
   * the dialog closes.
   */
  private void selectTrack(CommercialTrack paramCommercialTrack) {
    this.listener.onTrackSelected(paramCommercialTrack);
    this.adapter.stopPlayback();
    dismiss();
  }

  public void setListener(TrackSelectListener paramTrackSelectListener) {
    this.listener = paramTrackSelectListener;
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    View localView = paramLayoutInflater.inflate(R.layout.jp_commercial_dialog, paramViewGroup, false);
    getDialog().setCanceledOnTouchOutside(true);
    RecyclerView localRecyclerView = (RecyclerView)localView.findViewById(R.id.listview);
    ((TextView)localView.findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(getActivity().getApplicationContext()), 1);
    localRecyclerView.setHasFixedSize(true);
    localRecyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 1));
    // Copied, so clearing it in onPause leaves the list returned by CommercialData untouched.
    this.tracks = new ArrayList(CommercialData.getTracks());
    this.adapter = new CommercialDialogFragment.TrackAdapter(getActivity().getApplicationContext(), this.tracks, track -> selectTrack(track));
    localRecyclerView.setAdapter(this.adapter);
    return localView;
  }

  /**
   * Leaving the screen stops and releases any preview player.
   */
  @Override
  public void onPause() {
    super.onPause();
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
    if (this.tracks != null && this.tracks.isEmpty()) {
      this.tracks.addAll(CommercialData.getTracks());
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Keeps at most one MediaPlayer. playingPosition is -1 when nothing plays, and playingHolder is
   * the row view currently showing the playing track's icon.
   */
  public static class TrackAdapter extends RecyclerView.Adapter<CommercialDialogFragment.TrackAdapter.TrackViewHolder>
  {
    private Context context;
    private TrackSelectListener listener;
    private MediaPlayer player;
    private CommercialDialogFragment.TrackAdapter.TrackViewHolder playingHolder;
    private int playingPosition;
    private ArrayList<CommercialTrack> tracks;

    public TrackAdapter(Context paramContext, ArrayList<CommercialTrack> paramArrayList, TrackSelectListener paramTrackSelectListener)
    {
      this.tracks = paramArrayList;
      this.playingPosition = -1;
      this.listener = paramTrackSelectListener;
      this.context = paramContext;
    }

    /**
     * When the track finishes, stopPlayback releases the player and restores the play icon.
     */
    private void startPlayback(int paramInt) {
      this.player = MediaPlayer.create(this.context, paramInt);
      this.player.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
      this.player.start();
    }

    private void showPlayIcon(CommercialDialogFragment.TrackAdapter.TrackViewHolder paramTrackViewHolder) {
      paramTrackViewHolder.playIcon.setImageResource(R.drawable.ic_play);
    }

    private void onPlaybackCompleted(MediaPlayer paramMediaPlayer) {
      stopPlayback();
    }

    @Override
    public void onBindViewHolder(CommercialDialogFragment.TrackAdapter.TrackViewHolder paramTrackViewHolder, int paramInt) {
      // A row rebound at the playing position becomes the playing holder again, so its icon shows
      // pause or play after scrolling.
      if (paramInt == this.playingPosition) {
        this.playingHolder = paramTrackViewHolder;
        updatePlayIcon();
      } else {
        showPlayIcon(paramTrackViewHolder);
      }
      // The label gets the zero-based position appended, so row 0 reads as the label followed by
      // "0".
      paramTrackViewHolder.titleView.setText(StringUtils.getString(R.string.jp_audio) + paramInt);
    }

    private void updatePlayIcon() {
      // Needs both player and playingHolder to be non-null.
      if (this.player.isPlaying())
        this.playingHolder.playIcon.setImageResource(R.drawable.ic_pause);
      else
        this.playingHolder.playIcon.setImageResource(R.drawable.ic_play);
    }

    @Override
    public CommercialDialogFragment.TrackAdapter.TrackViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
      return new CommercialDialogFragment.TrackAdapter.TrackViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.jpc_item, paramViewGroup, false));
    }

    @Override
    public void onViewRecycled(CommercialDialogFragment.TrackAdapter.TrackViewHolder paramTrackViewHolder) {
      super.onViewRecycled(paramTrackViewHolder);
      // When the view showing the playing row is recycled, its icon is reset and the reference
      // dropped. This stops a reused view from being updated for another row.
      if (this.playingHolder != null && this.playingPosition == paramTrackViewHolder.getBindingAdapterPosition()) {
        showPlayIcon(this.playingHolder);
        this.playingHolder = null;
      }
    }

    void releasePlayer()
    {
      if (this.player != null)
        stopPlayback();
    }

    @Override
    public int getItemCount()
    {
      return this.tracks.size();
    }

    /**
     * Each step checks for null, so this can be called when nothing is playing.
     */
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

      TrackViewHolder(View paramView)
      {
        super(paramView);
        this.playIcon = ((ImageView)paramView.findViewById(R.id.playTrigger));
        this.playIcon.setOnClickListener(this);
        this.titleView = ((TextView)paramView.findViewById(R.id.title));
        this.titleView.setOnClickListener(view -> onTitleClicked(view));
      }

      private void onTitleClicked(View paramView)
      {
        CommercialDialogFragment.TrackAdapter.this.listener.onTrackSelected((CommercialTrack)CommercialDialogFragment.TrackAdapter.this.tracks.get(getBindingAdapterPosition()));
        // The adapter listener is selectTrack, which already stopped playback. This call then
        // finds no player to release.
        CommercialDialogFragment.TrackAdapter.this.stopPlayback();
      }

      @Override
      public void onClick(View paramView)
      {
        // Tapping the playing row toggles pause and resume on the same player.
        if (getBindingAdapterPosition() == CommercialDialogFragment.TrackAdapter.this.playingPosition) {
          if (CommercialDialogFragment.TrackAdapter.this.player.isPlaying())
            CommercialDialogFragment.TrackAdapter.this.player.pause();
          else
            CommercialDialogFragment.TrackAdapter.this.player.start();
        }
        else {
          // Set before startPlayback, because the track is looked up by this position.
          CommercialDialogFragment.TrackAdapter.this.playingPosition = getBindingAdapterPosition();
          // The previous preview is released and its icon reset before the new track starts.
          if (CommercialDialogFragment.TrackAdapter.this.player != null) {
            if (CommercialDialogFragment.TrackAdapter.this.playingHolder != null)
              CommercialDialogFragment.TrackAdapter.this.showPlayIcon(CommercialDialogFragment.TrackAdapter.this.playingHolder);
            CommercialDialogFragment.TrackAdapter.this.player.release();
          }
          CommercialDialogFragment.TrackAdapter.this.playingHolder = this;
          CommercialDialogFragment.TrackAdapter.this.startPlayback(((CommercialTrack)CommercialDialogFragment.TrackAdapter.this.tracks.get(CommercialDialogFragment.TrackAdapter.this.playingPosition)).getAudioRes());
        }

        // Runs for both branches, so the tapped row's icon always matches the player state.
        CommercialDialogFragment.TrackAdapter.this.updatePlayIcon();
      }
    }
  }
}
