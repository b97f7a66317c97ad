/*
 * Shows a three-button rating dialog over the given activity: one button only closes it, one opens
 * the app's store page through an ACTION_VIEW intent, and one opens an email chooser with a preset
 * recipient and a subject from the sugtext string. Each button dismisses the dialog before acting,
 * and a missing handler app is caught and logged or shown as a toast.
 */
package com.garsano.word_pdf_converter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

class RateApp {
     private final Activity activity;

    public RateApp(Activity activity) {
        this.activity = activity;
    }

    /**
     * ACTION_SENDTO with mailto: data limits handlers to email apps; recipients and subject go as
     * extras, and the chooser reuses the subject as its title.
     */
    private void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent emailintent=Intent.createChooser(intent, subject);

        try {
            activity.startActivity(emailintent);
        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
            Log.e("UploadActivity=",e.getMessage());
        }
    }

    public void showRateDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.rate_dialog);

        Button btnothank = dialog.findViewById(R.id.btnothank);

        btnothank.setOnClickListener(view -> dialog.dismiss());

        Button btok = dialog.findViewById(R.id.btok);
        btok.setOnClickListener(view -> {
            dialog.dismiss();
            rateMe();
        });

        Button btdislike = dialog.findViewById(R.id.btdislike);
        btdislike.setOnClickListener(view -> {
            dialog.dismiss();
            composeEmail(new String[]{"feedback@mail.example"},activity.getResources().getString(R.string.sugtext));
        });
        dialog.show();
    }

    /**
     * When no installed app can handle the URL, ActivityNotFoundException is caught and a long
     * toast is shown.
     */
    private void rateMe() {
        try {
            Intent marketIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.garsano.word_pdf_converter")
            );
            activity.startActivity(marketIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }
}
