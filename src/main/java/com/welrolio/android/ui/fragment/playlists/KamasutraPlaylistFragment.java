/*
 * Shows one stored playlist of stances and lets the user reorder, remove, shuffle, sort and
 * re-pick its entries, saving each change through PlaylistHelper. Two lists share one adapter
 * field: the drag-sort list shows the playlist in its stored order, and the edit list shows every
 * stance with the playlist's ones checked while an action mode is open. Starting the action mode
 * builds the edit list, and ending it writes the checked stances back as the new playlist and
 * rebuilds the drag list. positionIds is refreshed from storage after every save, so the position
 * and slideshow screens open with the current order.
 */
package com.welrolio.android.ui.fragment.playlists;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolio.android.R;
import com.welrolio.android.data.PlaylistEntry;
import com.welrolio.android.data.PlaylistHelper;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.data.StanceNameComparator;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.ui.fragment.position.KamasutraSlideshowFragment;
import com.mobeta.android.dslv.DragSortListView;
import com.welrolio.android.utils.CheckablePositionItemView;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class KamasutraPlaylistFragment extends KamasutraFragment {

    private PlaylistAdapter adapter;
    private DragSortListView dragList;
    private ListView editList;

    /**
     * Playlist being shown; replaced with a freshly loaded copy by reloadPlaylist after each save.
     */
    private PlaylistEntry playlist;

    /**
     * Stance ids in playlist order, passed to the position and slideshow screens and used to build
     * both lists.
     */
    private int[] positionIds;

    private View createButton;

    private ActionMode actionMode;

    /**
     * Display height in pixels; rows use truncated descriptions when it is 480 or less.
     */
    private int screenHeight;
    private boolean editMode;

    /**
     * Set from the "update_content" argument; when true, onCreateView opens the first stance of
     * the reloaded playlist straight away.
     */
    private boolean updateContent = false;

    /**
     * Moves the dragged stance by removing it and re-inserting it at the target index. For
     * example, with [A, B, C] and from 0 to 2, removing A gives [B, C] and inserting at 2 gives
     * [B, C, A]. The new order is then saved.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            StanceModel item = adapter.getStance(from);
            adapter.removeItem(item);
            adapter.insertItem(item, to);

            updatePlaylistFromAdapter();
        }
    };

    /**
     * Removes the stance at the given adapter index and saves the shortened playlist.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.removeItem(adapter.getStance(which));

            updatePlaylistFromAdapter();
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // An empty playlist gets the "add positions" title, any other playlist the edit title.
            if (positionIds.length == 0) {
                mode.setTitle(R.string.playlist_add_positions);
            } else {
                mode.setTitle(R.string.playlist_edit_title);
            }
            // Putting the drag list into multiple-choice mode is what makes
            // PlaylistAdapter.getView render rows as selectable with no drag handle, even though
            // the rows are shown in the edit list.
            dragList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            fillList(true);
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but may be called multiple times if the mode
        // is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // At this point the adapter still holds the full stance list built by fillList(true),
            // so its indexes line up with the edit list's checked positions.
            SparseBooleanArray positions = editList.getCheckedItemPositions();

            ArrayList<String> ids = new ArrayList<>();
            // listPosition runs one ahead of i because list position 0 is the header view. Adapter
            // item i sits at list position i + 1; for example, the third stance (i = 2) is checked
            // at position 3.
            int listPosition = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                listPosition++;
                if (positions.get(listPosition)) {
                    ids.add("" + adapter.getStance(i).getId());
                }
            }
            // Checked stances are saved in their current edit-list order, which puts the
            // previously chosen ones first in their old order, followed by new picks in name
            // order.
            playlist.setIds(ids);
            PlaylistHelper.savePlaylist(getActivity(), playlist);
            // Rebuilds the drag list from the saved playlist, replacing the edit adapter.
            fillList();

            // Restores the item-click listener that startEditMode cleared.
            dragList.setOnItemClickListener(KamasutraPlaylistFragment.this);

            actionMode = null;
            dragList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            playlist = (PlaylistEntry) args.getSerializable("playlist");
            editMode = args.getBoolean("edit", false);
            setTitle(playlist.getName());

            updateContent = args.getBoolean("update_content", false);
            // The flag is cleared in the arguments so a later recreation of this fragment does not
            // open the first stance again.
            args.putBoolean("update_content", false);
        } else {
            // Without arguments playlist stays null, and only the title is set.
            setTitle(R.string.playlists);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedState) {
        View rootView = localLayoutInflater.inflate(
                R.layout.playlist_list, null);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        screenHeight = metrics.heightPixels;

        dragList = rootView.findViewById(android.R.id.list);
        dragList.setDropListener(dropListener);
        dragList.setRemoveListener(removeListener);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View header = inflater.inflate(R.layout.position_list_header, null, false);

        View footer = inflater.inflate(R.layout.position_list_footer, null, false);

        View empty = rootView.findViewById(R.id.empty);
        ((TextView) empty.findViewById(R.id.empty_text)).setText(R.string.playlist_add_positions);

        ((TextView) empty.findViewById(R.id.empty_text)).setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

        // Non-selectable header and footer views shift adapter item i to list position i + 1 in
        // both lists.
        dragList.addHeaderView(header, null, false);
        dragList.addFooterView(footer, null, false);

        dragList.setEmptyView(empty);

        editList = rootView.findViewById(R.id.edit_list);
        editList.addHeaderView(header, null, false);

        editList.addFooterView(footer, null, false);

        editList.setVisibility(View.GONE);

        editList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        createButton = empty.findViewById(R.id.create_playlist_button);

        // The create button in the empty view goes through onClick, which opens edit mode.
        createButton.setOnClickListener(this);

        if (updateContent) {
            reloadPlaylist();
            // Opens the first stance of the reloaded playlist.
            showPositionFragment(0);
            updateContent = false;
        }

        dragList.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Opens the position screen at the given index within this playlist's ids.
     */
    private void showPositionFragment(int position) {
        KamasutraPositionFragment fragment = new KamasutraPositionFragment();
        Bundle args = new Bundle();
        args.putInt("stance_list_index", position);
        args.putInt("stance_filter", ResourceManager.ALL);
        args.putIntArray("positionids", positionIds);
        args.putBoolean("frommore", true);

        showContentFragment(fragment, args, false, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The "edit" argument opens the action mode once on the first resume; clearing the flag
        // makes later resumes just refresh the list.
        if (editMode) {
            reloadPlaylist();
            startEditMode();
            editMode = false;
        } else {
            fillList();
            adapter.notifyDataSetInvalidated();
        }

        setTitle(playlist.getName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        startEditMode();
    }

    // Reloads the stored playlist and its position ids
    private void reloadPlaylist() {
        // Looks the playlist up again by name, so the stored copy replaces the in-memory one.
        playlist = PlaylistHelper.getPlaylist(getActivity(), playlist.getName());
        this.positionIds = playlist.getIdsArray();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Edit, slideshow, shuffle and sort are hidden only once an adapter exists and is empty;
        // before any list is built they stay visible.
        if (adapter != null && adapter.getItems().isEmpty()) {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_slideshow).setVisible(false);
            menu.findItem(R.id.menu_shuffle).setVisible(false);
            menu.findItem(R.id.menu_sortbyname).setVisible(false);
        } else {
            menu.findItem(R.id.menu_edit).setVisible(true);
            menu.findItem(R.id.menu_slideshow).setVisible(true);
            menu.findItem(R.id.menu_shuffle).setVisible(true);
            menu.findItem(R.id.menu_sortbyname).setVisible(true);
        }

        // The slideshow is hidden on tablets whatever the list contents.
        if (Utils.isTablet(getActivity())) {
            menu.findItem(R.id.menu_slideshow).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_edit:
                // start actionmode
                startEditMode();
                break;
            case R.id.menu_slideshow:
                Bundle args = new Bundle();
                args.putInt("stance_list_index", 0);
                args.putInt("stance_filter", ResourceManager.ALL);
                args.putIntArray("positionids", positionIds);
                args.putBoolean("frommore", true);
                // The slideshow is requested in landscape, so the activity orientation is set
                // before it is shown.
                getActivity()
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                showContentFragment(new KamasutraSlideshowFragment(), args);
                break;
            case R.id.menu_shuffle:
                // Shuffles the id list the playlist returns, saves it, then reloads and rebuilds
                // so positionIds and the rows follow the new order.
                Collections.shuffle(playlist.getPositionIds());
                PlaylistHelper.savePlaylist(getActivity(), playlist);
                reloadPlaylist();
                fillList();
                break;
            case R.id.menu_sortbyname:
                // getItems returns the adapter's own list, so this sorts the rows in place before
                // the order is saved.
                Collections.sort(adapter.getItems(), new StanceNameComparator());
                updatePlaylistFromAdapter();
                adapter.notifyDataSetInvalidated();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the click listener keeps taps from opening a stance while rows are being checked;
     * onDestroyActionMode sets it back.
     */
    private void startEditMode() {
        dragList.setOnItemClickListener(null);
        actionMode = getKamasutraActivity().startActionMode(actionModeCallback);
    }

    /**
     * With edit true, builds the full stance list for picking; otherwise builds the playlist's own
     * stances for the drag list and refreshes the options menu.
     */
    protected void fillList(boolean edit) {
        if (edit) {
            ArrayList<StanceModel> checked = ResourceManager.getFilteredList(getActivity(), positionIds);
            ArrayList<StanceModel> items = new ArrayList<StanceModel>(ResourceManager.getStanceList(getActivity()));
            Collections.sort(items, new StanceNameComparator());
            // Reversing the chosen stances and inserting each at index 0 keeps their playlist
            // order at the top. For example, chosen [A, B, C] is reversed to [C, B, A], and
            // inserting C, then B, then A at the front gives [A, B, C, then the rest by name].
            Collections.reverse(checked);
            for (StanceModel stance : checked) {
                // Takes the chosen stance out of the name-sorted list before it is put back at the
                // front.
                items.remove(stance);
                items.add(0, stance);
            }

            adapter = new PlaylistAdapter(getActivity(), items);
            editList.setAdapter(adapter);

            dragList.setVisibility(View.GONE);
            editList.setVisibility(View.VISIBLE);

            // List positions start at 1 because position 0 is the header, so positions 1 to
            // checked.size() are exactly the chosen stances at the top.
            for (int i = 1; i <= checked.size(); i++) {
                editList.setItemChecked(i, true);
            }

        } else {
            // Reloads first so the rows match what is stored, not the in-memory playlist.
            reloadPlaylist();
            adapter = new PlaylistAdapter(getActivity(), ResourceManager.getFilteredList(getActivity(), positionIds));
            dragList.setAdapter(adapter);

            if (adapter.isEmpty()) {
                dragList.setVisibility(View.GONE);
            } else {
                dragList.setVisibility(View.VISIBLE);
            }

            editList.setVisibility(View.GONE);


            getActivity().invalidateOptionsMenu();
        }
    }

    protected void fillList() {
        fillList(false);
    }


    /**
     * Saves the adapter's current row order as the playlist ids, then reloads so positionIds
     * matches the stored order.
     */
    protected void updatePlaylistFromAdapter() {
        ArrayList<String> ids = new ArrayList<>();
        for (StanceModel stance : adapter.getItems()) {
            ids.add("" + stance.getId());
        }
        playlist.setIds(ids);
        PlaylistHelper.savePlaylist(getActivity(), playlist);
        reloadPlaylist();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Opens a stance only when no action mode is active.
        if (dragList.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            Bundle args = new Bundle();
            // The id comes from getItemId, which returns the adapter index without the header
            // offset, so it is the stance's index in positionIds.
            args.putInt("stance_list_index", (int) id);
            args.putInt("stance_filter", ResourceManager.ALL);
            args.putIntArray("positionids", positionIds);
            args.putBoolean("frommore", true);

            showContentFragment(new KamasutraPositionFragment(), args);
        }
    }

    /**
     * Backs whichever list is currently shown; its row list is the list passed in, so getItems and
     * the insert and remove calls change that list directly.
     */
    class PlaylistAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<StanceModel> items;

        private int triedImageResId = R.drawable.scrollcheck;

        public PlaylistAdapter(Context context, ArrayList<StanceModel> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void insertItem(StanceModel item, int index) {
            items.add(index, item);
            notifyDataSetChanged();
        }

        /**
         * Removes by object, not by index, so the drop listener looks the stance up first.
         */
        public void removeItem(StanceModel item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getStance(position);
        }

        public StanceModel getStance(int index) {
            return items.get(index);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are adapter indexes, which onItemClick uses as the stance index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows get a ViewHolder stored as the tag; recycled rows reuse it.
            if (convertView == null) {
                convertView = new CheckablePositionItemView(getActivity());
                holder = new ViewHolder();
                holder.itemView = (CheckablePositionItemView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Choice mode is read from the drag list even when rows are shown in the edit list,
            // because onCreateActionMode sets the multiple-choice mode on the drag list.
            if (dragList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                holder.itemView.setSelectable(true);
                holder.itemView.hideDrag();
            } else {
                holder.itemView.setSelectable(false);
                // A one-item playlist cannot be reordered, so its drag handle is hidden.
                if (items.size() == 1) {
                    holder.itemView.hideDrag();
                } else {
                    holder.itemView.showDrag();
                }
            }

            StanceModel item = items.get(position);

            holder.itemView.getDescriptionText().setTypeface(ResourceManager.getGeorgia(getActivity()));
            holder.itemView.getNameText().setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

            if (screenHeight <= 480) {
                holder.itemView.setDescription(item.getTruncDescription());
            } else {
                holder.itemView.setDescription(item.getDescription());
            }
            holder.itemView.setName(item.getName());
            holder.itemView.setIcon(item.getSmallImageResourceID());

            // A done value of exactly 1 shows the check image; any other value clears it, because
            // a recycled row may still show the image from an earlier stance.
            if (item.getDone() == 1) {
                holder.itemView.setTriedImageResource(triedImageResId);
            } else {
                holder.itemView.setTriedImageBitmap(null);
            }

            return convertView;
        }

        protected ArrayList<StanceModel> getItems() {
            return items;
        }

        protected class ViewHolder {
            public CheckablePositionItemView itemView;
        }
    }

}
