/*
 * Returns a new list of three GIF paths under the app's assets on each call, so a caller can
 * change it without touching later results.
 */
package data;

import java.util.ArrayList;

/**
 * The background GIFs, shipped in the app's assets.
 */
public abstract class GifLinks {

    public static ArrayList<String> getLinks() {
        ArrayList<String> links = new ArrayList<>();
        links.add("file:///android_asset/gifs/magenta.gif");
        links.add("file:///android_asset/gifs/cyan.gif");
        links.add("file:///android_asset/gifs/purple.gif");
        return links;
    }
}
