/* Ad stand-in: this host serves no ads, so every load fails with no fill. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static LoadAdError noFill() {
        return new LoadAdError();
    }
}
