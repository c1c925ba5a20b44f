/*
 * Lists the user's `SavedEffect` entries by name, each row with a remove button. A tap on the
 * container calls `onSavedEffectClicked`, and a tap on the button calls `onSavedEffectDeleted`,
 * both on the same `EffectActionListener` and both with the `SavedEffect` at the row's current
 * position. The adapter never removes the item itself; the caller owns the list and must update it
 * and notify the adapter.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;

import java.util.ArrayList;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;
import listener.EffectActionListener;
import models.SavedEffect;

public class YourEffectAdapter extends RecyclerView.Adapter<YourEffectAdapter.YourEffectViewHolder> {

	private ArrayList items;
	private Context context;

	private EffectActionListener listener;

	public YourEffectAdapter(ArrayList al, Context ctx, EffectActionListener listener) {
		items = al;
		context = ctx;
		this.listener = listener;
	}

	public void bindYourEffect(YourEffectViewHolder holder, int position) {
		// Only the name is bound; the icon and font are set once in the holder's constructor.
		holder.effectButton.setText(((SavedEffect) items.get(position)).getName());
	}

	@NonNull
	@Override
	public YourEffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.your_effect_item, parent, false);
		return new YourEffectViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull YourEffectViewHolder holder, int position) {
		bindYourEffect(holder, position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class YourEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final TextView effectButton;
		private final LinearLayout container;
		private ImageButton removeButton;

		public YourEffectViewHolder(@NonNull View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.llEffect);

			effectButton = itemView.findViewById(R.id.buttonEffect);
			removeButton = itemView.findViewById(R.id.removeEffect);

			effectButton.setTypeface(FontUtils.loadWindowsFont(context), Typeface.BOLD);

			container.setOnClickListener(this);

			// The trash icon is set in code once per holder.
			removeButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_trash));
			// Sends remove taps to a separate handler, since this holder's own `onClick` already
			// serves the container.
			removeButton.setOnClickListener(v -> onRemoveClick(v));
		}

		@Override
		public void onClick(View v) {
			// A row that is being removed or rebound has no position and reports nothing.
			int position = this.getBindingAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			listener.onSavedEffectClicked((SavedEffect) items.get(position));
		}

		private void onRemoveClick(View v) {
			// Without this check, a tap while the row has no position would call `items.get(-1)`
			// and throw `IndexOutOfBoundsException`.
			int position = this.getBindingAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			listener.onSavedEffectDeleted((SavedEffect) items.get(position));
		}
	}

}
