/* Ad stand-in: this host serves no ads, so every load fails with no fill. */
package com.google.android.gms.ads;

public class AdError {
}
