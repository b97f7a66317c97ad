/*
 * Shows a short on-screen message using the app's own toast layout instead of the default toast
 * look. The constructor only stores the context and text, and each show() call inflates a fresh
 * view, fills it and displays it.
 */
package com.garsano.word_pdf_converter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

class CustomToast {

        private final Context context;
        private final String message;

        public CustomToast(Context context, String message, int duration) {
            this.context = context;
            this.message = message;
        }

        public void show() {
            // The context must be an AppCompatActivity, because it is cast to one to get its
            // inflater; any other Context throws ClassCastException here.
            LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_layout, null);

            TextView text = layout.findViewById(R.id.txtsms);
            text.setText(message);
            text.setTextColor(Color.WHITE); // Set text color

            layout.setPadding(5,5,5,1);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);

            toast.show();
        }
}
