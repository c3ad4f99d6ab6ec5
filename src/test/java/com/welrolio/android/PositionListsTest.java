/*
 * Robolectric tests that start the home activity, open each position screen from a row of the home
 * menu, and check its rows, tabs, titles and where taps lead. Stance flags are changed through
 * ResourceManager, as the position screen saves them, and then reloaded. Packs are marked owned
 * through TestStore before the activity starts. Each test begins with reset, so static lists and
 * the current position id start at their first values.
 */
package com.welrolio.android;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.TestStore;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.KamasutraByMoodFragment;
import com.welrolio.android.ui.fragment.KamasutraByMovieFragment;
import com.welrolio.android.ui.fragment.KamasutraHomeFragment;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.position.KamasutraCategoryFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The position lists and filters, each reached from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class PositionListsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private KamasutraHomeActivity home;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Taps a row of the home menu (back on home first) and returns the screen it opens. */
    private Fragment openRow(int row) {
        // Popping the whole back stack brings back the home fragment, so the same row numbers hold
        // whatever screen an earlier call left open.
        home.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // shown(home) is the home fragment here, so the row index counts the home menu's headers,
        // as tapRow does.
        tapRow(list(shown(home)), row);
        return shown(home);
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(android.R.id.list);
    }

    /** The first text of each data row of the screen's list (headers and footers left out). */
    private static List<String> rows(Fragment f, int text) {
        ListView lv = list(f);
        layout(lv);
        List<String> names = new ArrayList<>();
        // getCount includes header and footer views, so the loop covers only the data rows. For
        // example, with 1 header, 5 stances and no footer, i runs from 1 to 5.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            // text selects the nth text in the row's view tree. rows(f) takes the first, and the
            // movie list passes 1 to take the year.
            names.add(texts(lv.getAdapter().getView(i, null, lv)).get(text));
        }
        return names;
    }

    private static List<String> rows(Fragment f) {
        return rows(f, 0);
    }

    /** Marks a stance as the position screen does, then reloads stances from the DB. */
    private void mark(int id, int done, int favorite, int todo) {
        StanceModel stance = ResourceManager.getStanceModelForID(app, id);
        stance.setDone(done);
        stance.setFavorite(favorite);
        stance.setTodo(todo);
        ResourceManager.setChangedPosition(app, stance);
        // The reload makes the lists built afterwards read the saved flags, rather than the model
        // object changed above.
        ResourceManager.reloadStances(app);
    }

    private void unlock() {
        // Presses the positive button of the latest dialog, which in these tests is the prompt a
        // locked item shows. The store screen opens after it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String storeSku() {
        Fragment store = shown(home);
        assertTrue(store instanceof KamasutraLoveStoreFragment);
        // The store fragment receives the pack it sells as its "skuname" argument.
        return store.getArguments().getString("skuname");
    }

    @Test
    public void allPositionsListsTheFreeStancesWithTriedTabs() throws Exception {
        home = startHome();
        // Stance 44 marked tried means the Untried tab must hold every free stance but that one,
        // and the Tried tab only it.
        mark(44, 1, 0, 0);
        Fragment f = openRow(2);
        HashSet<String> free = new HashSet<>();
        for (int id : KamasutraApplication.free_stance_ids) {
            free.add("Position " + id);
        }
        assertEquals(free, new HashSet<>(rows(f)));
        TabHost tabs = f.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(KamasutraPositionListFragment.UNTRIED);
        assertEquals(free.size() - 1, rows(f).size());
        tabs.setCurrentTabByTag(KamasutraPositionListFragment.TRIED);
        assertEquals(List.of("Position 44"), rows(f));
        // tapRow counts headers, so position 1 is the one Tried row, Position 44, and it opens on
        // that stance.
        tapRow(list(f), 1);
        assertTrue(shown(home) instanceof KamasutraPositionFragment);
        assertEquals("Position 44", home.getTitle().toString());
    }

    @Test
    public void favouritesAndToDoListTheirStancesOrToastWhenEmpty() throws Exception {
        home = startHome();
        // With no starred stance, the row leaves the home screen shown and shows a toast instead
        // of opening a list.
        assertTrue(openRow(3) instanceof KamasutraHomeFragment);
        assertEquals(app.getString(R.string.no_positions_starred), ShadowToast.getTextOfLatestToast());
        assertTrue(openRow(4) instanceof KamasutraHomeFragment);
        assertEquals(app.getString(R.string.no_positions_untried), ShadowToast.getTextOfLatestToast());
        mark(12, 0, 1, 0);
        mark(13, 0, 0, 1);
        assertEquals(List.of("Position 12"), rows(openRow(3)));
        assertEquals(List.of("Position 13"), rows(openRow(4)));
    }

    @Test
    public void categoriesShowTriedPercentAndOpenThatCategory() throws Exception {
        home = startHome();
        mark(36, 1, 0, 0); // catid 4, shown second ("Closeness")
        Fragment f = openRow(8);
        assertTrue(f instanceof KamasutraCategoryFragment);
        // The category holds three stances (36, 39 and 43, as checked below), so one tried stance
        // gives 1 of 3, shown as 33%.
        List<String> second = texts(list(f).getAdapter().getView(2, null, list(f)));
        assertTrue(second.toString(), second.contains("33%"));
        tapRow(list(f), 2);
        Fragment cat = shown(home);
        assertEquals(app.getString(R.string.category2), home.getTitle().toString());
        assertEquals(List.of("Position 36", "Position 39", "Position 43"), rows(cat));
    }

    @Test
    public void byMoodListsMatchesOrOffersTheStore() throws Exception {
        home = startHome();
        Fragment f = openRow(9);
        assertTrue(f instanceof KamasutraByMoodFragment);
        f.getView().findViewById(R.id.by_mood_button).performClick(); // sliders at 49: level 2 each
        idle();
        assertEquals(List.of("Position 49"), rows(shown(home)));

        // Back returns to the mood screen, where every slider is set to progress 100, which the
        // comment below reads as level 3.
        back(home);
        f = shown(home);
        for (int id : new int[] {R.id.seekbar_1, R.id.seekbar_2, R.id.seekbar_3}) {
            ((SeekBar) f.getView().findViewById(id)).setProgress(100);
        }
        f.getView().findViewById(R.id.by_mood_button).performClick(); // no free stance is 3/3/3
        unlock();
        // With no free match, the prompt leads to the store for the originals pack.
        assertEquals(PurchaseHelper.skuNameOriginals, storeSku());
    }

    @Test
    public void byMovieSortsByYearOffersLockedOnesAndPlaysOwnedOnesUnlocked() throws Exception {
        // Empty files p107.png to p140.png under files/positions/pro stand in the place of a
        // finished pro download, and the pack is owned before start, so the app finds both from
        // its first screen.
        File pro = new File(app.getFilesDir(), "positions/pro");
        pro.mkdirs();
        for (int id = 107; id <= 140; id++) {
            new File(pro, "p" + id + ".png").createNewFile();
        }
        TestStore.own(PurchaseHelper.skuNamePro); // owned, and its download done
        home = startHome();

        Fragment f = openRow(10);
        assertTrue(f instanceof KamasutraByMovieFragment);
        List<String> years = rows(f, 1);
        List<String> sorted = new ArrayList<>(years);
        Collections.sort(sorted);
        // 42 movie rows are expected, and their year texts, compared as strings, must already be
        // in ascending order.
        assertEquals(42, years.size());
        assertEquals(sorted, years);

        tapRow(list(f), 2); // 1952: an ancient pack movie
        unlock();
        assertEquals(PurchaseHelper.skuNameAncient, storeSku());

        back(home);
        tapRow(list(shown(home)), 1); // 1951: a pro pack movie
        Fragment movie = shown(home);
        // The movie lists its stances numbered in play order and mixes packs: 109 and 107 from
        // pro, and 2 from originals.
        assertEquals(List.of("1. Position 109", "2. Position 2", "3. Position 107"), rows(movie));
        tapRow(list(movie), 2); // an originals stance, played with the movie
        Fragment position = shown(home);
        assertEquals("Position 2", home.getTitle().toString());
        ViewSwitcher buttons = position.getView().findViewById(R.id.buttonSwitcher);
        assertEquals(0, buttons.getDisplayedChild()); // tried/favourite/to-do, not the unlock button
    }

    @Test
    public void todayShowsYesterdaysAndTodaysStance() throws Exception {
        home = startHome();
        Fragment f = openRow(11);
        assertTrue(f instanceof KamasutraPositionFragment);
        assertEquals(app.getString(R.string.today_todays), home.getTitle().toString());
        // getTodaysPositions gives two ids. The screen opens on index 1, and its pager holds both.
        assertEquals(ResourceManager.getTodaysPositions(app)[1], KamasutraPositionFragment.current_position_id);
        assertEquals(2, ((ViewPager) f.getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void randomRowAndAShakeOpenAFreeStance() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the activity starts, so it exists when the app looks
        // it up.
        shadowOf(sensors).addSensor(accelerometer);
        home = startHome();
        List<Integer> free = new ArrayList<>();
        for (int id : KamasutraApplication.free_stance_ids) {
            free.add(id);
        }

        assertTrue(openRow(6) instanceof KamasutraPositionFragment);
        assertTrue(free.contains(KamasutraPositionFragment.current_position_id));

        back(home);
        assertTrue(shown(home) instanceof KamasutraHomeFragment);
        // Setting the id to -1 means the checks below pass only if the shake opened a stance.
        KamasutraPositionFragment.current_position_id = -1;
        // Two readings about 60 ms apart, the second a jump from 0 to 30 along x, make the shake
        // check see a fast movement.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
        Thread.sleep(60); // the shake check reads the wall clock; SENSOR_DELAY_UI reports about every 60 ms
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 0}).build());
        assertTrue(shown(home) instanceof KamasutraPositionFragment);
        assertTrue(free.contains(KamasutraPositionFragment.current_position_id));
    }
}
