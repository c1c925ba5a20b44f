/*
 * Reports a tapped GIF to its owner by passing that GIF's link string.
 */
package listener;

public interface GifClickListener {
    void onGifClick(String link);
}
