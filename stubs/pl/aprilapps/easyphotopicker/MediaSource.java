/* Stand-in for EasyImage's media source. */
package pl.aprilapps.easyphotopicker;

public enum MediaSource {
    GALLERY
}
