/*
 * Lets an activity pick a single picture through EasyImage, or hand a picked song's Uri to a
 * SongPicker listener. The call order is attachActivity (builds the picker), then setRequestCode,
 * then start. When the result comes back, onPickResult runs. start and the picture branch of
 * onActivityResult both use the picker built by attachActivity. The type set by start decides how
 * the result is routed, and the request code is handed back unchanged through PickCallback.
 */
package maa.slowed_reverb.vaporwave_music_maker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;

import maa.slowed_reverb.vaporwave_music_maker.R;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;
import picker.SongPicker;

public class MediaPicker {
    private Activity activity;
    private SongPicker listener;
    private EasyImage picker;
    private Uri resultUri;
    private int requestCode;
    private PickType type;
    private PickCallback callback;

    /**
     * A PICTURES result goes to EasyImage, which reports only the first picked file to the
     * callback. Cancel and error are ignored. Any other type reads the intent's data Uri, stores
     * it, and passes it with the SDK level to the listener. If there is no data or no listener,
     * nothing happens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent, final Activity activity) {
        if (this.type == PickType.PICTURES) {
            this.picker.handleActivityResult(requestCode, resultCode, intent, activity, new EasyImage.Callbacks() {
                @Override
                public void onCanceled(MediaSource source) {
                }

                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                    // Only files[0] is used, which matches allowMultiple(false). The callback must
                    // already be set by onPickResult.
                    MediaPicker.this.callback.onPicked(files[0].getFile(), UriUtils.file2Uri(files[0].getFile()), files[0].getFile().getAbsolutePath(), MediaPicker.this.requestCode);
                }

                @Override
                public void onImagePickerError(Throwable error, MediaSource source) {
                }
            });
            return;
        }
        Uri data = intent.getData();
        if (data == null || this.listener == null) {
            return;
        }
        this.resultUri = data;
        this.listener.pickSong(data, Build.VERSION.SDK_INT);
    }

    /**
     * The type is stored even when nothing is opened, because onActivityResult routes on it later.
     */
    public MediaPicker start(PickType pickType) {
        this.type = pickType;
        if (pickType != PickType.PICTURES) {
            return this;
        }
        if (this.picker.canDeviceHandleGallery()) {
            try {
                // If the chooser fails with any exception, the gallery is opened instead.
                this.picker.openChooser(this.activity);
            } catch (Exception unused) {
                this.picker.openGallery(this.activity);
            }
        } else {
            this.picker.openGallery(this.activity);
        }
        return this;
    }

    /**
     * The callback is stored before dispatching, since the picture branch calls it.
     */
    public void onPickResult(int requestCode, int resultCode, Intent intent, Activity activity, PickCallback pickCallback) {
        this.callback = pickCallback;
        onActivityResult(requestCode, resultCode, intent, activity);
    }

    public MediaPicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPicker attachActivity(Activity activity) {
        this.activity = activity;
        // The picker allows one item from camera or gallery. It does not copy into the public
        // gallery and uses the upper-cased app name as its folder.
        this.picker = new EasyImage.Builder(activity).setChooserTitle(StringUtils.getString(R.string.addGif)).setCopyImagesToPublicGalleryFolder(false).setChooserType(ChooserType.CAMERA_AND_GALLERY).setFolderName(StringUtils.getString(R.string.app_name).toUpperCase()).allowMultiple(false).build();
        return this;
    }

    public interface PickCallback {
        void onPicked(File file, Uri uri, String path, int requestCode);
    }

    public enum PickType {
        PICTURES
    }
}
