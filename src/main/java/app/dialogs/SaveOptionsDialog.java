package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import maa.slowed_reverb.vaporwave_music_maker.R;
import maa.slowed_reverb.vaporwave_music_maker.utils.AppHelper;
import maa.slowed_reverb.vaporwave_music_maker.utils.FontUtils;

/**
 * Two pairs of radio buttons are kept mutually exclusive by cross listeners: stretched/cropped and
 * medium/high.
 */
public class SaveOptionsDialog
{
  private Activity activity;
  private Context context;
  private Dialog dialog;
  private StretchMode selectedMode;
  private SaveOptionsDialog.Speed selectedSpeed;

  public SaveOptionsDialog(Context paramContext, Activity paramActivity)
  {
    this.activity = paramActivity;
    this.context = paramContext;
  }

  /**
   * Keeps the cropped button opposite to stretched. The other three handlers below do the same for
   * their partners.
   */
  private static void onStretchedChecked(CompoundButton paramCompoundButton, RadioButton paramRadioButton, boolean paramBoolean)
  {
    paramRadioButton.setChecked(!paramBoolean);
  }

  private static void onCroppedChecked(CompoundButton paramCompoundButton, RadioButton paramRadioButton, boolean paramBoolean)
  {
    paramRadioButton.setChecked(!paramBoolean);
  }

  private void onOkClicked(RadioButton paramRadioButton1, RadioButton paramRadioButton2, SaveOptionsDialog.OnOptionsChosenListener paramOnOptionsChosenListener, View paramView)
  {
    // Only the cropped and medium buttons are read. Cropped checked gives CROPPED, otherwise
    // STRETCHED. Medium checked gives ULTRAFAST, otherwise FAST.
    this.selectedMode = paramRadioButton1.isChecked() ? StretchMode.CROPPED : StretchMode.STRETCHED;
    SaveOptionsDialog.Speed localSpeed;
    if (paramRadioButton2.isChecked())
      localSpeed = SaveOptionsDialog.Speed.ULTRAFAST;
    else
      localSpeed = Speed.FAST;
    this.selectedSpeed = localSpeed;
    // The listener sees the choice before the dialog closes.
    paramOnOptionsChosenListener.onOptionsChosen(this.selectedMode, this.selectedSpeed);
    dismiss();
  }

  private static void onMediumChecked(CompoundButton paramCompoundButton, RadioButton paramRadioButton, boolean paramBoolean)
  {
    paramRadioButton.setChecked(!paramBoolean);
  }

  private static void onHighChecked(CompoundButton paramCompoundButton, RadioButton paramRadioButton, boolean paramBoolean)
  {
    paramRadioButton.setChecked(!paramBoolean);
  }

  private void onCancelClicked(View paramView)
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

  /**
   * The same bitmap fills both previews. The listener is reached only through OK. Cancel just
   * dismisses, and back cannot close the dialog.
   */
  public void show(Bitmap paramBitmap, SaveOptionsDialog.OnOptionsChosenListener paramOnOptionsChosenListener)
  {
    this.dialog = new Dialog(this.activity);
    // 1 is Window.FEATURE_NO_TITLE.
    this.dialog.requestWindowFeature(1);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    this.dialog.setCancelable(false);
    this.dialog.setContentView(R.layout.save_options_dialog);
    ImageView localImageView1 = (ImageView)this.dialog.findViewById(R.id.stretchedPreview);
    ImageView localImageView2 = (ImageView)this.dialog.findViewById(R.id.croppedPreview);
    localImageView1.setImageBitmap(paramBitmap);
    localImageView2.setImageBitmap(paramBitmap);
    RadioButton localRadioButton1 = (RadioButton)this.dialog.findViewById(R.id.stretched);
    localRadioButton1.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    RadioButton localRadioButton2 = (RadioButton)this.dialog.findViewById(R.id.cropped);
    localRadioButton2.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    // setChecked notifies only when the state changes. So the partner's listener sets this button
    // to the state it already has, and the exchange stops after one round.
    localRadioButton1.setOnCheckedChangeListener((buttonView, isChecked) -> onStretchedChecked(buttonView, localRadioButton2, isChecked));
    localRadioButton2.setOnCheckedChangeListener((buttonView, isChecked) -> onCroppedChecked(buttonView, localRadioButton1, isChecked));
    RadioButton localRadioButton3 = (RadioButton)this.dialog.findViewById(R.id.medium);
    AppHelper.marqueeRadio(localRadioButton3);
    localRadioButton3.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    RadioButton localRadioButton4 = (RadioButton)this.dialog.findViewById(R.id.high);
    AppHelper.marqueeRadio(localRadioButton4);
    localRadioButton4.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    localRadioButton3.setOnCheckedChangeListener((buttonView, isChecked) -> onMediumChecked(buttonView, localRadioButton4, isChecked));
    localRadioButton4.setOnCheckedChangeListener((buttonView, isChecked) -> onHighChecked(buttonView, localRadioButton3, isChecked));
    Button localButton1 = (Button)this.dialog.findViewById(R.id.ok);
    localButton1.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    Button localButton2 = (Button)this.dialog.findViewById(R.id.cancel_action);
    localButton2.setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    localButton2.setOnClickListener(view -> onCancelClicked(view));
    // Passes the cropped and medium buttons, the two that onOkClicked reads.
    localButton1.setOnClickListener(view -> onOkClicked(localRadioButton2, localRadioButton3, paramOnOptionsChosenListener, view));
    // Skipped when the activity is finishing, since showing would fail.
    if (!this.activity.isFinishing())
      this.dialog.show();
  }

  public static abstract interface OnOptionsChosenListener
  {
    public abstract void onOptionsChosen(SaveOptionsDialog.StretchMode paramStretchMode, SaveOptionsDialog.Speed paramSpeed);
  }

  public static enum Speed
  {
    FAST,
    ULTRAFAST
  }

  public static enum StretchMode
  {
    STRETCHED,
    CROPPED
  }
}
