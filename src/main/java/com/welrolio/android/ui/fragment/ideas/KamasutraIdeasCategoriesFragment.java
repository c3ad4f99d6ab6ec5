/*
 * Shows the ideas categories as one list built from a MergeAdapter: a general section of four
 * shortcut rows and a progress section of five idea categories, each with its own header view and
 * footer view. buildList rebuilds the whole adapter on every onResume, and two CategoryAdapter
 * instances supply the rows, with only the second showing a percentage and a locked state. A click
 * either opens the store fragment for a locked row, or passes a "filter" category or, for the
 * random row, an "ids" list with an "index" to the idea list or detail fragment, using the content
 * pane on tablets. On tablets the clicked category is kept in selectedCategory and highlighted,
 * and an idea-change event redraws the rows so the percentages are read again.
 */
package com.welrolio.android.ui.fragment.ideas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.welrolio.android.R;
import com.welrolio.android.data.KamasutraListItem;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.event.IdeaChangedEvent;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Shows a list of ideas categories with %progress
 */
public class KamasutraIdeasCategoriesFragment extends KamasutraFragment {

    private ListView listView;
    /**
     * Replaced by buildList on each resume; onItemClick and onIdeaChangedEvent use whichever
     * instance was built last, so both expect onResume to have run first.
     */
    private MergeAdapter adapter;

    /**
     * Category code of the row highlighted in the tablet layout; -1 until a category is clicked on
     * a tablet. It is a field of the fragment, so the highlight survives the rebuild in buildList.
     */
    private int selectedCategory = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.position_list, null);
        listView = v.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        
        setTitle(R.string.ideas_title);

        return v;
    }

    /**
     * Adds in order: header, four general rows, footer, header, five category rows, footer.
     * MergeAdapter counts each added view as one position, so the merged positions are header 0,
     * general rows 1 to 4, footer 5, header 6 and categories 7 to 11; isItemUnlocked relies on
     * this layout.
     */
    private void buildList() {
        adapter = new MergeAdapter();

        ArrayList<KamasutraListItem> generalCategories = new ArrayList<KamasutraListItem>();

        KamasutraListItem general = new KamasutraListItem();
        // Without the purchase checked by hasSku with 25, the All row gets the unlock text as its
        // name; onItemClick compares the name with the same formatted string to send the row to
        // the store, so both must stay in step.
        if (ResourceManager.hasSku(getActivity().getApplicationContext(), 25)) {
            general.setName(getString(R.string.all));
        } else {
            general.setName(getString(R.string.unlock_selection,
                    getString(R.string.all)));
        }
        general.setImageResourceID(R.drawable.icon_all_challange);
        // General rows use codes ALL, FAVORITES, TODO and RANDOM. Both this fragment and the idea
        // list treat RANDOM as the random selection.
        general.setCategory(ResourceManager.ALL);
        generalCategories.add(general);

        general = new KamasutraListItem();
        general.setName(getString(R.string.viewgrid2));
        general.setImageResourceID(R.drawable.icon_favorite_challenge);
        general.setCategory(ResourceManager.FAVORITES);
        generalCategories.add(general);

        general = new KamasutraListItem();
        general.setName(getString(R.string.viewgrid3));
        general.setImageResourceID(R.drawable.icon_todo__challenge);
        general.setCategory(ResourceManager.TODO);
        generalCategories.add(general);

        general = new KamasutraListItem();
        general.setName(getString(R.string.viewgrid8));
        general.setImageResourceID(R.drawable.icon_random_challenge);
        general.setCategory(ResourceManager.RANDOM);
        generalCategories.add(general);

        // showProgress false: these rows hide the percentage and are always unlocked.
        CategoryAdapter generalAdapter = new CategoryAdapter(getActivity(),
                generalCategories, false);
        adapter.addView(createSectionHeader(getString(R.string.general), true));
        adapter.addAdapter(generalAdapter);
        adapter.addView(getActivity().getLayoutInflater().inflate(
                R.layout.places_list_footer, null));

        ArrayList<KamasutraListItem> categories = new ArrayList<KamasutraListItem>();

        KamasutraListItem category = new KamasutraListItem();
        category.setName(getString(R.string.creative));
        category.setImageResourceID(R.drawable.icon_creative);
        category.setCategory(ResourceManager.CREATIVE);
        categories.add(category);

        category = new KamasutraListItem();
        category.setName(getString(R.string.outrageous));
        category.setImageResourceID(R.drawable.icon_outrageous);
        category.setCategory(ResourceManager.OUTRAGEOUS);
        categories.add(category);

        category = new KamasutraListItem();
        category.setName(getString(R.string.affordable));
        category.setImageResourceID(R.drawable.icon_affordable);
        category.setCategory(ResourceManager.AFFORDABLE);
        categories.add(category);

        category = new KamasutraListItem();
        category.setName(getString(R.string.quick));
        category.setImageResourceID(R.drawable.icon_quick);
        category.setCategory(ResourceManager.QUICK);
        categories.add(category);

        category = new KamasutraListItem();
        category.setName(getString(R.string.classic));
        category.setImageResourceID(R.drawable.icon_classic);
        category.setCategory(ResourceManager.CLASSIC);
        categories.add(category);

        // showProgress true: rows show a percentage and, without the purchase, only the first one,
        // Creative, is unlocked.
        CategoryAdapter progressAdapter = new CategoryAdapter(getActivity(), categories, true);
        adapter.addView(createSectionHeader(getString(R.string.viewgrid0), true));
        adapter.addAdapter(progressAdapter);
        adapter.addView(getActivity().getLayoutInflater().inflate(
                R.layout.places_list_footer, null));

        listView.setAdapter(adapter);
    }

    /**
     * Inflates one of two header layouts, both holding a sectiontext TextView, and sets its text
     * and bold Georgia typeface. Both calls in buildList pass true.
     */
    private View createSectionHeader(String text, boolean alternative) {
        View view;
        TextView textView;

        if (alternative) {
            view = getActivity().getLayoutInflater().inflate(R.layout.sectionheader_alternative,
                    null);
            textView = view.findViewById(R.id.sectiontext);
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.sectionheader, null);
            textView = view.findViewById(R.id.sectiontext);
        }

        textView.setText(text);
        textView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));
        return view;
    }

    /**
     * position is the merged position, headers and footers included, so MergeAdapter resolves it
     * to the row and its CategoryAdapter, and isItemUnlocked gets the merged position. Example
     * without the purchase: Creative at 7 is unlocked, Outrageous at 8 opens the store.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        super.onItemClick(parent, view, position, id);

        KamasutraListItem item = (KamasutraListItem) adapter.getItem(position);
        CategoryAdapter categoryAdapter = (CategoryAdapter) adapter.getAdapter(position);
        boolean unlocked = categoryAdapter.isItemUnlocked(position);

        if (item.getName().equals(
                getString(R.string.unlock_selection, getString(R.string.all))) || !unlocked) {

            Bundle arguments = new Bundle();
            arguments.putString("sku", PurchaseHelper.skuNameIdeas);
            arguments.putString("skuname", PurchaseHelper.skuNameIdeas);
            showMenuFragment(new KamasutraLoveStoreFragment(), arguments);

        } else {
            Bundle arguments = new Bundle();
            
            // RANDOM gets an explicit id list and a random start index into it instead of a
            // category filter.
            if(item.getCategory() == ResourceManager.RANDOM){
                ArrayList<Integer> ideas = ResourceManager.getRandomIdeasList(getActivity());
                arguments.putIntegerArrayList("ids", ideas);
                // The start index is drawn with bounds 0 and the list size minus one; the detail
                // fragment opens at that idea.
                int randomIndex = ResourceManager.getRandomIndex(0, ideas.size()-1);
                arguments.putInt("index", randomIndex);
            } else {
                arguments.putInt("filter", item.getCategory());
            }
            arguments.putString("title", item.getName());

            if (Utils.isTablet(getActivity())) {
                // For tablet display the detail in the content pane
                
                showContentFragment(new IdeaDetailFragment(), arguments);
                
                // getView compares each row's category with this code to paint the highlight; the
                // notify makes the list redraw its rows.
                selectedCategory = item.getCategory();
                adapter.notifyDataSetChanged();
            } else {
                // On phones the random selection opens the detail directly; other categories open
                // the idea list, which reads "filter" in its onCreate.
                if(item.getCategory() == ResourceManager.RANDOM){
                    showMenuFragment(new IdeaDetailFragment(), arguments);
                } else {
                    arguments.putInt("filter", item.getCategory());
                    showMenuFragment(new KamasutraIdeasListFragment(), arguments);
                }
            }
        }
    }

    class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<KamasutraListItem> items;
        private boolean showProgress;

        public CategoryAdapter(Context context, ArrayList<KamasutraListItem> categories, boolean showProgress) {
            this.context = context;
            items = categories;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.showProgress = showProgress;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0; clicks here are resolved by position only.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * General-adapter rows are always unlocked. In the progress adapter a row is unlocked with
         * the purchase, or when the position is 1 or 7: onItemClick passes merged position 7 for
         * Creative, and getView passes 1 for its first row.
         */
        public boolean isItemUnlocked(int position) {
            boolean unlocked = false;
            if (showProgress) {
                unlocked = false;
                if (ResourceManager.hasSku(context, 25)) {
                    unlocked = true;
                } else if (position == 1 || position == 7) {
                    unlocked = true;
                }
            } else {
                unlocked = true;
            }
            return unlocked;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.places_list_item, null);
            }

            KamasutraListItem category = items.get(i);

            TextView nameText = view.findViewById(R.id.list_item_position_name);
            ImageView iconView = view.findViewById(R.id.list_item_position_icon);
            TextView progressText = view
                    .findViewById(R.id.list_item_position_percentage);
            // The percentage is looked up and set for general rows too, then hidden for them.
            progressText.setText(ResourceManager.getIdeasCategoryProgress(context, category.getCategory())
                    + "%");
            progressText.setVisibility(View.VISIBLE);
            if (!showProgress) {
                progressText.setVisibility(View.GONE);
            }

            nameText.setText(category.getName());
            if (category.getImageResourceID() != -1) {
                iconView.setImageResource(category.getImageResourceID());
            }

            nameText.setTypeface(ResourceManager.getGeorgia(context));
            progressText.setTypeface(ResourceManager.getGeorgia(context));

            // getView passes its local index plus one. Example without the purchase in the
            // progress adapter: i 0 gives 1, unlocked; i 2 gives 3, locked and dimmed. The i > 0
            // test also keeps the first row undimmed.
            boolean itemUnlocked = isItemUnlocked(i + 1);

            if (!itemUnlocked && i > 0) {
                // item locked
                iconView.setAlpha(50);
                nameText.setEnabled(false);
                nameText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
                progressText.setEnabled(false);
                progressText.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
            } else {
                // A recycled row may have been dimmed.
                iconView.setAlpha(255);
                nameText.setEnabled(true);
                progressText.setEnabled(true);
            }

            // Matches by category code rather than position, so the tablet highlight still applies
            // after buildList creates new adapters.
            if (category.getCategory() == selectedCategory) {
                view.findViewById(R.id.content_wrapper)
                        .setBackgroundResource(R.drawable.scroll_middle_short_highlighted);
            } else {
                view.findViewById(R.id.content_wrapper)
                        .setBackgroundResource(R.drawable.places_list_selector);
            }

            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here reads the purchase state and progress again each time the fragment
        // resumes.
        buildList();
    }

    /**
     * On phones a shake plays a sound and opens a random idea in the content pane, with the same
     * ids and index arguments as the random row; on tablets nothing happens.
     */
    @Override
    public void shakeAction() {

        if (!Utils.isTablet(getActivity())) {
            
            SoundHandler.playSound(getActivity(), R.raw.random);

            Bundle arguments = new Bundle();

            ArrayList<Integer> ideas = ResourceManager.getRandomIdeasList(getActivity());

            arguments.putIntegerArrayList("ids", ideas);
            int randomIndex = ResourceManager.getRandomIndex(0, ideas.size()-1);
            arguments.putInt("index", randomIndex);
            arguments.putString("title", getString(R.string.viewgrid8));
            showContentFragment(new IdeaDetailFragment(), arguments);
        }

    }

    /**
     * Only redraws, so each row reads its progress again in getView; the row items themselves are
     * not rebuilt.
     */
    @Subscribe
    public void onIdeaChangedEvent(final IdeaChangedEvent event) {

        // Category progress have changed, need to refresh
        adapter.notifyDataSetChanged();
    }

}
