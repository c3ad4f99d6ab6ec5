/*
 * Starts a local PackServer for each test and points the Downloader at it through the download URL
 * preference. Owning the Pro pack in TestStore and tapping its store row makes the app start the
 * Downloader service. runDownloader runs that service and waits for it to stop itself. The success
 * test checks the toast, the notification, the unpacked image, and that stance 108 appears and
 * opens from the store row. The failure test points at a missing path and checks the failure
 * notice and the locked pack.
 */
package com.welrolio.android.store;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.billingclient.api.TestStore;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.Downloader;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import downloads.PackServer;

/** A purchase update starts the Downloader, which fetches, unpacks and unlocks the pack. */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadTest {

    private PackServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        // The server's address is read back through getBaseUrl rather than fixed here.
        server = new PackServer(0);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a new server.
        server.stop();
    }

    /** Runs the service the app started, on the IntentService's own thread, as Android does. */
    static void runDownloader() throws Exception {
        // Takes the next started-service intent, so call this once per service start and only
        // after the purchase that triggers it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Downloader.class.getName(), intent.getComponent().getClassName());
        Downloader service = Robolectric.buildService(Downloader.class, intent).create().startCommand(0, 1).get();
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, until the service stops
        // itself; the assertion after the loop fails the test on timeout.
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Runs the main-thread work the service posted, such as toasts, before callers check it.
        idle();
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0, the id both tests expect the Downloader to use.
        return shadowOf(manager).getNotification(0);
    }

    static String notificationTitle() {
        // String.valueOf turns a missing title into "null" instead of throwing, so the assertion
        // message shows what was there.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * A stance counts as unlocked when its id is in the stance list the app currently returns.
     */
    static boolean unlocked(Context context, int id) {
        for (StanceModel stance : ResourceManager.getStanceList(context)) {
            if (stance.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boughtPackIsDownloadedAndItsStancesUnlock() throws Exception {
        // Written before start, so the Downloader fetches from the local server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Downloader.PREF_DOWNLOAD_URL, server.getBaseUrl()).commit();
        KamasutraHomeActivity home = startHome();
        TestStore.own(PurchaseHelper.skuNamePro);
        tapRow(list(home), 17);
        tapRow(list(home), 2); // Pro pack
        runDownloader();

        assertEquals(home.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.download_complete), notificationTitle());
        // targetSdk 34: a PendingIntent without a mutability flag throws on Android 12 and later
        assertTrue(shadowOf(notification().contentIntent).isImmutable());
        // The pack unpacks under files/positions/pro, so p108.png existing shows that the unpack
        // ran.
        assertTrue(new File(home.getFilesDir(), "positions/pro/p108.png").exists());
        // Stays null when no stance has id 108, and assertNotNull then fails.
        StanceModel stance108 = null;
        for (StanceModel stance : ResourceManager.getStanceList(home)) {
            if (stance.getId() == 108) {
                stance108 = stance;
            }
        }
        assertNotNull(stance108);
        assertTrue(stance108.isDownloaded());
        assertNotNull(stance108.getPositionBitmap(home));

        // the owned pack's row now opens its positions
        tapRow(list(home), 2);
        assertTrue(shown(home) instanceof KamasutraPositionListFragment);
        assertTrue(LoveStoreTest.rows(list(home)).toString()
                .contains(stance108.getName()));
    }

    @Test
    public void failedDownloadLeavesPackLockedAndNotifies() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Downloader.PREF_DOWNLOAD_URL, server.getBaseUrl() + "missing/").commit();
        KamasutraHomeActivity home = startHome();
        TestStore.own(PurchaseHelper.skuNamePro);
        tapRow(list(home), 17);
        tapRow(list(home), 2);
        runDownloader();

        assertEquals(home.getString(R.string.download_failed), notificationTitle());
        // On failure only the notification reports it; no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Neither the downloaded flag nor stance 108 is turned on.
        assertFalse(Downloader.isSKUDownloaded(home, PurchaseHelper.skuNamePro));
        assertFalse(unlocked(home, 108));
    }
}
