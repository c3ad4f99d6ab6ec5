/*
 * Counts app starts and checks when the rate dialog appears: not on the first five starts, on the
 * sixth, again after the neutral choice, and not after No thanks or Rate. The start count is kept
 * in the home activity's preferences under PREFS_STARTS. The second test seeds that count to 5 to
 * reach the prompt in a single start.
 */
package com.welrolio.android.settings;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrolio.android.ui.activity.KamasutraHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt from the sixth start. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Starts the app and returns the rate prompt that start showed, or null. */
    private static AlertDialog promptAtStart() throws Exception {
        // Compares the latest dialog before and after the start by identity, so a dialog left over
        // from an earlier start is not taken for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        startHome();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void promptFromSixthStartLaterAndNoThanks() throws Exception {
        for (int i = 1; i <= 5; i++) {
            assertNull("start " + i, promptAtStart());
        }
        // The neutral button only postpones the prompt, so the seventh start asks again.
        press(promptAtStart(), DialogInterface.BUTTON_NEUTRAL);
        // The negative button ends the prompts, so the eighth start shows none.
        press(promptAtStart(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(promptAtStart());
    }

    /** Rate opens the store page and, like No thanks, ends the prompts. */
    @Test
    public void rateStoresDismissal() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(KamasutraHomeActivity.PREFS_NAME, 0).edit()
                .putInt(KamasutraHomeActivity.PREFS_STARTS, 5).commit();
        KamasutraHomeActivity home = startHome();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(home).getNextStartedActivity();
        assertTrue(market.getDataString().startsWith("market://details?id="));
        assertNull(promptAtStart());
    }
}
