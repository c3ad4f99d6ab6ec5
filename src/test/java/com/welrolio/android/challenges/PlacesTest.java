/*
 * Drives the places feature from the home list through the shared test helpers. It opens the
 * places row and checks the category rows and their percentage. It enters the free Home category,
 * marks its first place tried, and checks that storage and the tried and untried tabs agree. It
 * then goes back to see the category percentage change, and opens a locked category to reach the
 * store. Each step reads whichever list is shown at that moment, so the order of taps matters.
 */
package com.welrolio.android.challenges;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TabHost;

import com.welrolio.android.R;
import com.welrolio.android.data.PlaceModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.places.KamasutraPlacesFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Place categories, a category's list with tabs, marking tried, locked categories. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void placesAreListedMarkedAndSaved() throws Exception {
        KamasutraHomeActivity home = startHome();
        tapRow(list(home), 14);
        ArrayList<String> rows = texts(list(home));
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.places_home)) && rows.contains("0%"));

        // Home (row 2) is free: tapping its first place marks it tried.
        tapRow(list(home), 2);
        assertTrue(shown(home) instanceof KamasutraPlacesFragment);
        // The first place's text sits at index 4 of the flattened row texts, after the list's
        // fixed leading rows; the tried-tab check below reads the same index.
        String first = texts(list(home)).get(4);
        tapRow(list(home), 1);
        // Reloading before the query makes the check read what the tap stored rather than an
        // earlier list.
        ResourceManager.reloadPlaces(home);
        ArrayList<PlaceModel> tried = ResourceManager.getPlacesForFilter(home, ResourceManager.TRIED, 1);
        assertEquals(1, tried.size());
        assertEquals(first, tried.get(0).getName());

        TabHost tabs = shown(home).getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("tried");
        assertEquals(first, texts(list(home)).get(4));
        // The adapter carries two rows that are not places, so count minus 2 leaves the single
        // tried place.
        assertEquals(1, list(home).getAdapter().getCount() - 2);
        tabs.setCurrentTabByTag("untried");
        assertFalse(texts(list(home)).contains(first));

        back(home);
        // The expected percentage uses integer division: with, say, 8 places in category 1, 100 /
        // 8 = 12, so the row must read "12%" for one tried place.
        int percent = 100 / ResourceManager.getPlacesForCategory(home, 1).size();
        assertTrue(texts(list(home)).contains(percent + "%"));

        // A locked category opens the store for the places pack.
        tapRow(list(home), 3);
        assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
        // The store fragment receives the places pack SKU under its "skuname" argument.
        assertEquals(PurchaseHelper.skuNamePlaces, shown(home).getArguments().getString("skuname"));
    }
}
