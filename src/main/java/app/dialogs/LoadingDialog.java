/*
 * Shows a non-cancelable, untitled dialog with a message whose text can be changed while the
 * dialog is up. Each show call builds a new Dialog and stores it, and dismiss, isShowing and
 * updateMessage act on that latest one.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

public class LoadingDialog
{
  private Activity activity;
  private Context context;
  private Dialog dialog;
  private TextView messageView;

  public LoadingDialog(Context context, Activity activity)
  {
    this.activity = activity;
    this.context = context;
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

  public void show(String message)
  {
    this.dialog = new Dialog(this.activity);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    // Back presses and outside taps do not close it, so the caller must call dismiss when the work
    // ends.
    this.dialog.setCancelable(false);
    this.dialog.setContentView(R.layout.loadingdialog);
    this.messageView = this.dialog.findViewById(R.id.text);
    ((TextView)this.dialog.findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    this.messageView.setText(message);
    if (!this.activity.isFinishing())
      this.dialog.show();
  }

  public void updateMessage(String message)
  {
    // The text is changed only while the latest dialog is showing. Before show, or after dismiss,
    // the call does nothing.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.messageView.setText(message);
  }
}
