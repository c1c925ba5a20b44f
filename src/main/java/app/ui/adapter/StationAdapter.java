/*
 * Shows `StationItem` names as single-line rows whose text scrolls as a marquee. A tap passes the
 * `StationItem` object itself, rather than an id, to the `StationClickListener`. Clicks are taken
 * by the title view, not by the whole row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import listener.StationClickListener;
import models.StationItem;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

	private ArrayList items;
	private Context context;

	private StationClickListener listener;

	public StationAdapter(ArrayList al, Context ctx, StationClickListener listener) {
		items = al;
		context = ctx;
		this.listener = listener;
	}

	public void bindStation(StationViewHolder holder, int position) {
		// Only the name is bound. The styling set in the holder's constructor carries over to
		// every item the holder shows.
		holder.titleView.setText(((StationItem) items.get(position)).getName());
	}

	@NonNull
	@Override
	public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.station_item, parent, false);
		return new StationViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
		bindStation(holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final TextView titleView;

		public StationViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			titleView.setTypeface(FontUtils.loadWindowsFont(context), Typeface.BOLD);
			// Gives the title a link movement method, so links inside its text can respond to
			// touches.
			titleView.setMovementMethod(LinkMovementMethod.getInstance());
			titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A TextView marquee scrolls only while the view is selected, so it is selected once
			// at creation. The single-line setting keeps long names on one line, where the marquee
			// can scroll them, instead of wrapping.
			titleView.setSelected(true);
			titleView.setSingleLine(true);
			// The listener is set on the title view, so taps on parts of the row outside it do
			// nothing.
			titleView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			listener.onStationClick((StationItem) items.get(this.getBindingAdapterPosition()));
		}
	}

}
