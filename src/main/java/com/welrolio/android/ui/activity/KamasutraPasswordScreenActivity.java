package com.welrolio.android.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.Utils;

/**
 * Asks for the app password. Cancelling sends the user to the home screen instead of back into the
 * app.
 */
public class KamasutraPasswordScreenActivity extends KamasutraBaseActivity implements DialogInterface.OnCancelListener {
    private AlertDialog passwordDialog = null;
    private boolean launchedOnStart = false;

    public KamasutraPasswordScreenActivity() {
        activityID = ResourceManager.ACTIVITY_PASSWORD_SCREEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Utils.isTablet(this)) {
            Log.d("welrolio", "SCREEN_ORIENTATION_PORTRAIT");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle extras = getIntent().getExtras();
        // With no extras, launchedOnStart stays false, so an accepted password finishes this
        // screen rather than starting the home activity.
        if (extras != null)
            launchedOnStart = extras.getBoolean("on_launch");
        showPasswordDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here and re-showing the same instance in onResume keeps the prompt up across
        // pause and resume.
        if (passwordDialog != null && passwordDialog.isShowing())
            passwordDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // passwordDialog is never reset to null, so once a prompt has been built it is shown again
        // on every resume.
        if (passwordDialog != null) {
            DebugLog.d("dialog not null, show it");
            passwordDialog.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // reset the password state and go back to the home screen
        Security.password_intent_sent = false;
        // Passes 0L here, while the accepted path calls the one-argument form.
        Security.setLastPaused(this, 0L);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the main dialog to ask the password to the user.
     */
    private void showPasswordDialog(final Context ctx) {
        final View passwordView = LayoutInflater.from(ctx).inflate(R.layout.password_dialog, null);

        passwordDialog = new AlertDialog.Builder(ctx).setIcon(null).setTitle(R.string.password_dialog_title)
                .setView(passwordView).setCancelable(true)
                .setPositiveButton(R.string.password_dialog_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button closes the prompt before this runs, so a wrong
                        // password needs a fresh dialog, which onMismatchConfirmed builds.
                        checkPassword(passwordView, ctx, dialog, which);
                    }
                }).create();

        passwordDialog.setOnCancelListener(this);

        // The dialog is shown before the soft input mode is set, so the keyboard opens with the
        // prompt.
        passwordDialog.show();

        if (passwordDialog.getWindow() != null)
        {
            passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            passwordView.requestFocus();
        }
    }

    /**
     * Password has been entered, checks it and in case of mismatch it shows a
     * dialog.
     */
    private void checkPassword(final View passwordView, final Context ctx, final DialogInterface dialogInterface,
                               final int which) {
        final EditText passwordText = passwordView.findViewById(R.id.password_text);
        // A layout without the password field counts as a mismatch and never as acceptance.
        if (passwordText != null) {
            if (Security.passwordMatches(ctx, passwordText.getText().toString()))
                onPasswordAccepted();
            else
                showMismatchDialog(ctx);
        } else
            showMismatchDialog(ctx);
    }

    /**
     * Password is wrong. Show a dialog that confirms to the user the
     * mismatching password then re-opens the password prompt for another
     * chance.
     */
    private void showMismatchDialog(final Context ctx) {
        // Not cancelable, so the confirm button is the only way out, and it always reopens the
        // prompt.
        new AlertDialog.Builder(ctx).setIcon(null).setTitle(R.string.password_dialog_not_matching_title)
                .setMessage(R.string.password_dialog_not_matching_info).setCancelable(false)
                .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onMismatchConfirmed(ctx, dialog, which);
                    }

                }).create().show();
    }

    /**
     * Confirm to mismatching passwords and returns to the prompt.
     */
    private void onMismatchConfirmed(final Context ctx, final DialogInterface dialogInterface, final int which) {
        // show password prompt again
        showPasswordDialog(ctx);
    }

    /**
     * Called when the correct password is accepted and the wrapped activity is
     * granted access.
     */
    private void onPasswordAccepted() {
        Security.password_intent_sent = false;
        Security.setLastPaused(this);
        // When launched on start, the home activity is started in place of this screen.
        // Otherwise the caller is unlocked and this screen closes.
        if (launchedOnStart) {
            startActivity(new Intent(this, KamasutraHomeActivity.class));
            finish();
        } else {
            Security.unlockNextActivity(activityID);
            finish();
        }
        // Placed after startActivity/finish so the fade applies to that transition.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
