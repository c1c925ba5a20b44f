/*
 * Static helpers for UI and file chores: email and store intents, removing temporary output
 * folders, copying streams to files, timestamped file names, marquee text, a rate dialog and a
 * one-time feature tour. The rate dialog and the tour share the default SPUtils store: the
 * dialog's "No thanks" and rate buttons write the key_namerate flag, and the tour records its own
 * key before showing. Store pages open through openPlayStore, which builds intents with
 * buildViewIntent and falls back from the market scheme to the web address.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import maa.slowed_reverb.vaporwave_music_maker.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public abstract class AppHelper {

    /**
     * Opens a chooser of apps handling the message/rfc822 type, which narrows it to email clients,
     * with recipient and subject filled and an empty body; when no app can take it, a toast
     * replaces the crash.
     */
    public static void sendFeedbackEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "CD-ROMantic App User");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            activity.startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showShort("There are no email clients installed.");
        }
    }

    /**
     * Deletes the tempFolderSuffix folder under the external music, movies and pictures paths and
     * logs one line per folder with FileUtils.delete's result; nothing is returned or thrown.
     */
    public static void checkFoldersDeleted() {
        boolean isMusicDeleted = FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMusicPath() + AppConstants.tempFolderSuffix));
        boolean isVideoDeleted = FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalMoviesPath() + AppConstants.tempFolderSuffix));
        boolean isGifDeleted = FileUtils.delete(FileUtils.getFileByPath(PathUtils.getExternalPicturesPath() + AppConstants.tempFolderSuffix));

        Log.d(AppConstants.logTag, isMusicDeleted ? "MUSIC FOLDER DELETED!" : "MUSIC FOLDER IS NOT DELETED!");
        Log.d(AppConstants.logTag, isVideoDeleted ? "VIDEO FOLDER DELETED!" : "VIDEO FOLDER IS NOT DELETED!");
        Log.d(AppConstants.logTag, isGifDeleted ? "GIF FOLDER DELETED!" : "GIF FOLDER IS NOT DELETED!");
    }

    /**
     * Copies the whole stream into the file through an 8192-byte buffer and returns true, or false
     * when a read or write throws IOException. The input is closed in every case, so the caller
     * gives up ownership of it; the output is closed only if the file was opened.
     */
    public static boolean copyStream(File file, InputStream inputStream) {
        InputStream input = inputStream;
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
            byte[] data = new byte[8192];
            int read;
            while ((read = input.read(data)) != -1) {
                output.write(data, 0, read);
            }

            return true;
        } catch (IOException io) {
            io.printStackTrace();

            return false;
        } finally {
            try {
                input.close();
            } catch (IOException ss) {
                ss.printStackTrace();
            }

            // Closing the buffered stream flushes its last partial buffer, so the file is complete
            // only after this close.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ss) {
                    ss.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the prefix, or "CD-ROMantic" when it is null or empty, then the current time in
     * milliseconds, then the extension as given, so the caller supplies the dot: "slow_", ".mp3"
     * and time 1234567890123 give "slow_1234567890123.mp3". Same arguments in the same millisecond
     * give the same name.
     */
    public static String buildFileName(String prefix, String extension) {
        String suffix = "CD-ROMantic";
        if (prefix != null && !prefix.isEmpty())
            suffix = prefix;
        return suffix.concat(String.valueOf(System.currentTimeMillis()))
                .concat(extension);
    }

    /**
     * "Later" handler: closes the dialog without writing key_namerate.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * "No thanks" handler: stores key_namerate as true, then closes.
     */
    private static void neverShowRate(Dialog dialog, View view) {
        SPUtils.getInstance().put("key_namerate", true);
        dialog.dismiss();
    }

    /**
     * Rate handler: opens this app's store page and records key_namerate too.
     */
    private static void rateNow(Activity activity, Dialog dialog, View view) {
        openPlayStore(activity, "maa.slowed_reverb.vaporwave_music_maker");
        SPUtils.getInstance().put("key_namerate", true);
        dialog.dismiss();
    }

    /**
     * Selecting the view lets the single-line marquee scroll without the view holding focus.
     */
    public static void marqueeText(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
        textView.setSingleLine(true);
    }

    /**
     * Same marquee setup as marqueeText, for a radio button.
     */
    public static void marqueeRadio(RadioButton radioButton) {
        radioButton.setMovementMethod(LinkMovementMethod.getInstance());
        radioButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        radioButton.setSelected(true);
        radioButton.setSingleLine(true);
    }

    private static Intent buildViewIntent(String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The market scheme opens the store app; if no activity handles it, the same page is opened
     * through the https address.
     */
    public static void openPlayStore(Activity activity, String defaultPackage) {
        try {
            activity.startActivity(buildViewIntent("market://details", defaultPackage));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(buildViewIntent("https://play.google.com/store/apps/details", defaultPackage));
        }
    }

    /**
     * Fills the title and button texts from string resources and makes the rate button bold and
     * black. It never reads key_namerate itself; back or an outside tap closes it without writing
     * the flag.
     */
    public static void showRateDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_this_app_dialog);
        if (dialog.getWindow() != null) {
            // A transparent window, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        Button cancel = dialog.findViewById(R.id.closebtn);
        Button later = dialog.findViewById(R.id.laterbtn);
        Button rate = dialog.findViewById(R.id.ssrate);
        ((TextView) dialog.findViewById(R.id.titledialog)).setText(StringUtils.getString(R.string.rate_this_app_exe));
        rate.setText(StringUtils.getString(R.string.rate));
        cancel.setText(StringUtils.getString(R.string.no_thanks));
        later.setText(StringUtils.getString(R.string.later));
        rate.setTextColor(Color.BLACK);
        rate.setTypeface(Typeface.create(rate.getTypeface(), Typeface.BOLD));
        later.setOnClickListener(v -> dismissDialog(dialog, v));
        cancel.setOnClickListener(v -> neverShowRate(dialog, v));
        rate.setOnClickListener(v -> rateNow(activity, dialog, v));
        // Showing a dialog for a finishing activity fails with a window error, so it is skipped
        // then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the spotlight tour on viewToTap once per key: the key is stored before display, so a
     * later call with that key does nothing even if the tour was cancelled. Any stored value
     * counts, as only contains is checked.
     */
    public static void showTapTarget(Activity activity, View viewToTap, String title, String description, String key) {
        if (!SPUtils.getInstance().contains(key)) {
            SPUtils.getInstance().put(key, true);
            TapTargetView.showFor(activity,
                    TapTarget.forView(viewToTap, description, title)
                            .outerCircleColor(R.color.gray_bg)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(22)
                            .titleTextColor(R.color.black)
                            .descriptionTextSize(20)
                            .descriptionTextColor(R.color.black)
                            .textColor(R.color.black)
                            .dimColor(R.color.black)
                            .textTypeface(FontUtils.loadWindowsFont(activity.getApplicationContext()))
                            .titleTypeface(FontUtils.loadMolotFont(activity.getApplicationContext()))
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(false)
                            .targetRadius(60),

                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                        }

                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean targetClicked) {
                            super.onTargetDismissed(view, targetClicked);
                        }
                    });
        }
    }
}
