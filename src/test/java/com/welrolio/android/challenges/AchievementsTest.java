/*
 * Robolectric tests of the achievements screens reached from home menu row 15. Unpaid, every
 * category row opens the store for the achievements pack. Owned, a category lists its
 * achievements, a tap marks one tried, and the tried tab and the category percent follow. A second
 * test saves flags and reads the row straight from the database to see that each column keeps its
 * own value.
 */
package com.welrolio.android.challenges;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TabHost;

import com.android.billingclient.api.TestStore;
import com.welrolio.android.R;
import com.welrolio.android.data.AchievementModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.achievements.KamasutraAchievementsFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Achievement categories, the store while unpaid, and the list and marking done when owned. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static KamasutraHomeActivity openRomantic() throws Exception {
        // The pack is owned before the activity starts, so categories open their lists instead of
        // the store.
        TestStore.own(PurchaseHelper.skuNameAchievements);
        KamasutraHomeActivity home = startHome();
        // Home row 15 opens the achievement categories, and row 2 there is taken as the romantic
        // one that the ROMANTIC filter reads below.
        tapRow(list(home), 15);
        tapRow(list(home), 2);
        assertTrue(shown(home) instanceof KamasutraAchievementsFragment);
        return home;
    }

    @Test
    public void achievementsOpenTheStoreUnpaidAndAreMarkedDoneWhenOwned() throws Exception {
        KamasutraHomeActivity home = startHome();
        tapRow(list(home), 15);
        assertTrue(texts(list(home)).contains(home.getString(R.string.romantic)));
        // Rows 1 to 5 are the category rows. Unpaid, each must open the store, and back must
        // return to the categories.
        for (int row = 1; row <= 5; row++) {
            tapRow(list(home), row);
            assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
            assertEquals(PurchaseHelper.skuNameAchievements, shown(home).getArguments().getString("skuname"));
            back(home);
        }

        // A second reset clears the statics and the owned packs, so openRomantic starts a fresh
        // app.
        reset();
        home = openRomantic();
        // The fourth-index text is taken as the first achievement's name and is read before the
        // tap, so it can be matched to the tried list.
        String first = texts(list(home)).get(4);
        tapRow(list(home), 1);
        ResourceManager.reloadAchievements(home);
        ArrayList<AchievementModel> done = ResourceManager.getFilteredAchievementsList(home, ResourceManager.TRIED);
        assertEquals(1, done.size());
        assertEquals(first, done.get(0).getName());
        TabHost tabs = shown(home).getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("tried");
        assertEquals(first, texts(list(home)).get(4));
        // Subtracting 2 from the adapter count leaves the data rows, and the tried tab must hold
        // only the one achievement marked.
        assertEquals(1, list(home).getAdapter().getCount() - 2);
        back(home);
        // One of n romantic achievements done shows 100 / n in integer division. For example, 1 of
        // 8 gives 12%.
        int percent = 100 / ResourceManager.getFilteredAchievementsList(home, ResourceManager.ROMANTIC).size();
        assertTrue(texts(list(home)).contains(percent + "%"));
    }

    /** Favourite and to-do are read into their own flags and each save keeps them in their columns. */
    @Test
    public void savingKeepsFavouriteAndTodoApart() throws Exception {
        KamasutraHomeActivity home = openRomantic();
        AchievementModel first = ResourceManager.getFilteredAchievementsList(home, ResourceManager.ROMANTIC).get(0);
        first.setFavorite(true);
        ResourceManager.setChangedAchievements(home, first);
        ResourceManager.reloadAchievements(home);
        assertEquals(1, ResourceManager.getFilteredAchievementsList(home, ResourceManager.FAVORITES).size());
        assertEquals(0, ResourceManager.getFilteredAchievementsList(home, ResourceManager.TODO).size());

        // Marking done from a freshly read list writes both flags back where they were.
        back(home);
        tapRow(list(home), 2);
        // Reopens the category so its list is read afresh, then row 1 marks done the first
        // achievement, the one saved as favourite above.
        tapRow(list(home), 1);
        // Reading the file directly, read-only, shows what was written rather than the app's
        // in-memory models.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("SQLKamasutra6-00.mp3").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT tried, todo, favorite FROM achievements WHERE rowid = ?",
                new String[] {String.valueOf(first.getId())})) {
            assertTrue(row.moveToFirst());
            // Expected: tried 1 from the tap, to-do still 0 and favourite still 1 from the earlier
            // save.
            assertArrayEquals(new int[] {1, 0, 1}, new int[] {row.getInt(0), row.getInt(1), row.getInt(2)});
        }
        db.close();
    }
}
