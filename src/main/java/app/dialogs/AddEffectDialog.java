package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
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

  public AddEffectDialog(Context paramContext, Activity paramActivity)
  {
    this.activity = paramActivity;
    this.context = paramContext;
  }

  private void onSaveClicked(EditText paramEditText, View paramView)
  {
    // Only a zero-length name is refused. Whitespace-only text reaches the listener. setListener
    // must have been called before Save is tapped.
    // An empty name keeps the dialog open after the toast, so the name can be typed.
    if (paramEditText.getText().toString().isEmpty())
      ToastUtils.showShort(StringUtils.getString(R.string.empty_effect_name));
    else {
      this.listener.onEffectNamed(paramEditText.getText().toString());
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

  public void setListener(EffectNameListener paramEffectNameListener)
  {
    this.listener = paramEffectNameListener;
  }

  public void show()
  {
    // Each call builds a new Dialog, and dismiss() and isShowing() act only on the latest one.
    this.dialog = new Dialog(this.activity);
    // 1 is Window.FEATURE_NO_TITLE.
    this.dialog.requestWindowFeature(1);
    this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    this.dialog.setCancelable(true);
    this.dialog.setContentView(R.layout.add_effect_dialog);
    this.title = ((TextView)this.dialog.findViewById(R.id.text));
    EditText localEditText = (EditText)this.dialog.findViewById(R.id.edit_query);
    ((Button)this.dialog.findViewById(R.id.saveEffectBtn)).setOnClickListener(view -> onSaveClicked(localEditText, view));
    ((TextView)this.dialog.findViewById(R.id.title)).setTypeface(FontUtils.loadWindowsFont(this.context), 1);
    // Showing a window for a finishing activity would fail, so the dialog is built but not shown.
    if (!this.activity.isFinishing())
      this.dialog.show();
  }

  public static abstract interface EffectNameListener
  {
    public abstract void onEffectNamed(String paramString);
  }
}
