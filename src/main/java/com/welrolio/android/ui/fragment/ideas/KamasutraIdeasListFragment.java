/*
 * Lists ideas from a static list that onCreate loads from its arguments, either the ideas with the
 * passed ids or those of a filter category, in a ListView whose header holds three tabs and an
 * empty-state view. IdeaListAdapter displays a subset of that list: onTabChanged hands it all,
 * untried or tried ideas, and its Filter narrows the list by a name search, both setting the
 * filtering flag. A click passes the adapter index to IdeaDetailFragment together with either the
 * category filter or, when a subset is shown or the list is random, the ids of the shown rows, so
 * the index names the same idea there. onPause stores the visible range that scrollToItem uses for
 * its non-smooth scroll, and a shake on phones highlights and scrolls to a random row.
 */
package com.welrolio.android.ui.fragment.ideas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.IdeaModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.KamasutraSearchAdapter;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class KamasutraIdeasListFragment extends KamasutraFragment implements TabHost.OnTabChangeListener {

    private IdeaListAdapter adapter;
    /**
     * Static, so the list is shared by every instance and read through getIdeaList. onCreate
     * replaces it only when arguments are present; otherwise the previous list stays.
     */
    private static ArrayList<IdeaModel> ideaList = new ArrayList<IdeaModel>();
    private TabHost tabHost;
    private ListView listView;
    /**
     * Category used by clicks and by the RANDOM highlight; equal to filterCategory once onCreate
     * has applied the ALL fallback.
     */
    private int category;
    private int savedScrollPosition = 0;
    /**
     * True while a tab subset or a search result is shown; onItemClick then sends ids, because
     * adapter indexes no longer match the category's full list.
     */
    private boolean filtering = false;

    /**
     * Visible range saved in onPause and read by scrollToItem for non-smooth scrolls; both are 0
     * until the first pause.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;

    public static final String ALL = "all";
    public static final String TRIED = "tried";
    public static final String UNTRIED = "untried";
    /**
     * Index from the arguments: scrolled to when the view is created, and highlighted when the
     * list is RANDOM.
     */
    private int initialIndex = 0;
    /**
     * Data index of the row picked by a shake; -1 means none, and any click resets it.
     */
    private int highlightedIndex = -1;

    int filterCategory;
    private ArrayList<Integer> ideaIds;
    private View emptyView;

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.d("KamasutraPositionListActivity onPause()");

        // These are ListView positions, so they count the header view, like the scroll positions
        // computed in scrollToItem.
        savedScrollPosition = listView.getFirstVisiblePosition();

        firstVisibleItem = listView.getFirstVisiblePosition();
        lastVisibleItem = listView.getLastVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.position_list, null);
        listView = v.findViewById(android.R.id.list);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View listHeader = layoutInflater.inflate(R.layout.position_list_header, null, false);

        View footer = layoutInflater.inflate(R.layout.position_list_footer, null, false);

        // Must be set before the adapter is created, because setIdeas, called from the adapter's
        // constructor, changes its visibility.
        emptyView = listHeader.findViewById(R.id.empty);
        ((TextView) emptyView.findViewById(R.id.list_item_position_name)).setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

        // Added as non-selectable, so neither can be clicked; the header moves every data row down
        // one position, which scrollToItem adds back through getHeaderViewsCount.
        listView.addHeaderView(listHeader, null, false);
        listView.addFooterView(footer, null, false);

        adapter = new IdeaListAdapter(getActivity(), ideaList);

        listView.setAdapter(adapter);
        // Example: initialIndex 0 gives position 1 and no scroll; initialIndex 5 on a first
        // creation, with the saved range still 0 and 0, selects position 0 + (6 - 0) = 6.
        adapter.scrollToItem(initialIndex, false);

        listView.setOnItemClickListener(this);

        tabHost = listHeader.findViewById(android.R.id.tabhost);
        // A TabHost taken from a layout needs setup before any tab is added.
        tabHost.setup();

        setupTabs(v);

        // Set after the tabs are added, so making the first tab current while adding does not run
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);

        View tabwrapper = listHeader.findViewById(R.id.tab_wrapper);
        tabwrapper.setVisibility(View.VISIBLE);


        return v;
    }

    private void setupTabs(View v) {
        addTab(v, getActivity().getString(R.string.viewgrid1), ALL);
        addTab(v, getActivity().getString(R.string.viewgrid4), UNTRIED);
        addTab(v, getActivity().getString(R.string.viewgrid5), TRIED);
    }

    /**
     * Every tab returns the same tab view from the layout as its content; tabs differ only in tag
     * and title, and onTabChanged swaps the adapter data instead of the content.
     */
    private void addTab(View v, String tabName, String tab) {
        final View tabContent = v.findViewById(R.id.tab);

        TabHost.TabSpec spec = tabHost.newTabSpec(tab);
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.apptheme_tab_indicator_holo,
                tabHost.getTabWidget(), false);
        final TextView tabTitle = tabIndicator.findViewById(android.R.id.title);
        tabTitle.setText(tabName);

        spec.setIndicator(tabIndicator).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return tabContent;
            }
        });
        tabHost.addTab(spec);
    }

    /**
     * Reads filter, ids, index and title; when ids is present it decides what is loaded and the
     * filter is only kept as the category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            filterCategory = bundle.getInt("filter");
            ideaIds = bundle.getIntegerArrayList("ids");
            initialIndex = bundle.getInt("index");
            setTitle(bundle.getString("title"));

            if (ideaIds != null) {
                ideaList = ResourceManager.getIdeasListWithIds(getActivity(), ideaIds);
            } else {
                ideaList = ResourceManager.getFilteredIdeasList(getActivity(), filterCategory);
            }
        }

        DebugLog.d("KamasutraPositionListActivity onCreate()");
        
        // A missing filter falls back to ALL, the code of the All category.
        if (filterCategory == 0) {
            filterCategory = ResourceManager.ALL;
        }
        category = filterCategory;
    }

    /**
     * Both branches give back the list field; the else branch only logs that it is null.
     */
    public static ArrayList<IdeaModel> getIdeaList() {

        if (ideaList != null) {
            return ideaList;
        } else {
            DebugLog.d("KamasutraPositionListActivity getStanceList() stanceList is null");
            return null;
        }
    }

    /**
     * id comes from getItemId, the index among the rows now shown, while position would count the
     * header. With filtering off and a normal category the detail can rebuild the list from the
     * filter; otherwise it gets the ids of the shown rows in order, so the index names the same
     * idea.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        super.onItemClick(parent, view, position, id);
        
        highlightedIndex = -1;

        Bundle arguments = new Bundle();
        arguments.putInt("index", (int) id);
        arguments.putString("title", getTitle());

        if (!filtering && (category != ResourceManager.RANDOM)) {
            arguments.putInt("filter", category);
        } else {
            arguments.putIntegerArrayList("ids", adapter.getIdeaIds());
        }

        showContentFragment(new IdeaDetailFragment(), arguments);
    }

    /**
     * Shows the ideas field, a subset of the static list picked by tab or search; getItem and
     * getItemId both return the position itself.
     */
    class IdeaListAdapter extends KamasutraSearchAdapter {
        private ArrayList<IdeaModel> ideas = new ArrayList<IdeaModel>();
        private int triedIconResource = R.drawable.scrollcheck;

        private LayoutInflater inflater;

        public IdeaListAdapter(Context context, ArrayList<IdeaModel> ideas) {
            inflater = LayoutInflater.from(context);
            setIdeas(ideas);
        }

        @Override
        public int getCount() {
            return ideas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.position_list_item, null);

                holder = new ViewHolder();
                holder.nameView = convertView
                        .findViewById(R.id.list_item_position_name);

                holder.descriptionView = convertView
                        .findViewById(R.id.list_item_position_description);
                holder.iconView = convertView.findViewById(R.id.list_item_position_icon);
                holder.triedView = convertView
                        .findViewById(R.id.list_item_position_tried);
                holder.contentView = convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IdeaModel idea = ideas.get(position);

            holder.descriptionView.setTypeface(ResourceManager.getGeorgia(getActivity()));
            holder.nameView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

            holder.descriptionView.setText(idea.getTruncatedDescription());
            holder.nameView.setText(idea.getName());

            // Tried 1 shows the check icon; any other value clears it, since the row view may be
            // recycled.
            if (idea.getTried() == 1) {
                holder.triedView.setImageResource(triedIconResource);
            } else {
                holder.triedView.setImageBitmap(null);
            }

            holder.iconView.setImageResource(idea.getIconResource(getActivity()));

            // Set highlighted position
            if ((getActivity() != null && initialIndex == position && category == ResourceManager.RANDOM) || (highlightedIndex != -1 && position == highlightedIndex)) {
                // Both backgrounds are set so a recycled row never keeps a highlight. The RANDOM
                // list marks initialIndex, and a shake marks highlightedIndex.
                holder.contentView.setBackgroundResource(R.drawable.scroll_middle_highlighted);
            } else {
                holder.contentView.setBackgroundResource(R.drawable.list_selector);
            }

            return convertView;
        }

        /**
         * An empty search returns the full static list and clears filtering; otherwise it keeps
         * ideas whose name contains the search ignoring case, so "ca" matches a name containing
         * "Ca". The search always runs over the full static list, not over the current tab subset.
         */
        private ArrayList<IdeaModel> filterIdeas(CharSequence search) {

            ArrayList<IdeaModel> filterIdeas;

            if (search.toString().equals("")) {
                filtering = false;
                filterIdeas = ideaList;
            } else {
                filtering = true;
                filterIdeas = new ArrayList<IdeaModel>();

                for (IdeaModel ideaModel : ideaList) {
                    if (ideaModel.getName().toLowerCase()
                            .contains(search.toString().toLowerCase())) {
                        filterIdeas.add(ideaModel);
                    }
                }
            }

            return filterIdeas;
        }

        @Override
        public Filter getFilter() {
            // android.widget.Filter runs performFiltering on a worker thread and publishResults on
            // the UI thread, so the filtering flag is written off the UI thread.
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults result) {

                    // A null result becomes an empty list.
                    if (result.values == null) {
                        ideas = new ArrayList<IdeaModel>();
                    } else {
                        ideas = (ArrayList<IdeaModel>) result.values;
                    }

                    adapter.notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    ArrayList<IdeaModel> filterIdeas = filterIdeas(constraint);

                    FilterResults results = new FilterResults();
                    results.values = filterIdeas;

                    return results;
                }
            };
        }

        /**
         * Replaces the shown rows and shows or hides the header's empty view to match; the
         * constructor and every tab change go through here.
         */
        public void setIdeas(ArrayList<IdeaModel> ideas) {
            this.ideas = ideas;

            if (this.ideas.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            notifyDataSetChanged();
        }

        public ArrayList<IdeaModel> getIdeas() {
            return ideas;
        }

        /**
         * Ids of the shown rows in display order, so the adapter index sent by onItemClick picks
         * the same idea in the detail.
         */
        public ArrayList<Integer> getIdeaIds() {
            ArrayList<Integer> ideaIds = new ArrayList<Integer>();

            for (int i = 0; i < ideas.size(); i++) {
                ideaIds.add(ideas.get(i).getId());
            }

            return ideaIds;
        }

        /**
         * index is a data index; adding the header count gives the list position. Returns false
         * for -1 and for a non-smooth scroll to position 1, the first data row; otherwise true,
         * even when the position lies inside the saved visible range and nothing moves.
         */
        public boolean scrollToItem(int index, boolean smooth) {

            if (index != -1) {

                int scrollIndex = index + listView.getHeaderViewsCount();

                Log.d("welrolio", "smoothScrollTo " + scrollIndex);

                if (scrollIndex == 1 && !smooth) {
                    return false;
                }

                if (smooth) {
                    listView.smoothScrollToPosition(scrollIndex);
                } else {

                    // Example with first 3 and last 10: position 2 selects 2; position 14 selects
                    // 3 + (14 - 10) = 7; position 6 is left as it is.
                    if (scrollIndex <= firstVisibleItem) {
                        listView.setSelection(scrollIndex);
                    } else if (scrollIndex >= lastVisibleItem) {
                        listView.setSelection(firstVisibleItem + (scrollIndex - lastVisibleItem));
                    }
                }
                
                return true;
            }
            
            return false;
        }

        /**
         * Holds the row's child views in the row tag, so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView nameView;
            TextView descriptionView;
            ImageView iconView;
            ImageView triedView;
            View contentView;
        }

    }

    /**
     * ALL restores the full list; the other tabs copy ideas with tried 0 or 1, so an idea with any
     * other tried value appears only under ALL. The subsets set filtering so that clicks send ids.
     */
    @Override
    public void onTabChanged(String tabId) {
        SoundHandler.playSound(getActivity(), R.raw.tapgeneral);

        if (tabId.equals(ALL)) {
            adapter.setIdeas(ideaList);
            filtering = false;
        } else if (tabId.equals(UNTRIED)) {
            ArrayList<IdeaModel> untried = new ArrayList<IdeaModel>();

            for (IdeaModel idea : ideaList) {
                if (idea.getTried() == 0) { // untried
                    untried.add(idea);
                }
            }

            adapter.setIdeas(untried);
            filtering = true;

        } else if (tabId.equals(TRIED)) {
            ArrayList<IdeaModel> tried = new ArrayList<IdeaModel>();

            for (IdeaModel idea : ideaList) {
                if (idea.getTried() == 1) { // tried
                    tried.add(idea);
                }
            }

            adapter.setIdeas(tried);
            filtering = true;
        }
    }

    @Override
    public void shakeAction() {
        if (!Utils.isTablet(getActivity())) {
            SoundHandler.playSound(getActivity(), R.raw.random);
            
            // The shown rows and the first visible list position go to ResourceManager; the result
            // serves both as the highlighted data index in getView and as the target of the smooth
            // scroll, and the notify repaints the highlight.
            highlightedIndex = ResourceManager.getRandomIndex(adapter.getIdeas(), listView.getFirstVisiblePosition());
            adapter.scrollToItem(highlightedIndex, true);
            adapter.notifyDataSetChanged();
        }
    }
}
