/*
 * Robolectric tests that drive the playlists screen through the home activity. They create, rename
 * and delete playlists through dialogs and edit a playlist's positions, then check both the rows
 * shown and what PlaylistHelper stores. The private helpers open the screen, fill in the latest
 * name dialog, open a row's options dialog and read row names. Tests that seed playlists do so
 * before openPlaylists so that the list shows them.
 */
package com.welrolio.android.ui.fragment.playlists;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.welrolio.android.R;
import com.welrolio.android.data.PlaylistEntry;
import com.welrolio.android.data.PlaylistHelper;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.fragment.position.KamasutraSlideshowFragment;
import com.welrolio.android.utils.CheckablePositionItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playlists, from the home menu's Playlists row. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Set by openPlaylists; the tests read it only after calling that.
     */
    private KamasutraHomeActivity home;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private ListView openPlaylists() throws Exception {
        home = startHome();
        // Row 5 of the home list is the one that leads to the playlists fragment, which the next
        // line checks.
        tapRow(list(home), 5);
        assertTrue(shown(home) instanceof KamasutraPlaylistsFragment);
        // Read again after the tap; the tests use the result as the playlists list.
        return list(home);
    }

    /** Types the name into the latest name dialog and presses OK. */
    private void enterName(String name) {
        // Takes whichever dialog opened last, so call this right after the action that opens the
        // name dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the OK handler, such as a toast or a fragment change, run before the
        // caller asserts.
        idle();
    }

    /** Opens the options dialog of row `position` of the playlists list through its icon. */
    private AlertDialog options(ListView list, int position) {
        // Rows exist as children only after layout. The child index is the adapter position less
        // the first visible one, so position 2 with the first visible at 0 is child 2.
        layout(list);
        // In these tests position 1 is the playlist added first and position 2 the second.
        list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(R.id.list_item_position_tried).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> names(ListView list) {
        // Only laid-out children are read, so this gives the visible rows and skips any whose
        // inner view is not a position item.
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The drag list wraps each row in a view of its own.
            View row = list.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) list.getChildAt(i)).getChildAt(0) : null;
            if (row instanceof CheckablePositionItemView) {
                names.add(((CheckablePositionItemView) row).getNameText().getText().toString());
            }
        }
        return names;
    }

    @Test
    public void createAddReorderRemoveAndReopenKeepsOrder() throws Exception {
        openPlaylists();
        home.findViewById(R.id.create_playlist_button).performClick();
        idle();
        // OK on an unused name opens the new playlist's own fragment.
        enterName("Evening");
        assertTrue(shown(home) instanceof KamasutraPlaylistFragment);

        ListView edit = home.findViewById(R.id.edit_list);
        // Each tap picks one position; three taps give the three rows checked below.
        tapRow(edit, 1);
        tapRow(edit, 2);
        tapRow(edit, 3);
        layout(edit);
        // Closing the action mode shows the drag list of the chosen positions.
        home.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        idle();
        DragSortListView drag = home.findViewById(android.R.id.list);
        List<String> added = names(drag);
        assertEquals(3, added.size());
        // Checks that the three picks reached the stored playlist and not only the rows.
        assertEquals(3, PlaylistHelper.getPlaylist(home, "Evening").getPositionIds().size());

        // With rows [a, b, c], moving 0 to 2 gives [b, c, a]. Removing index 1 then gives [b, a],
        // the order checked after reopening.
        drag.moveItem(0, 2);
        idle();
        drag.removeItem(1); // as a swipe does
        idle();

        // Back returns to the playlists list, whose row must now show the name and a count of 2.
        home.onBackPressed();
        ListView lists = list(home);
        layout(lists);
        assertTrue(texts(lists).containsAll(Arrays.asList("Evening",
                "2 " + home.getString(R.string.lovestore_positions))));
        tapRow(lists, 1);
        assertTrue(shown(home) instanceof KamasutraPlaylistFragment);
        // Reopening reads the playlist back, so the move and the removal must have been saved.
        assertEquals(Arrays.asList(added.get(1), added.get(0)),
                names(list(home)));
    }

    /** Creating or renaming to a name already taken shows the toast and changes nothing. */
    @Test
    public void duplicateNameIsRefusedWithToast() throws Exception {
        // Seeded before the screen opens so the list loads both.
        PlaylistHelper.addPlaylist(RuntimeEnvironment.getApplication(), new PlaylistEntry("Evening"));
        PlaylistHelper.addPlaylist(RuntimeEnvironment.getApplication(), new PlaylistEntry("Morning"));
        ListView lists = openPlaylists();

        shadowOf(home).clickMenuItem(R.id.add);
        idle();
        enterName("Evening");
        assertEquals(home.getString(R.string.playlist_already_exists, "Evening"), ShadowToast.getTextOfLatestToast());
        // A refused name keeps the playlists screen instead of opening a playlist.
        assertTrue(shown(home) instanceof KamasutraPlaylistsFragment);

        // Row 2 is Morning; item 0 of its options is rename, which asks for a new name.
        shadowOf(options(lists, 2)).clickOnItem(0);
        idle();
        // Clears the earlier toast so the next assert can pass only on the rename's own toast.
        ShadowToast.reset();
        enterName("Evening");
        assertEquals(home.getString(R.string.playlist_already_exists, "Evening"), ShadowToast.getTextOfLatestToast());
        // Still two playlists in the same order, and Morning keeps its name.
        assertEquals("[Evening, Morning]", PlaylistHelper.getPlaylists(home).toString());
    }

    /** An empty playlist's options offer no slideshow; a deleted one stays gone when the list reloads. */
    @Test
    public void optionsLeaveOutSlideshowWhenEmptyAndDeleteIsKept() throws Exception {
        PlaylistEntry full = new PlaylistEntry("Full");
        // One position makes Full non-empty, so its options lead with a slideshow item.
        full.addPosition("1");
        PlaylistHelper.addPlaylist(RuntimeEnvironment.getApplication(), full);
        PlaylistHelper.addPlaylist(RuntimeEnvironment.getApplication(), new PlaylistEntry("Empty"));
        ListView lists = openPlaylists();

        AlertDialog dialog = options(lists, 2);
        assertEquals(Arrays.asList(home.getString(R.string.playlist_rename), home.getString(R.string.playlist_delete)),
                Arrays.asList(shadowOf(dialog).getItems()));
        // Delete asks for confirmation, and its OK button removes the playlist.
        shadowOf(dialog).clickOnItem(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Full]", PlaylistHelper.getPlaylists(home).toString());
        // The list shown before the delete is checked too, so the row must leave the screen as
        // well as the store.
        assertFalse(texts(lists).contains("Empty"));

        dialog = options(lists, 1);
        assertEquals(home.getString(R.string.slideshow), shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(0);
        assertTrue(shown(home) instanceof KamasutraSlideshowFragment);
        home.onBackPressed();
        // Fetched again after back, so this checks that a reload does not bring Empty back.
        lists = list(home);
        assertTrue(texts(lists).contains("Full"));
        assertFalse(texts(lists).contains("Empty"));
    }
}
