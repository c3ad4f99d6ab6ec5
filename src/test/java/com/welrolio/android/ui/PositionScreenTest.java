/*
 * Checks the position screens opened from home: pager swipes and the tried, favorite and to-do
 * toggles, and the order of the progress event. It also covers locked stances that lead to their
 * pack, notes, playlists, sharing an image through FileProvider, the slideshow timer, and the
 * progress screen. setUp starts home once per test into a field that every helper uses. The menu
 * helpers go through the toolbar, and elapse moves the main looper's clock for timed steps.
 */
package com.welrolio.android.ui;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.welrolio.android.R;
import com.welrolio.android.data.PlaylistHelper;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.ProgressChangedEvent;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.ui.fragment.KamasutraProgressFragment;
import com.welrolio.android.ui.fragment.position.KamasutraAddNoteFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.ui.fragment.position.KamasutraSlideshowFragment;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The position screen (pager, toggles, locked stances, note, playlists, share, slideshow) and progress. */
@RunWith(RobolectricTestRunner.class)
public class PositionScreenTest {

    private KamasutraHomeActivity home;

    @Before
    public void setUp() throws Exception {
        reset();
        // FileProvider keeps the first test's cache dir for the authority; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        home = startHome();
    }

    /** Home → "All positions" → first row: the pager on the first free stance. */
    private void openFirstPosition() {
        // Home row 2, then row 1 of the list that opens; the helpers below assume this pager is
        // shown.
        tapRow(list(home), 2);
        tapRow(list(home), 1);
        assertTrue(shown(home) instanceof KamasutraPositionFragment);
    }

    private MenuItem menuItem(int id) {
        // Idles first so the menu reflects the latest fragment change before an item is read.
        idle();
        return ((Toolbar) home.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    private void select(int id) {
        ((Toolbar) home.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void swipe() {
        ViewPager pager = home.findViewById(R.id.pager);
        // Moves to the next page directly instead of by a drag; idle lets the page-change
        // callbacks finish.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
    }

    /**
     * Checks that the chooser wraps a SEND intent whose stream URI has the given authority and
     * whose last path segment names a non-empty file in the cache directory, then returns the SEND
     * intent for further checks.
     */
    private Intent sharedIntent(String authority) throws Exception {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(authority, uri.getAuthority());
        assertTrue(new File(home.getCacheDir(), uri.getLastPathSegment()).length() > 0);
        return send;
    }

    private static void tap(View view) {
        // A down then an up event at (1, 1) reaches views that react to touch rather than to
        // performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void elapse(int millis) {
        // idleFor advances the paused main looper's clock and runs the tasks that fall due, so
        // posted slideshow steps fire as time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pagerSwipesAndSavesTheTogglesAndHomeProgressFollows() throws Exception {
        openFirstPosition();
        swipe();
        // current_position_id is static and is read after the swipe, so it names the second
        // stance.
        int id = KamasutraPositionFragment.current_position_id;
        assertEquals(ResourceManager.getStanceModelForID(id).getName(), home.getTitle().toString());

        home.findViewById(R.id.position_activity_tried_button).performClick();
        home.findViewById(R.id.position_activity_favorite_button).performClick();
        home.findViewById(R.id.position_activity_todo_button).performClick();
        // Reloading reads the stance back from storage, not from the objects the buttons changed.
        ResourceManager.reloadStances(home);
        StanceModel saved = ResourceManager.getStanceModelForID(home, id);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(saved.getDone(), saved.getFavorite(), saved.getTodo()));

        // Two backs leave the pager and the position list to return home.
        home.onBackPressed();
        home.onBackPressed();
        ListView list = list(home);
        // Lays the list out so its child views exist before their texts are read.
        layout(list);
        assertTrue(texts(list).toString(), texts(list).contains("3%")); // 1 of the 30 free stances
    }

    @Test
    public void progressEventIsPostedAfterTheTriedMarkIsStored() throws Exception {
        openFirstPosition();
        // An array lets the anonymous subscriber write a result; -1 means the event never arrived.
        final int[] progressSeen = {-1};
        Object subscriber = new Object() {
            @Subscribe
            public void onProgressChanged(ProgressChangedEvent event) {
                // Progress is read inside the handler, so 3 appears only if the tried mark was
                // already stored when the event was posted.
                progressSeen[0] = ResourceManager.getProgress(home, ResourceManager.ALL, true);
            }
        };
        BusSingleton.getInstance().register(subscriber);
        home.findViewById(R.id.position_activity_tried_button).performClick();
        // Unregistered because the bus is a singleton and would otherwise keep this subscriber for
        // later tests.
        BusSingleton.getInstance().unregister(subscriber);
        assertEquals(3, progressSeen[0]);
    }

    @Test
    public void lockedOriginalsStanceShowsItsPackAndUnlockBuysThatPack() throws Exception {
        // Stance 2 is in the originals pack, which is not bought.
        home.onNewIntent(new Intent(home, KamasutraHomeActivity.class)
                .putExtra("com/welrolio/android/widget", true).putExtra("positionids", new int[]{2}));
        // The widget extra with the position ids opens the pager directly on stance 2.
        idle();
        View pager = home.findViewById(R.id.pager);
        // Layout creates the pager's page views so their texts can be read.
        layout(pager);
        String pack = home.getString(R.string.lovestore_bigtext_originals);
        assertTrue(texts(pager).toString(), texts(pager).toString().contains(pack));
        View unlock = home.findViewById(R.id.position_unlock_button);
        // isShown is true only when the button and all of its parents are visible.
        assertTrue(unlock.isShown());

        unlock.performClick();
        Fragment store = shown(home);
        assertTrue(store instanceof KamasutraLoveStoreFragment);
        // The store receives the originals SKU, the pack that holds stance 2.
        assertEquals(PurchaseHelper.skuNameOriginals, store.getArguments().getString("skuname"));
    }

    @Test
    public void noteIsStoredAndTheMenuThenOffersToEditIt() throws Exception {
        openFirstPosition();
        int id = KamasutraPositionFragment.current_position_id;
        // Before any note exists, the menu item offers to add one.
        assertEquals(home.getString(R.string.note_add), menuItem(R.id.note).getTitle().toString());
        select(R.id.note);
        assertTrue(shown(home) instanceof KamasutraAddNoteFragment);

        ((EditText) home.findViewById(R.id.note_text)).setText("Bring pillows");
        home.findViewById(R.id.note_save).performClick();
        // Saving shows a confirmation dialog, and its OK returns to the position.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shown(home) instanceof KamasutraPositionFragment);
        assertEquals(home.getString(R.string.note_edit), menuItem(R.id.note).getTitle().toString());
        ResourceManager.reloadStances(home);
        assertEquals("Bring pillows", ResourceManager.getStanceModelForID(home, id).getNote());
    }

    @Test
    public void positionGoesIntoANewPlaylistThenAnotherIntoIt() throws Exception {
        openFirstPosition();
        int first = KamasutraPositionFragment.current_position_id;
        select(R.id.playlist);
        // The playlist dialog's negative button leads to a name prompt for a new playlist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Weekend");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Position ids are stored as strings, so the first id is compared as text.
        assertEquals(Arrays.asList(first + ""), PlaylistHelper.getPlaylist(home, "Weekend").getPositionIds());
        // Dismissed so the leftover dialog is not taken as the latest one after the next menu
        // action.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        swipe();
        select(R.id.playlist);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the only playlist, "Weekend"; confirming appends the second position after the
        // first.
        shadowOf(choose).clickOnItem(0);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(first + "", KamasutraPositionFragment.current_position_id + ""),
                PlaylistHelper.getPlaylist(home, "Weekend").getPositionIds());
    }

    @Test
    public void shareSendsThePositionImageThroughTheFileProvider() throws Exception {
        openFirstPosition();
        select(R.id.share);
        Intent send = sharedIntent(home.getString(R.string.file_provider_authority));
        // The share must send the image with this MIME type.
        assertEquals("image/jpg", send.getType());
    }

    @Test
    public void slideshowPlaysPausesAndAdvancesAtTheSliderInterval() throws Exception {
        openFirstPosition();
        select(R.id.slideshow);
        assertTrue(shown(home) instanceof KamasutraSlideshowFragment);
        ViewPager pager = home.findViewById(R.id.pager);
        View play = home.findViewById(R.id.position_activity_landscape_play_animation);
        // Page checks below are relative to this starting page.
        int page = pager.getCurrentItem();

        tap(play);
        // The first play advances exactly one page within 3 seconds.
        elapse(3000);
        assertEquals(page + 1, pager.getCurrentItem());
        // Moving the slider stops play; play then advances at the new interval.
        ((SeekBar) home.findViewById(R.id.seekbar_timer)).setProgress(12);
        // Slider value 12 is shown as "10 Sec".
        assertEquals("10 Sec", ((TextView) home.findViewById(R.id.animation_interval_text)).getText().toString());
        // While stopped, the page stays put through 10 seconds.
        elapse(10000);
        assertEquals(page + 1, pager.getCurrentItem());
        tap(play);
        // Restarted at the 10 second interval: no move after 9 seconds, one page at 10.
        elapse(9000);
        assertEquals(page + 1, pager.getCurrentItem());
        elapse(1000);
        assertEquals(page + 2, pager.getCurrentItem());
        // A third tap pauses again, and 20 seconds pass with no change.
        tap(play);
        elapse(20000);
        assertEquals(page + 2, pager.getCurrentItem());
    }

    @Test
    public void progressScreenFillsTheTriedCategoryBarAndShares() throws Exception {
        // Marks the first stance of filter 9 done and saves it, so that category alone has one
        // tried stance.
        ArrayList<StanceModel> category = ResourceManager.getFilteredList(home, 9);
        category.get(0).setDone(1);
        ResourceManager.setChangedPosition(home, category.get(0));
        ListView list = list(home);
        layout(list);
        // Row 0 of home is the progress header, built by the layout above so it can be clicked.
        list.getChildAt(0).performClick(); // the progress header
        assertTrue(shown(home) instanceof KamasutraProgressFragment);

        // The category screen names category 9 as its list title does.
        String name = Utils.getNameForCategoryByStanceFilter(home, 8);
        // The first child of the fragment's root is the column of label and bar pairs.
        ViewGroup column = (ViewGroup) ((ViewGroup) shown(home).getView()).getChildAt(0);
        int filled = 0;
        int total = 0;
        // A ProgressBar directly after a TextView is a category bar named by that label; total
        // sums every such bar.
        for (int i = 1; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof ProgressBar && column.getChildAt(i - 1) instanceof TextView) {
                int value = ((ProgressBar) column.getChildAt(i)).getProgress();
                total += value;
                if (name.equals(((TextView) column.getChildAt(i - 1)).getText().toString())) {
                    filled = value;
                }
            }
        }
        // The expected value is whole percent times 100 with integer division; for example, 20
        // stances give 100 / 20 * 100 = 500.
        assertEquals(100 / category.size() * 100, filled);
        // filled equal to total shows that no other category bar has progress.
        assertEquals(filled, total);

        select(R.id.share);
        Intent send = sharedIntent(home.getString(R.string.file_provider_authority));
        // The shared text includes the overall percentage, 3% with one stance tried.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("3%"));
    }
}
