/*
 * Shows animated images loaded with Glide from the URL strings that `GifLinks.getLinks()` returns
 * when the adapter is built. Each row's progress bar is tinted once, when its holder is created. A
 * tap hands that row's URL string to the `GifClickListener`.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.ProgressBarUtils;
import data.GifLinks;
import listener.GifClickListener;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

	/**
	 * Assigned once per adapter instance, before the constructor body runs. Item count, binding
	 * and taps all index this same list.
	 */
	private ArrayList urls = GifLinks.getLinks();
	private Context context;

	private GifClickListener listener;

	public GifAdapter(Context context, GifClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void bindGif(GifViewHolder holder, int position) {
		// Glide ties the request to the target view, so a recycled holder's earlier load is
		// replaced by this one.
		Glide.with(context).asGif().load((String) urls.get(position)).into(holder.gifView);
	}

	@NonNull
	@Override
	public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.gif_item, parent, false);
		return new GifViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
		bindGif(holder, position);
	}

	@Override
	public int getItemCount() {
		return urls.size();
	}

	public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView gifView;
		private ProgressBar progressBar;

		public GifViewHolder(@NonNull View itemView) {
			super(itemView);
			gifView = itemView.findViewById(R.id.imageView);
			progressBar = itemView.findViewById(R.id.progressBar);
			ProgressBarUtils.tintIndeterminate(progressBar, context);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The URL is looked up at tap time from the row's current position.
			listener.onGifClick((String) urls.get(this.getBindingAdapterPosition()));
		}
	}

}
