/*
 * Lists stances from the static stanceList, loaded from an explicit id array, a mood filter or a
 * numeric filter code, under a header holding an All/Untried/Tried tab host. onCreate reads the
 * arguments and loads the list. onCreateView builds the list with its header and footer, then adds
 * the tabs. onResume reloads the list, reapplies the current tab and restores the scroll. A tap or
 * a shake opens KamasutraPositionFragment with a list index, and the filtered flag decides whether
 * the ids of the shown rows travel with it.
 */
package com.welrolio.android.ui.fragment.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.KamasutraSearchAdapter;
import com.welrolio.android.ui.event.StanceChangedEvent;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class KamasutraPositionListFragment extends KamasutraFragment
        implements TabHost.OnTabChangeListener {
    
    @Override
    public void shakeAction() {
    	// The index is drawn over the whole static stanceList, not over the rows the current tab
    	// or search shows, and no position ids are sent along. A result of -1 is treated as an
    	// empty list.
    	int randomListPos = Utils.getRandom(stanceList.size(), 0, false); 
        if (randomListPos != -1) {
            DebugLog.d("*** position list shake action ***");
            Bundle args = new Bundle();
            args.putInt("stance_list_index", randomListPos);
            SoundHandler.playSound(getActivity(), R.raw.random);
            showContentFragment(new KamasutraPositionFragment(), args);
        } else {
            DebugLog.d("list is empty! no random position");
        }
    }
    
    /**
     * The tab host lives in the list header, so it scrolls with the rows.
     */
    private TabHost tabHost;
 // separate tab
    public static final String UNTRIED = "untried";
    public static final String TRIED = "tried";
    public static final String ALL = "all";

    // Filter Flag
    int stanceFilter;
    private String title;

    private ListView listView;
    private StanceListAdapter adapter;
    private View emptyView;

    
    /**
     * Display height in pixels. At 480 or less, rows show the truncated description.
     */
    private int screenHeight;
    
    /**
     * Used only when stanceFilter is 15. The defaults of 1 give way to args.getInt, which yields 0
     * for a missing key.
     */
    private int intimacy = 1;
    private int complexity = 1;
    private int strength = 1;

    /**
     * Position to which the listview will scroll if onResume is called (e.g. return
     * from position screen)
     */
    private int savedPosition = 0;

    /**
     * When non-null, loadStances uses these ids and ignores stanceFilter and the mood values.
     */
    private int[] positionIds = null;
    /**
     * Hides the tab bar and prefixes each row name with its 1-based row number.
     */
    private boolean numbering = false;

    /**
     * set to true if a search filter has been applied and automatic selection of position shouldn't be performed based
     * on it's id
     */
    private boolean filtered = false;
    /**
     * This list is static, so every instance and every caller of getStanceList() sees the list
     * loaded last. loadStances(), setStanceList() and clearRecentPositions() replace it. An
     * adapter built earlier keeps its old reference until rebuildAdapter() runs, except that
     * clearRecentPositions() hands the new list to the adapter itself.
     */
    private static ArrayList<StanceModel> stanceList = new ArrayList<StanceModel>();
    
    private boolean fromMore;
    private boolean byMovie;
    /**
     * When true, onCreateView opens the first stance once and then clears the flag.
     */
    private boolean updateContent = false;

    public KamasutraPositionListFragment() {
        // On phones no stance counts as current when the list is built. On tablets the id is kept,
        // so the row highlight and the scroll-back still follow the open position.
        if (!Utils.isTablet(KamasutraApplication.getAppContext())) {
            KamasutraPositionFragment.current_position_id = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d("KamasutraPositionListActivity onPause()");
        // firstVisible and lastVisible are snapshotted here so scrollToStance can compare against
        // the last known window before the next layout.
        savedPosition = listView.getFirstVisiblePosition();
        firstVisible=listView.getFirstVisiblePosition();
        lastVisible=listView.getLastVisiblePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // This reloads the stances so changes made on the position screen show up, such as the
        // tried state. It replaces the adapter with the full stanceList, so the tab restored with
        // the view narrows it again.
        rebuildAdapter();
        if (!ALL.equals(tabHost.getCurrentTabTag())) {
            onTabChanged(tabHost.getCurrentTabTag());
        }
       
       restoreScrollPosition();
       updateTitle();
    }

	private void restoreScrollPosition() {
		 // Clamps the saved row to the list: with 30 stances, 35 becomes 29. With an empty list it
		 // becomes -1.
		 if ( savedPosition > stanceList.size()-1){
        	savedPosition = stanceList.size()-1;
        }
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        // Waits for a layout pass so the visible range reflects the rebuilt adapter before
        // scrolling.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            	firstVisible=listView.getFirstVisiblePosition();
            	lastVisible=listView.getLastVisiblePosition();
            	StanceModel stance = new StanceModel(KamasutraPositionFragment.current_position_id);
            	// The currently open stance takes priority. The saved row is only a fallback when
            	// that stance is absent or sits at list position 1.
            	boolean selected = adapter.scrollToStance(stance,false); 
            	if (!selected) {
            		if (savedPosition<2){
            			// For the first rows, the header is pulled up by the tab host height, so
            			// the list starts with the tab bar scrolled past.
            			listView.setSelectionFromTop(0, -getResources().getDimensionPixelSize(R.dimen.tab_host_default_height));
            		}else{
            			listView.setSelection(savedPosition);
            		}
            	}
                // Removing the listener limits the scroll to the first layout after a resume.
                if ( getView() != null) getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            
        });
	}

    private void rebuildAdapter() {
    	loadStances();
        // A new adapter drops any search text and tab subset. onResume therefore reapplies the tab
        // afterwards.
        adapter = new StanceListAdapter(getActivity(), stanceList);
        listView.setAdapter(adapter);
	}
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.position_list, null);
        listView = root.findViewById(android.R.id.list);
        LayoutInflater layoutInflater = getLayoutInflater();
        View viewHeader = layoutInflater.inflate(R.layout.position_list_header,
                null, false);
        View viewFooter = layoutInflater.inflate(R.layout.position_list_footer,
                null, false);
        // The empty view lives in the header, so setStances can toggle it without replacing the
        // list's own empty view. It must be found before any adapter is built.
        emptyView = viewHeader.findViewById(R.id.empty);

        ((TextView) emptyView.findViewById(
                R.id.list_item_position_name)).setTypeface(
                ResourceManager.getGeorgiaBold(getActivity()));

        // Header and footer are not selectable. The header shifts every row by one, which
        // scrollToStance corrects with getHeaderViewsCount.
        listView.addHeaderView(viewHeader, null, false);
        listView.addFooterView(viewFooter, null, false);
        
        updateTitle();
        adapter = new StanceListAdapter(getActivity(), stanceList
               );
        listView.setAdapter(adapter);
        // onItemClick receives as id the row's index in the adapter's shown list, because
        // getItemId returns the position.
        listView.setOnItemClickListener(this);
        if (updateContent) {
            // Opens index 0, which is the first stance of the unfiltered list just set on the
            // adapter.
            showPositionFragment(0);
            updateContent = false;
        }

        tabHost = viewHeader.findViewById(android.R.id.tabhost);
        tabHost.setup();
        
        if (!numbering){
        	viewHeader.findViewById(R.id.tab_wrapper).setVisibility(View.VISIBLE);
        }else{
        	viewHeader.findViewById(R.id.tab_wrapper).setVisibility(View.GONE);
            
		}
        
        
        addTabs(root);
        
        // The listener is attached after addTabs. Adding the first tab makes it current, and that
        // must not fire onTabChanged (sound and filtering) during setup.
        tabHost.setOnTabChangedListener(this);
        
        return root;
    }
    private void addTabs(View layout){
    	 // ALL is added first, so it is the tab selected by default.
    	 addTab(layout, getActivity().getString(R.string.viewgrid1), ALL);
         addTab(layout, getActivity().getString(R.string.viewgrid4), UNTRIED);
         addTab(layout, getActivity().getString(R.string.viewgrid5), TRIED);
    }
    private void addTab(View layout, String label,String tabId){
    	
    	// The tab content is a fixed view from the root layout. Switching tabs never swaps the
    	// list; onTabChanged narrows the adapter instead.
    	View tabContent = layout.findViewById(R.id.tab);
        TabHost.TabSpec tab = tabHost.newTabSpec(tabId);

        View tabIndicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.apptheme_tab_indicator_holo,
                tabHost.getTabWidget(), false);

        final TextView title = tabIndicator
                .findViewById(android.R.id.title);
        title.setText(label);

        tab.setIndicator(tabIndicator);
        // every tab shares the same content view
        tab.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) { return tabContent;}
        });

        tabHost.addTab(tab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key, which the check below maps to 10.
            stanceFilter = args.getInt("stance_filter");
            positionIds = args.getIntArray("positionids");
            title = args.getString("title");
            numbering = args.getBoolean("numbering");
            fromMore = args.getBoolean("frommore", false);
            byMovie = args.getBoolean("bymovie", false);
            updateContent = args.getBoolean("update_content", false);
            // Writes the flag back into the arguments, so a view rebuilt from the same bundle does
            // not reopen the first position.
            args.putBoolean("update_content", false);
            
            intimacy = args.getInt("intimacy");
            complexity = args.getInt("complexity");
            strength = args.getInt("strength");
            // This runs before stanceFilter is defaulted. A missing filter loads with 0 here, and
            // later reloads from rebuildAdapter use 10.
            loadStances();
        } 
        DebugLog.d("KamasutraPositionListActivity onCreate()");
        if (stanceFilter == 0) {
            stanceFilter = 10;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
    }

	private void loadStances() {
		 // Precedence: an explicit id array, then the mood filter (15), then the plain filter
		 // code.
		 if (positionIds != null) {
	            stanceList = ResourceManager.getFilteredList(getActivity(), positionIds);
	        } else {
	        	if (stanceFilter == 15){
	        		stanceList = ResourceManager.getFilteredListByMood(getActivity(), stanceFilter,intimacy,complexity,strength);
	        	}else
	        		stanceList = ResourceManager.getFilteredList(getActivity(), stanceFilter);
	        }
	}

    private void updateTitle() {
    	 // An explicit title wins. For example, filter 3 names category index 2, and filter 12
    	 // gives grid name 3 followed by the count, such as " (45)".
    	 if (title != null) {
             setTitle(title);
             
         } else if ((stanceFilter > 0) && (stanceFilter < 10)) {
         	setTitle(""+Utils.getNameForCategoryByStanceFilter(getActivity(),stanceFilter-1));
         	
         } else if (stanceFilter == 15) {
        	 // The found string is formatted with the number of loaded stances.
        	 setTitle(String.format(getString(R.string.found), stanceList.size()));
        	 
         } else if (stanceFilter == 24){
        	 setTitle(getString(R.string.lovestore_bigtext_originals));
         } else if (stanceFilter == 18){
        	 setTitle(getString(R.string.lovestore_bigtext_pro));
         } else if (stanceFilter == 19){
        	 setTitle(getString(R.string.lovestore_bigtext_ancient));
         } else if (stanceFilter == 20){
        	 setTitle(getString(R.string.lovestore_bigtext_summer));
         } else if (stanceFilter == 22){
        	 setTitle(getString(R.string.lovestore_bigtext_master));
         } else{
             setTitle( Utils.getNameForViewGridNumber(getActivity(), stanceFilter - 9)+
             		" ("+stanceList.size()+")");
         }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.d("**** onSaveInstanceState PositionActivity");
        // Stores the filter code and the mood levels under the same keys the arguments use.
        outState.putInt("stance_filter", stanceFilter);
        outState.putInt("intimacy", intimacy);
        outState.putInt("complexity", complexity);
        outState.putInt("strength", strength);
        super.onSaveInstanceState(outState);
    }

    public static void setStanceList(ArrayList<StanceModel> stances) {
        // Replaces the static list only. Adapters built earlier keep showing their current list.
        stanceList = stances;
    }

    public static ArrayList<StanceModel> getStanceList() {
        if (stanceList != null) {
            return stanceList;
        } else {
            DebugLog.d("KamasutraPositionListActivity getStanceList() stanceList is null");
            return null;
        }
    }

    /**
     * Reloads the list with code 16 but leaves stanceFilter unchanged, so the next onResume
     * reloads by the fragment's own filter.
     */
    public void clearRecentPositions() {
        DebugLog.d("Clear Recent");
        ResourceManager.clearRecentPositions(getActivity());
        stanceList = ResourceManager.getFilteredList(getActivity(), 16);
        adapter.setStances(stanceList);
        // setStances has already signalled a change. Invalidating as well makes the list drop its
        // current state before redrawing.
        adapter.notifyDataSetInvalidated();
        updateTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	 super.onItemClick(parent,view,position,id);
        showPositionFragment((int) id);
    }

    public void showPositionFragment(int stanceListIndex) {
        Bundle args = new Bundle();
        args.putInt("stance_list_index", stanceListIndex);
        args.putInt("stance_filter", stanceFilter);
        if (filtered) {
            // When a tab or search has narrowed the rows, the tapped index refers to this id array
            // rather than the full list behind stance_filter.
            args.putIntArray("positionids", adapter.getPositionIds());
        }
        args.putBoolean("frommore", fromMore);
        args.putBoolean("bymovie", byMovie);
        showContentFragment(new KamasutraPositionFragment(), args, false,
                null);
    }

    class StanceListAdapter extends KamasutraSearchAdapter {
        private LayoutInflater inflater;
        /**
         * Rows actually displayed. stanceList stays the source that tabs and the search filter
         * narrow from.
         */
        private ArrayList<StanceModel> shownStances = new ArrayList<StanceModel>();
        private int triedIconResource = R.drawable.scrollcheck;

        public StanceListAdapter(Context context, ArrayList<StanceModel> stances
               ) {
            this.inflater = LayoutInflater.from(context);
            this.setStances(stances);
        }

        @Override
        public int getCount() {
            return shownStances.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a StanceModel. Callers must read stances through
            // shownStances.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Rows are inflated only when no recycled view exists. The ViewHolder tag avoids
                // repeated findViewById on reuse.
                convertView = inflater.inflate(R.layout.position_list_item, null);
                vh = new ViewHolder();
                vh.nameView = convertView.findViewById(R.id.list_item_position_name);
                vh.descriptionView = convertView
                        .findViewById(R.id.list_item_position_description);
                vh.iconView = convertView.findViewById(R.id.list_item_position_icon);
                vh.triedView = convertView.findViewById(R.id.list_item_position_tried);
                vh.contentView = convertView.findViewById(R.id.content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            StanceModel stance = shownStances.get(position);

            vh.descriptionView.setTypeface(ResourceManager.getGeorgia(getActivity()));
            vh.nameView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

            if (screenHeight <= 480) {
                vh.descriptionView.setText(stance.getTruncDescription());
            } else {
                vh.descriptionView.setText(stance.getDescription());
            }
            if (numbering) {
                vh.nameView.setText((position + 1)+". " + stance.getName());
            } else {
                vh.nameView.setText(stance.getName());
            }
            
            // Only a done value of 1 shows the tried mark. Clearing the bitmap keeps a recycled
            // row from showing a stale mark.
            if (stance.getDone() == 1) {
                vh.triedView.setImageResource(triedIconResource);
            } else {
                vh.triedView.setImageBitmap(null);
            }
            vh.iconView.setImageResource(stance.getSmallImageResourceID());

          
            
            // On tablets, the row matching the open position gets the highlighted background.
            // Every other row resets to the selector, since views are recycled.
            if ( getActivity()!=null &&  Utils.isTablet(getActivity()) && stance.getId() == KamasutraPositionFragment.current_position_id){
            	vh.contentView.setBackgroundResource(R.drawable.scroll_middle_highlighted);
            }else{
            	vh.contentView.setBackgroundResource(R.drawable.list_selector);
            }
            
            
            return convertView;
        }

        /**
         * Filter calls this on a worker thread. An empty constraint restores the full list, and
         * publishResults then clears the filtered flag. Matching is a case-insensitive substring,
         * so "ab" matches "Cab".
         */
        private ArrayList<StanceModel> filterByName(CharSequence constraint) {
            // An empty constraint returns the static list itself rather than a copy.
            if (constraint.toString().equals("")) {
                return stanceList;
            }
            ArrayList<StanceModel> range = new ArrayList<StanceModel>();
            for (StanceModel stance : stanceList) {
                if (stance.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    range.add(stance);
                }
            }
            return range;
        }

        /**
         * Also toggles the header's empty view, so it needs emptyView set before any adapter is
         * constructed.
         */
        public void setStances(ArrayList<StanceModel> stances) {
            shownStances = stances;
            if (shownStances.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                        FilterResults results) {
                    // The flag changes with the shown rows, so a tap in between keeps the old list's ids.
                    filtered = constraint.length() > 0;
                    // Null results show an empty list rather than failing in getCount.
                    if (results.values == null) {
                        shownStances = new ArrayList<StanceModel>();
                    } else {
                        shownStances = (ArrayList<StanceModel>) results.values;
                    }
                    // This notifies the fragment's current adapter field rather than this
                    // instance.
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Searching starts from the full stanceList, so a search result replaces any
                    // Tried or Untried subset.
                    ArrayList<StanceModel> filteredList = filterByName(constraint);
                    FilterResults results = new FilterResults();
                    results.values = filteredList;
                    return results;
                }
            };
            return filter;
        }

        class ViewHolder {
            TextView nameView;
            TextView descriptionView;
            ImageView iconView;
            ImageView triedView;
            View contentView;
        }

        /**
         * Ids follow row order, which keeps the tapped index valid inside the array.
         */
        public int[] getPositionIds() {
            int[] res = new int[shownStances.size()];
            for (int i = 0; i < shownStances.size(); i++) {
                res[i] = shownStances.get(i).getId();
            }
            return res;
        }

        /**
         * @param stance stance to scroll the list to
         * @param smooth whether to scroll smoothly
         * @return true if the stance is present in the list adapter and the list was scrolled to it
         */
		public boolean scrollToStance(StanceModel stance, boolean smooth) {
            // The lookup relies on StanceModel equality. Callers pass a new StanceModel built from
            // an id alone.
            int index = shownStances.indexOf(stance);
            if (index != -1) {
                // Converts to a ListView position. With one header, index 0 becomes position 1.
                int position = index + listView.getHeaderViewsCount();
                Log.d("welrolio", "smoothScrollTo "+position);
                // Position 1 is the first stance. Returning false there lets restoreScrollPosition
                // apply its own top-of-list offset.
                if ( position == 1 && !smooth) return false;
                if (smooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    listView.smoothScrollToPosition(position);
                } else {
                	// With firstVisible 5 and lastVisible 10, position 3 selects row 3 and
                	// position 14 selects 9. Positions 6 to 9 cause no scroll but still return
                	// true.
                	if (position<=firstVisible){
                		listView.setSelection(position);
                	}else if (position>= lastVisible){
                		listView.setSelection(firstVisible+(position-lastVisible));
                	}
                }
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Visible-row window, written by onPause and the layout callback and read by scrollToStance's
     * non-smooth path.
     */
    private int firstVisible;
	private int lastVisible;

    @Override
   public void onTabChanged(String tabId) {
       // The sound also plays when onResume reapplies a non-All tab.
       SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
       // All shows the full list and clears filtered. Tried keeps stances with done 1, Untried
       // those with done 0. Any other done value appears only under All.
       if (tabId.equals(ALL)) {
           adapter.setStances(stanceList);
           filtered = false;
       } else if (tabId.equals(TRIED)){
           ArrayList<StanceModel> stances = new ArrayList<StanceModel>();
           for (StanceModel stance : stanceList) {
               if (stance.getDone() == 1) {
                   stances.add(stance);
               }
           }
           adapter.setStances(stances);
           filtered = true;
       } else if (tabId.equals(UNTRIED)){
           ArrayList<StanceModel> stances = new ArrayList<StanceModel>();

           for (StanceModel stance : stanceList) {
               if (stance.getDone() == 0) {
                   stances.add(stance);
               }
           }
           adapter.setStances(stances);
           filtered = true;
       }
   }

    /**
     * Receives stance changes through Otto. Rows are redrawn for the new tried marks, and the
     * smooth scroll is posted so it runs after the list handles the change.
     */
    @Subscribe 
    public void onStanceChangedEvent(StanceChangedEvent event){
    	try{
    		adapter.notifyDataSetChanged();
    		listView.post(()-> scrollToCurrentPosition());
    	}catch (NullPointerException e) {
			e.printStackTrace();
		}
    }

	private void scrollToCurrentPosition() {
		adapter.scrollToStance(new StanceModel(KamasutraPositionFragment.current_position_id),true);
	}

}
