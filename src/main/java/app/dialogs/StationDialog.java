/*
 * Shows a cancelable, one-column list of radio stations built from the parallel RadioStations name
 * and URL arrays. Choosing a station calls the listener passed to show and then closes the dialog
 * if it is still up. Each show call builds a new Dialog and stores it, and dismiss and isShowing
 * act on that latest one.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.adapter.StationAdapter;

import listener.StationClickListener;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.RadioStations;

import models.StationItem;

public class StationDialog
{
  private Activity activity;
  private Context context;
  private Dialog dialog;

  public StationDialog(Context context, Activity activity)
  {
    this.activity = activity;
    this.context = context;
  }

  private void onStationSelected(StationClickListener listener, StationItem station) {
    listener.onStationClick(station);
    // The listener may already have closed the dialog, so dismiss runs only if it is still
    // showing.
    if (isShowing())
      dismiss();
  }

  public void dismiss()
  {
    if (this.dialog != null)
      this.dialog.dismiss();
  }

  public boolean isShowing()
  {
    if (this.dialog != null)
      return this.dialog.isShowing();
    return false;
  }

  public void show(StationClickListener listener)
  {
    this.dialog = new Dialog(this.activity);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(R.layout.station_dialog);
    RecyclerView stationList = this.dialog.findViewById(R.id.radioStationList);
    ArrayList stations = new ArrayList();
    stationList.setHasFixedSize(true);
    // A grid with a span count of 1 lays the stations out as a single column.
    stationList.setLayoutManager(new GridLayoutManager(this.context, 1));
    int i = 0;
    // Each name is paired with the URL at the same index. The loop runs over the names array, so
    // urls must be at least as long as names.
    while (i < RadioStations.names.length)
    {
      stations.add(new StationItem(RadioStations.names[i], RadioStations.urls[i]));
      i++;
    }

    stationList.setAdapter(new StationAdapter(stations, this.context, station -> onStationSelected(listener, station)));
    if (!this.activity.isFinishing())
      this.dialog.show();
  }
}
