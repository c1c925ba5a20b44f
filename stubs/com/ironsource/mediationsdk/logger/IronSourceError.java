/* Ad stand-in: this host serves no ads, so every load fails with no fill. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
