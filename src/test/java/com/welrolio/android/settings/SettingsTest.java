/*
 * Opens settings from the home list and drives its rows. Row 1 sets or clears the password, 2
 * opens languages, 3 toggles music, 5 mails feedback, 6 rates the app, and 8 to 10 open links.
 * openSettings keeps the current activity and its list in fields that every other helper reads.
 * The audio check reads private player and sound pool fields by reflection. tearDown restores the
 * default locale that the language test changes.
 */
package com.welrolio.android.settings;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.settings.KamasutraLanguagesFragment;
import com.welrolio.android.ui.fragment.settings.KamasutraSettingsFragment;
import com.welrolio.android.ui.fragment.settings.KamasutraSettingsFragment.SettingsItem;
import com.welrolio.android.utils.MusicHandler;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.SoundHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Locale;

/** The settings rows as reached from home row 18. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    private KamasutraHomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        reset();
        // ShadowMediaPlayer must have media info for a data source before it will prepare it; this
        // gives the background music resource URI a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.backgroundmusic), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Sets the fields the other helpers read, so call it before any of them.
     */
    private void openSettings(KamasutraHomeActivity activity) {
        home = activity;
        tapRow(list(home), 18);
        assertTrue(shown(home) instanceof KamasutraSettingsFragment);
        list = list(home);
    }

    /**
     * A row's checked state is read from its SettingsItem's enabled flag, not from a view.
     */
    private boolean checked(int row) {
        return ((SettingsItem) list.getAdapter().getItem(row)).isEnabled();
    }

    /**
     * Row 1 with no password set opens the new-password dialog. This fills both fields, presses
     * OK, and returns that dialog so callers can compare it with whatever is shown next.
     */
    private AlertDialog newPassword(String password, String repeat) {
        tapRow(list, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_password_text)).setText(password);
        ((EditText) dialog.findViewById(R.id.new_password_text_confirm)).setText(repeat);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * getDeclaredField looks only at the owner's own class, so the field must be declared there,
     * not inherited.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Same lookup for a static field, read with null as the owner.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void passwordOnAndOff() throws Exception {
        openSettings(startHome());
        AlertDialog first = newPassword("1234", "4321");
        // A repeat that does not match opens a separate dialog with the mismatch title, and the
        // lock stays off.
        AlertDialog fail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, fail);
        assertEquals(home.getString(R.string.new_password_dialog_not_matching_title), shadowOf(fail).getTitle().toString());
        assertFalse(Security.activated);
        AlertDialog empty = newPassword("", "");
        // Empty entries show no new dialog: the latest one is still the entry dialog, and nothing
        // is activated.
        assertSame(empty, ShadowDialog.getLatestDialog());
        assertFalse(Security.activated || checked(1));

        newPassword("1234", "1234");
        assertTrue(Security.activated && checked(1) && Security.passwordMatches(app, "1234"));
        assertEquals(1, app.getSharedPreferences("security", 0).getInt("security_activated", 0));

        // Tapping row 1 while a password is set turns the lock off at once, clears the stored
        // password and writes 0 to the activation flag.
        tapRow(list, 1);
        assertFalse(Security.activated || checked(1) || Security.passwordMatches(app, "1234"));
        assertEquals(0, app.getSharedPreferences("security", 0).getInt("security_activated", 1));
    }

    @Test
    public void musicOnOffAndTapSounds() throws Exception {
        // Built from the activity the launcher intent starts, and kept as a controller so pause
        // and resume can be driven later.
        ActivityController<KamasutraHomeActivity> controller = Robolectric.buildActivity(KamasutraHomeActivity.class,
                shadowOf(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())))
                        .getNextStartedActivity()).setup();
        openSettings(controller.get());
        // MusicHandler's static instance holds its MediaPlayer in a private field named player.
        MediaPlayer player = (MediaPlayer) field(getStatic(MusicHandler.class, "instance"), "player");
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(R.raw.backgroundmusic, shadowOf(player).getSourceResId());
        SoundPool sounds = (SoundPool) field(SoundHandler.instance, "soundPool");
        // The row tap in openSettings played the general tap sound.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.tapgeneral));

        tapRow(list, 3);
        assertFalse(MusicHandler.isPlayingMusic() || checked(3));
        // Music off is stored as 0 under music_activated in the "music" preferences.
        assertEquals(0, app.getSharedPreferences("music", 0).getInt("music_activated", 1));
        tapRow(list, 3);
        assertTrue(MusicHandler.isPlayingMusic() && checked(3));
        // Pausing the activity stops the music and resuming restarts it, while the setting stays
        // on.
        controller.pause();
        assertFalse(MusicHandler.isPlayingMusic());
        controller.resume();
        assertTrue(MusicHandler.isPlayingMusic());
    }

    @Test
    public void languageReloadsLists() throws Exception {
        openSettings(startHome());
        tapRow(list, 2);
        assertTrue(shown(home) instanceof KamasutraLanguagesFragment);
        // Row 2 of the language list selects German, as the checks below show; back then returns
        // to settings.
        tapRow(list(home), 2);
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof KamasutraSettingsFragment);
        // The choice is stored under pref_locale in the default preferences and applied to the
        // activity configuration, and the lists reload from rows ending in "(de)".
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_locale), ""));
        assertEquals("de", home.getResources().getConfiguration().locale.getLanguage());
        assertTrue(ResourceManager.getStanceList(app).get(0).getName().endsWith("(de)"));
        assertTrue(ResourceManager.getPlacesList(app).get(0).getName().endsWith("(de)"));
    }

    @Test
    public void feedbackRateAndLinkRows() throws Exception {
        openSettings(startHome());
        tapRow(list, 5);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // Each pair is a settings row and the prefix its VIEW intent's data must start with: row 6
        // the store details page, rows 8 to 10 the three configured links.
        String[][] rows = {{"6", "market://details?id="}, {"8", app.getString(R.string.facebook_url)},
                {"9", app.getString(R.string.twitter_url)}, {"10", app.getString(R.string.website_url)}};
        for (String[] row : rows) {
            tapRow(list, Integer.parseInt(row[0]));
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString(), view.getDataString().startsWith(row[1]));
        }
        // With checkActivities on, starting an intent that no activity resolves throws, and the
        // rate row shows the cannot-connect toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(list, 6);
        assertEquals(app.getString(R.string.cannot_connect_message), ShadowToast.getTextOfLatestToast());
    }
}
