/*
 * Shows `EffectItem` entries as RecyclerView rows, each with the effect's name and an " AD" label
 * that is visible only when `requiresAd()` is true. The adapter reads the caller's list by index
 * on every bind and every tap, so the caller owns that list and must notify the adapter after
 * changing it. A tap on the row container sends the item's id and ad flag to the
 * `EffectActionListener`.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import listener.EffectActionListener;
import models.EffectItem;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

	private ArrayList items;
	private Context context;

	private EffectActionListener listener;

	public EffectAdapter(ArrayList al, Context ctx, EffectActionListener listener) {
		items = al;
		context = ctx;
		this.listener = listener;
	}

	public void bindEffectItem(EffectViewHolder holder, int position) {
		holder.effectButton.setText(((EffectItem) items.get(position)).getName());
		// Both branches set the visibility because a recycled holder keeps the state of its
		// previous item. Without the else, a row reused for a free effect would still show the
		// label.
		if (((EffectItem) items.get(position)).requiresAd()) {
			holder.adLabel.setText(" AD");
			holder.adLabel.setVisibility(View.VISIBLE);
		}
		else {
			holder.adLabel.setVisibility(View.GONE);
		}
	}

	@NonNull
	@Override
	public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.effect_item, parent, false);
		return new EffectViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
		bindEffectItem(holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * This is an inner class rather than a static one, so each holder can reach the adapter's
	 * context, items and listener.
	 */
	public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final TextView effectButton;
		private final LinearLayout container;
		private final TextView adLabel;

		public EffectViewHolder(@NonNull View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.llEffect);
			adLabel = itemView.findViewById(R.id.proLabel1);
			adLabel.setText(" AD");
			adLabel.setVisibility(View.GONE);
			adLabel.setTypeface(FontUtils.loadMolotFont(context), Typeface.BOLD);

			effectButton = itemView.findViewById(R.id.buttonEffect);
			effectButton.setTypeface(FontUtils.loadWindowsFont(context), Typeface.BOLD);
			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is read at tap time, so the reported id matches the row's current place
			// in the list, not the place it had when bound.
			listener.onEffectSelected(((EffectItem) items.get(this.getBindingAdapterPosition())).getId(),
					((EffectItem) items.get(this.getBindingAdapterPosition())).requiresAd());
		}
	}

}
