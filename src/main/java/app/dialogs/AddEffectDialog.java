/*
 * Shows a cancelable, untitled dialog with a name field and a save button, and passes a non-empty
 * name to the listener set through setListener. Each show call builds a new Dialog and stores it,
 * so dismiss and isShowing always act on the most recent one and do nothing before the first show.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

public class AddEffectDialog
{
  private Activity activity;
  private Context context;
  private Dialog dialog;
  private EffectNameListener listener;
  private TextView title;

  public AddEffectDialog(Context context, Activity activity)
  {
    this.activity = activity;
    this.context = context;
  }

  private void onSaveClicked(EditText nameField, View view)
  {
    // Only a zero-length name is refused. Whitespace-only text reaches the listener. setListener
    // must have been called before Save is tapped.
    // An empty name keeps the dialog open after the toast, so the name can be typed.
    if (nameField.getText().toString().isEmpty())
      ToastUtils.showShort(StringUtils.getString(R.string.empty_effect_name));
    else {
      // The listener runs while the dialog is still on screen, and the dialog closes only after
      // the listener returns.
      this.listener.onEffectNamed(nameField.getText().toString());
      dismiss();
    }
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

  public void setListener(EffectNameListener listener)
  {
    this.listener = listener;
  }

  public void show()
  {
    // The field is overwritten on each call, so after a second show, dismiss and isShowing no
    // longer reach the earlier dialog.
    this.dialog = new Dialog(this.activity);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The default window background is replaced with a transparent colour, so only the layout's
    // own drawing is visible.
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(R.layout.add_effect_dialog);
    this.title = this.dialog.findViewById(R.id.text);
    EditText nameField = this.dialog.findViewById(R.id.edit_query);
    // The field is captured by the lambda, so the text is read when Save is tapped, not when the
    // dialog is built.
    this.dialog.findViewById(R.id.saveEffectBtn).setOnClickListener(view -> onSaveClicked(nameField, view));
    ((TextView)this.dialog.findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    // Showing a dialog over a finishing activity can fail with a window token error, so the dialog
    // is built but not shown in that case.
    if (!this.activity.isFinishing())
      this.dialog.show();
  }

  public interface EffectNameListener
  {
    void onEffectNamed(String name);
  }
}
