/* Consent stand-in: consent is not required here and no form is available. */
package com.google.android.ump;

import android.app.Activity;

/**
 * Lacks the real UNKNOWN (0) and OBTAINED (3) statuses; the two it keeps have the real values.
 */
public interface ConsentInformation {
    int getConsentStatus();

    boolean isConsentFormAvailable();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

    interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
