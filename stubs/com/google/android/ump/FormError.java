/* Consent stand-in: consent is not required here and no form is available. */
package com.google.android.ump;

public class FormError {
}
