/* Ad stand-in: this host serves no ads, so every load fails with no fill. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
