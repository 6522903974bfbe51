package com.dramevio.paisatoday.Utils;

import android.app.AlertDialog;
import android.content.Context;

public class Dialogs {
    /**
     * An alert with the given title and message that the OK button closes.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
