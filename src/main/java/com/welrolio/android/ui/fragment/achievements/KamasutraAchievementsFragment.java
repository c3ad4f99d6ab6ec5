/*
 * Shows one category's achievements in a list whose header holds three tabs (all, untried, tried)
 * and an empty-state view. onCreate reads the category and title from the arguments. onCreateView
 * loads that category's list, builds the adapter and the tabs, and onTabChanged narrows the list
 * through applyFilter, which swaps the adapter's items and refreshes the count in the title. The
 * field achievements is shared: applyFilter replaces it and the adapter's search filter searches
 * it, so a search only covers the current tab. Tapping a row flips its tried state and saves it
 * through ResourceManager.
 */
package com.welrolio.android.ui.fragment.achievements;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolio.android.R;
import com.welrolio.android.data.AchievementModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.KamasutraSearchAdapter;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;

public class KamasutraAchievementsFragment extends KamasutraFragment implements
        TabHost.OnTabChangeListener {

    /**
     * Category id passed to ResourceManager; it stays 0 when the fragment gets no arguments.
     */
    private int category = 0;

    private String categoryTitle = "";
    private AchievementsAdapter adapter;
    private TabHost tabHost;
    /**
     * Holds the current tab's list; search results are drawn from it rather than from the
     * adapter's items.
     */
    private ArrayList<AchievementModel> achievements = new ArrayList<>();
    private View emptyView;


    public KamasutraAchievementsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, category 0 and an empty title are used.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("category");
            categoryTitle = args.getString("title");
        }

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.position_list, null);

        ListView list = view.findViewById(android.R.id.list);
        // The fragment handles row clicks itself in onItemClick.
        list.setOnItemClickListener(this);

        View headerSpace = inflater.inflate(
                R.layout.places_list_header, null, false);
        View footerSpace = inflater.inflate(
                R.layout.places_list_footer, null, false);

        // Header and footer are added as non-selectable, and the header takes list position 0,
        // which is why AchievementsAdapter.getItem subtracts one.
        list.addHeaderView(headerSpace, null, false);
        list.addFooterView(footerSpace, null, false);

        // The empty-state view lives inside the header, so it scrolls with the list.
        // AchievementsAdapter.setItems shows or hides it.
        emptyView = headerSpace.findViewById(R.id.empty);

        TextView emptyTextView = emptyView.findViewById(R.id.list_item_position_name);
        emptyTextView.setTypeface(ResourceManager.getGeorgia(getActivity()));


        // Must run before setAdapter and updateTitle, because both need the adapter it creates.
        loadAchievements();

        list.setAdapter(adapter);
        updateTitle();

        tabHost = headerSpace.findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById needs setup before any tab is added.
        tabHost.setup();


        View wrapper = headerSpace.findViewById(R.id.tab_wrapper);

        wrapper.setVisibility(View.VISIBLE);

        // All three tabs point at the same content view, so switching tabs changes only the list
        // data.
        addTabs(view);



        // Registered after the tabs exist, so selecting the first tab during addTab does not play
        // a sound or re-filter the list.
        tabHost.setOnTabChangedListener(this);

        // Scrolls the header up by the pixel amount Utils.getDensityIndependantPixels gives for
        // 50, so its upper part starts above the visible area.
        list.setSelectionFromTop(0, -Utils.getDensityIndependantPixels(
                getKamasutraActivity(), 50));
        return view;
    }

    private void addTabs(View view)
    {
        assert getActivity() != null;

        addTab(view, getActivity().getString(R.string.viewgrid1), "all");
        addTab(view, getActivity().getString(R.string.viewgrid4), "untried");
        addTab(view, getActivity().getString(R.string.viewgrid5), "tried");
    }

    private void addTab(View view, String title, String tag)
    {
        // Every tab returns this one shared view as its content; the tag given here is the id that
        // onTabChanged switches on.
        View tabContent = view.findViewById(R.id.tab);

        TabHost.TabSpec tabHostSpec = tabHost.newTabSpec(tag);
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.apptheme_tab_indicator_holo, tabHost.getTabWidget(),
                false);

        TextView tabTextView = tabIndicator.findViewById(android.R.id.title);
        tabTextView.setText(title);

        tabHostSpec.setIndicator(tabIndicator).setContent(tabTag -> tabContent);

        tabHost.addTab(tabHostSpec);
    }

    // Shows the title together with the current number of items
    private void updateTitle() {
        // With a title of "X" and 12 items, the title reads "X (12)".
        setTitle(categoryTitle + " (" + adapter.getCount() + ")");
    }

    // Loads the achievements of the category and creates the adapter for them
    private void loadAchievements() {
        achievements = ResourceManager.getFilteredAchievementsList(getActivity(), category);
        adapter = new AchievementsAdapter(getActivity(), achievements);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position,
                            long id) {
        super.onItemClick(parent, itemView, position, id);

        // The position counts the header row, and getItem offsets it.
        AchievementModel model = adapter.getItem(position);

        // Flips tried, stores the changed model, then redraws so the row's tried icon follows.
        if(model.isTried())
        {
            model.setTried(false);
        } else {
            model.setTried(true);
        }

        ResourceManager.setChangedAchievements(getActivity(), model);

        adapter.notifyDataSetChanged();
    }




    /**
     * Inner adapter that reads the fragment's emptyView and achievements fields, so it depends on
     * this fragment's state.
     */
    public class AchievementsAdapter extends KamasutraSearchAdapter {


        protected Context context;
        protected ArrayList<AchievementModel> items;

        AchievementsAdapter(Context context, ArrayList<AchievementModel> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Shows the empty-state view when the new list is empty and hides it otherwise. It
         * replaces the list without notifying; callers notify afterwards.
         */
        public void setItems(ArrayList<AchievementModel> items) {
            if(items.isEmpty()==true)
            {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            this.items = items;
        }

        @Override
        public AchievementModel getItem(int position) {
            // Shifted by one for the single header row, so list position 1 gives the first item.
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
           return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types: 2 when there is exactly one item, otherwise 0 for the first row, 1 for
            // the last and 3 for the rest. With five items, position 0 gives 0, position 4 gives 1
            // and positions 1 to 3 give 3.
            if(items.size() == 1)
            {
                return 2;
            }

            if(position == 0)
            {
                return 0;
            }

            if(position == items.size()-1)
            {
                return 1;
            }

            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.achievements_list_item,
                    null);

            AchievementModel entry = items.get(position);

            TextView titleTextView = rowView.findViewById(R.id.list_item_position_name);
            TextView pageTextView = rowView.findViewById(R.id.list_item_position_description);
            ImageView iconImageView = rowView.findViewById(R.id.list_item_position_icon);
            ImageView isTriedImageView = rowView.findViewById(R.id.list_item_position_tried);


            // The tried icon shows only when getTried returns 1; INVISIBLE keeps its space, so the
            // row layout does not shift.
            if (entry.getTried() == 1){
                isTriedImageView.setVisibility(View.VISIBLE);
            } else {
                isTriedImageView.setVisibility(View.INVISIBLE);
            }

            titleTextView.setText(entry.getName());
            iconImageView.setImageResource(entry.getIconResource(context));

            titleTextView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

            pageTextView.setText(entry.getDescription());
            pageTextView.setTypeface(ResourceManager.getGeorgia(getActivity()));


            return rowView;
        }

        /**
         * Case-insensitive substring match on names over the fragment's achievements; an empty
         * word matches every item.
         */
        private ArrayList<AchievementModel> filterItems(CharSequence word) {
            ArrayList<AchievementModel> matches = new ArrayList<>();
            for (AchievementModel achievement : achievements) {
                if (achievement.getName().toLowerCase().contains(word.toString().toLowerCase())) {
                    matches.add(achievement);
                }
            }
            return matches;
        }


        @Override
        public Filter getFilter() {
            // The framework runs performFiltering on a worker thread and publishResults on the UI
            // thread, so only publishResults touches the views.
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // A null result becomes an empty list, which also shows the empty view.
                    if (results.values == null) {
                        setItems(new ArrayList<>());
                    } else {
                        setItems((ArrayList<AchievementModel>) results.values);
                    }

                    // This is the same adapter, reached through the fragment.
                    KamasutraAchievementsFragment.this.getAdapter().notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<AchievementModel> filtered = filterItems(constraint);
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    return results;
                }
            };
        }

    }

    /**
     * -1 means no tried-state filter. Other values narrow the category's list by tried state; the
     * untried tab, for example, passes ResourceManager.UNTRIED.
     */
    private void applyFilter(int filter) {
        if(filter != -1) {
            achievements = ResourceManager.getFilteredAchievementsList(getActivity(), filter,
                    ResourceManager.getFilteredAchievementsList(getActivity(), category));
        } else {
            achievements = ResourceManager.getFilteredAchievementsList(getActivity(), category);
        }
        // Items are set, then observers are notified, then updateTitle runs, so the count in the
        // title matches the new list.
        adapter.setItems(achievements);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    protected KamasutraSearchAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onTabChanged(String tabId) {
        // The sound plays on every tab change, before the filter is applied.
        SoundHandler.playSound(getActivity(), R.raw.tapgeneral);

        switch (tabId)
        {
            case "all":
                applyFilter(-1);
                break;
            case "untried":
                applyFilter(ResourceManager.UNTRIED);
                break;
            case "tried":
                applyFilter(ResourceManager.TRIED);
                break;
            // Unknown tags change nothing.
            default:
                break;
        }
    }
}
