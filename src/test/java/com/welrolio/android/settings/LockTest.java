/*
 * Tests the password lock. setUp stores the password "1234" and sets the activation flag in the
 * "security" preferences, so a launch goes to the password screen. The first test tries a wrong
 * and an empty password, then the right one, then cancels a second prompt. The second test leaves
 * the home activity stopped for 9999 ms and then for 10 s, and checks that only the longer gap
 * asks again.
 */
package com.welrolio.android.settings;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.welrolio.android.R;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.activity.KamasutraPasswordScreenActivity;
import com.welrolio.android.utils.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The password lock at start and on return. Security reads the clock Robolectric moves. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welrolio.android.utils")
public class LockTest {

    @Before
    public void setUp() throws Exception {
        reset();
        Context app = RuntimeEnvironment.getApplication();
        Security.savePassword(app, "1234");
        // commit writes synchronously, so the flag is stored before the launch reads it.
        app.getSharedPreferences("security", 0).edit().putInt("security_activated", 1).commit();
    }

    /** Types into the shown prompt, presses its OK button and returns the dialog shown then. */
    static AlertDialog answer(String password) {
        // Always acts on the latest dialog, so the prompt must be the last dialog shown when this
        // is called.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password_text)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that any follow-up dialog exists before it is fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void lockAtStart() throws Exception {
        Activity screen = launch();
        assertTrue(screen instanceof KamasutraPasswordScreenActivity);
        assertTrue(screen.getIntent().getBooleanExtra("on_launch", false));
        String mismatch = screen.getString(R.string.password_dialog_not_matching_title);
        // A wrong password and an empty one both get the mismatch dialog; pressing its OK brings
        // back a prompt with the password field, and no activity starts meanwhile.
        for (String wrong : new String[] {"9999", ""}) {
            AlertDialog shown = answer(wrong);
            assertEquals(mismatch, shadowOf(shown).getTitle().toString());
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password_text) != null);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        answer("1234");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KamasutraHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing()); // back from home does not ask again

        Activity again = launch();
        // Cancelling the prompt instead of answering sends the user to the launcher's home screen,
        // leaving the app locked.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockOnReturn() throws Exception {
        Activity screen = launch();
        answer("1234");
        ActivityController<KamasutraHomeActivity> home = Robolectric.buildActivity(KamasutraHomeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        home.pause().stop();
        // 9999 ms is one millisecond under ten seconds; returning after that gap must not lock
        // again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9999));
        home.restart().resume();
        idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        home.pause().stop();
        // Ten seconds away does lock again, so a gap of exactly 10 s counts as long enough.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        home.restart().resume();
        idle();
        Intent lock = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(KamasutraPasswordScreenActivity.class.getName(), lock.getComponent().getClassName());
        // The lock intent is started as its own activity; the right answer finishes it instead of
        // opening another home.
        Activity prompt = start(lock);
        answer("1234");
        assertTrue(prompt.isFinishing());
        // After unlocking, a quick pause and resume of home starts nothing.
        home.pause().resume();
        idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
