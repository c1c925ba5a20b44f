/*
 * Shows a non-cancelable dialog that puts the same bitmap in two preview images and offers two
 * pairs of radio buttons: stretched or cropped, and medium or high. Check-change listeners keep
 * each pair mutually exclusive. OK maps the checked buttons to a StretchMode and a Speed, passes
 * them to the listener given to show, and closes the dialog. Cancel only closes it, so the
 * listener is not called.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

public class SaveOptionsDialog
{
  private Activity activity;
  private Context context;
  private Dialog dialog;
  /**
   * This holds the mode last confirmed with OK. It stays null until OK is tapped.
   */
  private StretchMode selectedMode;
  /**
   * This holds the speed last confirmed with OK. It stays null until OK is tapped.
   */
  private SaveOptionsDialog.Speed selectedSpeed;

  public SaveOptionsDialog(Context context, Activity activity)
  {
    this.activity = activity;
    this.context = context;
  }

  /**
   * The partner is set to the opposite state. If stretched becomes checked, cropped is unchecked;
   * cropped's own listener then sets stretched to checked, which it already is, so the exchange
   * stops there.
   */
  private static void onStretchedChecked(CompoundButton button, RadioButton partner, boolean isChecked)
  {
    partner.setChecked(!isChecked);
  }

  private static void onCroppedChecked(CompoundButton button, RadioButton partner, boolean isChecked)
  {
    partner.setChecked(!isChecked);
  }

  private void onOkClicked(RadioButton croppedButton, RadioButton mediumButton, OnOptionsChosenListener listener, View view)
  {
    // Cropped checked gives CROPPED. Any other state, including neither button checked, gives
    // STRETCHED.
    this.selectedMode = croppedButton.isChecked() ? StretchMode.CROPPED : StretchMode.STRETCHED;
    // Medium checked gives ULTRAFAST. High checked, or neither checked, gives FAST.
    this.selectedSpeed = mediumButton.isChecked() ? Speed.ULTRAFAST : Speed.FAST;
    // The fields are set before the listener is called, so they already hold the values being
    // reported.
    listener.onOptionsChosen(this.selectedMode, this.selectedSpeed);
    dismiss();
  }

  private static void onMediumChecked(CompoundButton button, RadioButton partner, boolean isChecked)
  {
    partner.setChecked(!isChecked);
  }

  private static void onHighChecked(CompoundButton button, RadioButton partner, boolean isChecked)
  {
    partner.setChecked(!isChecked);
  }

  /**
   * The dialog closes without calling the listener, and the fields keep whatever an earlier OK
   * stored.
   */
  private void onCancelClicked(View view)
  {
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

  public void show(Bitmap preview, OnOptionsChosenListener listener)
  {
    this.dialog = new Dialog(this.activity);
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    // Back presses and outside taps are ignored, so only OK or Cancel close the dialog.
    this.dialog.setCancelable(false);
    this.dialog.setContentView(R.layout.save_options_dialog);
    ImageView stretchedPreview = this.dialog.findViewById(R.id.stretchedPreview);
    ImageView croppedPreview = this.dialog.findViewById(R.id.croppedPreview);
    // The same bitmap goes into both previews, so each one shows it under its own layout settings
    // for stretched and cropped.
    stretchedPreview.setImageBitmap(preview);
    croppedPreview.setImageBitmap(preview);
    RadioButton stretchedButton = this.dialog.findViewById(R.id.stretched);
    stretchedButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    RadioButton croppedButton = this.dialog.findViewById(R.id.cropped);
    croppedButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    // The two lambdas capture each other's button, so each button's listener can flip its partner.
    stretchedButton.setOnCheckedChangeListener((buttonView, isChecked) -> onStretchedChecked(buttonView, croppedButton, isChecked));
    croppedButton.setOnCheckedChangeListener((buttonView, isChecked) -> onCroppedChecked(buttonView, stretchedButton, isChecked));
    RadioButton mediumButton = this.dialog.findViewById(R.id.medium);
    AppHelper.marqueeRadio(mediumButton);
    mediumButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    RadioButton highButton = this.dialog.findViewById(R.id.high);
    AppHelper.marqueeRadio(highButton);
    highButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    mediumButton.setOnCheckedChangeListener((buttonView, isChecked) -> onMediumChecked(buttonView, highButton, isChecked));
    highButton.setOnCheckedChangeListener((buttonView, isChecked) -> onHighChecked(buttonView, mediumButton, isChecked));
    Button okButton = this.dialog.findViewById(R.id.ok);
    okButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    Button cancelButton = this.dialog.findViewById(R.id.cancel_action);
    cancelButton.setTypeface(FontUtils.loadWindowsFont(this.context), Typeface.BOLD);
    cancelButton.setOnClickListener(view -> onCancelClicked(view));
    // The listener is captured for this dialog only. Each show call can report to a different
    // listener.
    okButton.setOnClickListener(view -> onOkClicked(croppedButton, mediumButton, listener, view));
    if (!this.activity.isFinishing())
      this.dialog.show();
  }

  public interface OnOptionsChosenListener
  {
    void onOptionsChosen(StretchMode stretchMode, Speed speed);
  }

  /**
   * This is set only in onOkClicked, from whether the medium button is checked.
   */
  public enum Speed
  {
    FAST,
    ULTRAFAST
  }

  public enum StretchMode
  {
    STRETCHED,
    CROPPED
  }
}
