package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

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

  public StationDialog(Context paramContext, Activity paramActivity)
  {
    this.activity = paramActivity;
    this.context = paramContext;
  }

  /**
   * The listener is told first. The dialog is closed afterwards only if it is still showing.
   */
  private void onStationSelected(StationClickListener paramStationClickListener, StationItem paramStationItem) {
    paramStationClickListener.onStationClick(paramStationItem);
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

  /**
   * Builds a new dialog and station list on every call.
   */
  public void show(StationClickListener paramStationClickListener)
  {
    this.dialog = new Dialog(this.activity);
    // 1 is Window.FEATURE_NO_TITLE.
    this.dialog.requestWindowFeature(1);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(R.layout.station_dialog);
    RecyclerView localRecyclerView = (RecyclerView)this.dialog.findViewById(R.id.radioStationList);
    ArrayList localArrayList = new ArrayList();
    localRecyclerView.setHasFixedSize(true);
    localRecyclerView.setLayoutManager(new GridLayoutManager(this.context, 1));
    int i = 0;
    // names and urls are parallel arrays, so item i pairs names[i] with urls[i]. urls needs at
    // least as many entries as names, or indexing throws.
    while (i < RadioStations.names.length)
    {
      localArrayList.add(new StationItem(RadioStations.names[i], RadioStations.urls[i]));
      i++;
    }

    localRecyclerView.setAdapter(new StationAdapter(localArrayList, this.context, station -> onStationSelected(paramStationClickListener, station)));
    // Skipped when the activity is finishing, since showing would fail.
    if (!this.activity.isFinishing())
      this.dialog.show();
  }
}
