/*
 * Stand-in for the User Messaging Platform's consent form: showing it records consent and tells
 * the listener that it was dismissed.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final Context context;

    ConsentForm(Context context) {
        this.context = context;
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        ConsentInformation.store(context).edit().putBoolean("obtained", true).apply();
        dismissedListener.onConsentFormDismissed(null);
    }
}
