/*
 * Opens the store from home row 17 and checks its list and purchase flow against TestStore. The
 * first test checks every pack name and a price in the rows, then taps the Pro pack without owning
 * it and sees nothing change. The second owns the ideas SKU first and opens the store through the
 * ideas section's Unlock All row. It checks that the purchase is recorded, that the download run
 * shows nothing, and that All ideas then opens the ideas categories. rows() is also used by
 * PackDownloadTest.
 */
package com.welrolio.android.store;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.android.billingclient.api.TestStore;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.ideas.KamasutraIdeasCategoriesFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The love store lists the packs with prices; an unpaid purchase unlocks nothing. */
@RunWith(RobolectricTestRunner.class)
public class LoveStoreTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void storeListsPacksWithPricesAndUnpaidPurchaseUnlocksNothing() throws Exception {
        KamasutraHomeActivity home = startHome();
        tapRow(list(home), 17);
        assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
        ListView list = list(home);
        List<String> rows = rows(list);
        // The rows must include all eight pack titles: five stance packs, then ideas, places and
        // achievements.
        for (int name : new int[]{R.string.lovestore_bigtext_originals, R.string.lovestore_bigtext_pro,
                R.string.lovestore_bigtext_master, R.string.lovestore_bigtext_ancient,
                R.string.lovestore_bigtext_summer, R.string.all_ideas, R.string.places_all, R.string.all_achievements}) {
            assertTrue(rows.toString(), rows.contains(home.getString(name)));
        }
        // At least one row must show the formatted price "0,99 €", so prices have reached the
        // list.
        assertTrue(rows.toString(), rows.contains("0,99 €"));
        // Counted before the tap, so an unlock would show up as a longer list.
        int stances = ResourceManager.getStanceList(home).size();
        tapRow(list, 2); // Pro pack: header, originals, pro
        assertFalse(PurchaseHelper.getInstance(home).isPurchased(PurchaseHelper.skuNamePro));
        assertEquals(stances, ResourceManager.getStanceList(home).size());
        // No service started, no toast, and the store still shown: the unpaid purchase changed
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
    }

    /** A locked pack opens the store for it: its purchase starts once prices are known. */
    @Test
    public void storeOpenedForAPackBuysItAndItsRowThenOpensTheContent() throws Exception {
        KamasutraHomeActivity home = startHome();
        // Owning the SKU before the tap lets the purchase succeed as soon as it starts.
        TestStore.own(PurchaseHelper.skuNameIdeas);
        // Home row 13 opens a list whose row 1 unlocks the ideas pack.
        tapRow(list(home), 13);
        tapRow(list(home), 1); // Unlock All
        assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
        assertTrue(PurchaseHelper.getInstance(home).isPurchased(PurchaseHelper.skuNameIdeas));
        assertTrue(ResourceManager.hasSku(home, ResourceManager.SKU_IDEAS));

        // ideas have nothing to download: no toast, no notification
        PackDownloadTest.runDownloader();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        tapRow(list(home), 8); // All ideas
        assertTrue(shown(home) instanceof KamasutraIdeasCategoriesFragment);
        assertTrue(rows(list(home)).contains(home.getString(R.string.all)));
    }

    /** Texts of every row of the list, shown or not. */
    static List<String> rows(ListView list) {
        // getView with a null convertView builds every row, including rows off screen, and each
        // row's view is passed to texts().
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }
}
