package maa.slowed_reverb.vaporwave_music_maker.utils;

import a7.f_2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.n_2;

import java.io.File;

import maa.slowed_reverb.vaporwave_music_maker.R;

import pl.aprilapps.easyphotopicker.MediaFile;

public class MediaPicker {
    private Activity activity;
    private o3.c_2 listener;
    private a7.b_2 picker;
    private Uri resultUri;
    private int requestCode;
    private PickType type;
    private PickCallback callback;

    /**
     * Only PICTURES results go to the picker; any other type reads the intent's data and is
     * dropped when it has no data or no listener is set.
     */
    public void onActivityResult(int i, int i2, Intent intent, final Activity activity) {
        if (this.type == PickType.PICTURES) {
            this.picker.d(i, i2, intent, activity, new a7.b_2.c_2() {
                @Override
                public void a(f_2 source) {
                }

                @Override
                public void b(MediaFile[] files, f_2 source) {
                    // Only the first picked file is reported, along with the request code set by
                    // setRequestCode.
                    MediaPicker.this.callback.onPicked(files[0].a(), n_2.b(files[0].a()), files[0].a().getAbsolutePath(), MediaPicker.this.requestCode);
                }

                @Override
                public void c(Throwable error, f_2 source) {
                }
            });
            return;
        }
        Uri data = intent.getData();
        if (data == null || this.listener == null) {
            return;
        }
        // Stored before the listener is called, so it is already set during that call.
        this.resultUri = data;
        this.listener.f(data, Build.VERSION.SDK_INT);
    }

    /**
     * Needs attachActivity first, since that is where the picker is built. Non-picture types only
     * record the type.
     */
    public MediaPicker start(PickType pickType) {
        this.type = pickType;
        if (pickType != PickType.PICTURES) {
            return this;
        }
        if (this.picker.a()) {
            try {
                // If k fails with any exception, j is tried instead.
                this.picker.k(this.activity);
            } catch (Exception unused) {
                this.picker.j(this.activity);
            }
        } else {
            this.picker.j(this.activity);
        }
        return this;
    }

    public void onPickResult(int i, int i2, Intent intent, Activity activity, PickCallback pickCallback) {
        // Set before dispatching so the anonymous handler reports to this callback.
        this.callback = pickCallback;
        onActivityResult(i, i2, intent, activity);
    }

    public MediaPicker setRequestCode(int i) {
        this.requestCode = i;
        return this;
    }

    public MediaPicker attachActivity(Activity activity) {
        this.activity = activity;
        // Rebuilt on every attach, so the picker always belongs to the latest activity.
        this.picker = new a7.b_2.b_3(activity).c(c2.q_2.b(R.string.addGif)).e(false).d(a7.a_2.CAMERA_AND_GALLERY).f(c2.q_2.b(R.string.app_name).toUpperCase()).a(false).b();
        return this;
    }

    public interface PickCallback {
        void onPicked(File file, Uri uri, String str, int i);
    }

    public enum PickType {
        PICTURES
    }
}
