package com.welrolio.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builders for the app's plain dialogs.
 */
public class Dialogs {

    /**
     * A dialog with a title, a message and one button that closes it. The caller shows it.
     */
    public static AlertDialog simpleDialog(Context context, int title, int message, int button) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .create();
    }
}
