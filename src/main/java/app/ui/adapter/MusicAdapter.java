/*
 * Lists audio tracks with a title, an "artist - album" line and cover art, and filters them by
 * title through `Filterable`. Two lists are kept: `tracks` is the full list from the constructor,
 * and `filteredTracks` is what is shown. Both start as the same list. Binding, item count and taps
 * all read `filteredTracks`, so after a search a position refers to the filtered list. `getFilter`
 * returns a filter whose worker step collects the matches and whose publish step swaps in the new
 * list and redraws every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import listener.TrackClickListener;
import media.MusicLibrary.TrackItem;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.TrackViewHolder> implements Filterable {

	private List tracks;
	/**
	 * Starts as the same reference as `tracks` and is later replaced as a whole by
	 * `publishResults`, never edited in place.
	 */
	private List filteredTracks;
	private Context context;

	private TrackClickListener listener;

	public MusicAdapter(List al, Context ctx, TrackClickListener listener) {
		tracks = al;
		filteredTracks = tracks;
		context = ctx;
		this.listener = listener;
	}

	private String formatArtistAlbum(String artist, String album) {
		// Null, empty and "0" values, with "0" compared ignoring case, become placeholders. For
		// example, artist null and album "Night" give "<Unknown Artist> - Night".
		artist = artist == null || artist.isEmpty() || artist.equalsIgnoreCase("0") ? "<Unknown Artist>" : artist;
		album = album == null || album.isEmpty() || album.equalsIgnoreCase("0") ? "<Unknown Album>" : album;
		return artist.concat(" - ").concat(album);
	}

	public void bindTrack(TrackViewHolder holder, int position) {
		String trackName = ((TrackItem) filteredTracks.get(position)).getTitle(), trackSinger = ((TrackItem) filteredTracks.get(position)).getArtist(),
				trackAlbum = ((TrackItem) filteredTracks.get(position)).getAlbum();
		Uri trackIcon = ((TrackItem) filteredTracks.get(position)).getArtUri();

		holder.titleView.setText(trackName == null || trackName.isEmpty() ? "<Unknown Track>" : trackName);

		holder.infoView.setText(formatArtistAlbum(trackSinger, trackAlbum));

		// Loads the bundled song_icon when the art URI is null or its string is empty. The
		// placeholder shows the same icon while a real URI loads, so a recycled row never keeps
		// another track's art.
		RequestBuilder requestBuilder = Glide.with(context).load(trackIcon == null || trackIcon.toString().isEmpty() ? R.drawable.song_icon : trackIcon);

		((RequestBuilder) requestBuilder.placeholder(R.drawable.song_icon)).into(holder.iconView);
	}

	@NonNull
	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.music_item, parent, false);
		return new TrackViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
		bindTrack(holder, position);
	}

	@Override
	public int getItemCount() {
		return filteredTracks.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				String searchString = charSequence.toString();
				// Runs on a worker thread, so the result is kept apart from filteredTracks until
				// publishResults switches to it on the main thread.
				List results;
				// An empty query gives back the full list itself rather than a copy.
				if (searchString.isEmpty()) {
					results = tracks;
				}
				else {
					List tempFilteredList = new ArrayList<>();
					// The query is lowercased for each track, and only the title is tested as a
					// substring. For example, "rain" matches "Purple Rain" but not a track whose
					// artist is "Rain". A track with a null title never matches.
					for (TrackItem track : (List<TrackItem>) tracks) {

						// match on the track title
						if (track.getTitle() != null && track.getTitle().toLowerCase().contains(searchString.toLowerCase())) {
							tempFilteredList.add(track);
						}
					}
					results = tempFilteredList;
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = results;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				filteredTracks = (List) filterResults.values;
				// The whole list is redrawn because the new list can differ at any position.
				notifyDataSetChanged();
			}
		};
	}

	public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView titleView;
		private TextView infoView;
		private ImageView iconView;

		public TrackViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			infoView = itemView.findViewById(R.id.songInfo);
			iconView = itemView.findViewById(R.id.songIcon);

			// Fonts are set once per holder, not on every bind.
			infoView.setTypeface(FontUtils.loadWindowsFont(context), Typeface.NORMAL);

			titleView.setTypeface(FontUtils.loadWindowsFont(context), Typeface.BOLD);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Reports only the track's source, taken from the filtered list at tap time. A row
			// that is being rebound has no position and reports nothing.
			int position = this.getBindingAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			listener.onTrackClick(((TrackItem) filteredTracks.get(position)).getSource());
		}
	}

}
