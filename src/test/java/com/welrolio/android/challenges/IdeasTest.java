/*
 * Robolectric test of the ideas screens reached from home menu row 13. It opens the free Creative
 * category, marks ideas on the detail grid, and checks that the marks are saved and read back.
 * Then it checks the tried tab, a random pick over one idea, the Random row, and the store opened
 * by a locked category.
 */
package com.welrolio.android.challenges;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.welrolio.android.R;
import com.welrolio.android.data.BaseModel;
import com.welrolio.android.data.IdeaModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.ideas.IdeaDetailFragment;
import com.welrolio.android.ui.fragment.ideas.KamasutraIdeasListFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Ideas categories, list, detail cards, marking, random idea and the locked categories. */
@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static View card(GridView grid, int index) {
        // getChildAt counts only the views the grid has created, starting at its first visible
        // position, so the adapter index is shifted by it. For example, index 3 with first visible
        // 1 is child 2.
        return grid.getChildAt(index - grid.getFirstVisiblePosition());
    }

    private static String names(ArrayList<IdeaModel> ideas) {
        ArrayList<String> names = new ArrayList<>();
        for (IdeaModel idea : ideas) {
            names.add(idea.getName());
        }
        return names.toString();
    }

    @Test
    public void ideasAreListedMarkedAndSaved() throws Exception {
        KamasutraHomeActivity home = startHome();
        Context context = home.getApplicationContext();
        tapRow(list(home), 13);
        ArrayList<String> rows = texts(list(home));
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.creative)) && rows.contains("0%"));

        // Creative (row 7) is free; the idea tapped (Idea 3, the list's third row) is the card the
        // detail opens at.
        tapRow(list(home), 7);
        assertTrue(shown(home) instanceof KamasutraIdeasListFragment);
        assertEquals("Idea 3", texts(list(home)).get(8));
        tapRow(list(home), 3);
        Fragment detail = shown(home);
        assertTrue(detail instanceof IdeaDetailFragment);
        GridView grid = detail.getView().findViewById(R.id.pager);
        layout(grid);
        // The detail receives the tapped idea's adapter position as "index", and the grid item at
        // that position must be that idea.
        int index = detail.getArguments().getInt("index");
        assertEquals("Idea 3", ((BaseModel) grid.getAdapter().getItem(index)).getName());
        card(grid, index).findViewById(R.id.tried).performClick();
        card(grid, index).findViewById(R.id.favorite).performClick();
        // Card 0 holds Idea 1, which the reload below expects as the only to-do.
        card(grid, 0).findViewById(R.id.todo).performClick();
        idle();

        // Saved: a restart reads them back from the database.
        ResourceManager.reloadIdeas(context);
        assertEquals("[Idea 3]", names(ResourceManager.getFilteredIdeasList(context, ResourceManager.TRIED)));
        assertEquals("[Idea 3]", names(ResourceManager.getFilteredIdeasList(context, ResourceManager.FAVORITES)));
        assertEquals("[Idea 1]", names(ResourceManager.getFilteredIdeasList(context, ResourceManager.TODO)));

        back(home);
        TabHost tabs = shown(home).getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(KamasutraIdeasListFragment.TRIED);
        assertTrue(texts(list(home)).toString(), texts(list(home)).contains("Idea 3"));
        // A random pick over that one-idea list, at the top, picks it instead of spinning.
        ArrayList<IdeaModel> one = ResourceManager.getFilteredIdeasList(context, ResourceManager.TRIED);
        // The pick runs on its own daemon thread with a 10-second wait, so a loop that never ends
        // fails the test by timeout instead of hanging the run.
        FutureTask<Integer> pick = new FutureTask<>(() -> ResourceManager.getRandomIndex(one, 0));
        Thread picker = new Thread(pick);
        picker.setDaemon(true);
        picker.start();
        assertEquals(0, (int) pick.get(10, TimeUnit.SECONDS));
        back(home);
        // One tried idea out of the category's 5 shows 20%.
        assertTrue(texts(list(home)).contains("20%"));

        // Random (row 4) opens a detail over the free category's ideas.
        tapRow(list(home), 4);
        assertTrue(shown(home) instanceof IdeaDetailFragment);
        // The Random row's detail is built from the ids of all 5 ideas in the free category.
        assertEquals(5, shown(home).getArguments().getIntegerArrayList("ids").size());
        back(home);

        // A locked category opens the store for the ideas pack.
        tapRow(list(home), 8);
        // The ideas pack was never owned, so row 8 opens its store.
        assertTrue(shown(home) instanceof KamasutraLoveStoreFragment);
        assertEquals(PurchaseHelper.skuNameIdeas, shown(home).getArguments().getString("skuname"));
    }
}
