/*
 * Stand-in for EasyImage (not served by any registry this project reaches): opens the gallery
 * for one image and hands back a copy of the picked image as a file, in a cache folder of its
 * own under a name that it makes (no spaces; the picked file's extension). Copies to a public
 * gallery folder (setFolderName) are not made.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import standin.ContentCopy;

public class EasyImage {
    public static final int RequestCodeGallery = 34961;

    private final Context context;

    private EasyImage(Context context) {
        this.context = context;
    }

    public boolean canDeviceHandleGallery() {
        return galleryIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public void openChooser(Activity activity) {
        activity.startActivityForResult(Intent.createChooser(galleryIntent(), null), RequestCodeGallery);
    }

    public void openGallery(Activity activity) {
        activity.startActivityForResult(galleryIntent(), RequestCodeGallery);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != RequestCodeGallery) return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        try {
            String picked = ContentCopy.displayName(activity, data.getData(), "picked");
            String extension = picked.contains(".") ? picked.substring(picked.lastIndexOf('.')) : "";
            File file = ContentCopy.copy(activity, data.getData(), "EasyImage", "picked_" + System.currentTimeMillis() + extension);
            callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, MediaSource.GALLERY);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
        }
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    public interface Callbacks {
        void onCanceled(MediaSource source);

        void onMediaFilesPicked(MediaFile[] files, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChooserTitle(String title) {
            return this;
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setChooserType(ChooserType type) {
            return this;
        }

        public Builder setFolderName(String folderName) {
            return this;
        }

        public Builder allowMultiple(boolean allow) {
            return this;
        }

        public EasyImage build() {
            return new EasyImage(context);
        }
    }
}
