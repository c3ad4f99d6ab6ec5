/*
 * Lists the places of one category, lets a tap mark a place as tried or untried, and switches
 * between all, untried and tried places through three tabs in the list header. onCreate turns the
 * ListView position passed from the categories screen back into a category index. onCreateView
 * then loads that category, sets the adapter and the title count, and builds the tabs. Tab changes
 * and the name filter both swap the adapter's list through setItems, which also toggles the empty
 * view in the header. The places field holds the list last fetched from ResourceManager and is the
 * base for name filtering.
 */
package com.welrolio.android.ui.fragment.places;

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

import com.welrolio.android.R;
import com.welrolio.android.data.PlaceModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.KamasutraSearchAdapter;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.ArrayList;

public class KamasutraPlacesFragment extends KamasutraFragment  
implements TabHost.OnTabChangeListener{
/**
 * Category index as used by ResourceManager; 0 is the "all" row of the categories screen.
 */
private int category=0;
private String categoryTitle= "";
private ListView listView;
private PlacesAdapter adapter;
private View emptyView;
private TabHost mTabHost;
private ArrayList<PlaceModel> places = new ArrayList<PlaceModel>();

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);  
	Bundle args =getArguments();
	// The sender passes a header-inclusive ListView position, so subtracting one gives the index,
	// for example "home" at position 2 becomes 1. Without arguments the category stays 0 and the
	// title stays empty.
	if (args!=null){category=args.getInt("category")-1; categoryTitle=args.getString("title");}; 
}


	            @Override
	            public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                            Bundle savedInstanceState) {
	                    View mainView = inflater.inflate(R.layout.position_list, null);
	                    listView = mainView.findViewById(android.R.id.list);  
	              		listView.setOnItemClickListener(this);						
	            		View header = inflater.inflate(R.layout.places_list_header,
	            				null, false);
	            		View footer = inflater.inflate(R.layout.places_list_footer,
	            				null, false);
	                    listView.addHeaderView(header, null, false);
	                    listView.addFooterView(footer, null, false);
	                    
	        			// The empty message lives inside the header, so it stays visible above the
	        			// footer rather than replacing the list.
	        			emptyView = header.findViewById(R.id.empty);
	        			TextView listEmpty = emptyView.findViewById(R.id.list_item_position_name);
	        			listEmpty.setTypeface(ResourceManager.getGeorgia(getActivity()));
	                 // loadPlaces must run first: it creates the adapter that setAdapter and
	                 // updateTitle use.
	                 loadPlaces();
	                 listView.setAdapter(adapter);
	                 updateTitle();
					mTabHost = header.findViewById(android.R.id.tabhost);
					// setup() is required before tabs can be added to a TabHost found in a layout.
					mTabHost.setup();
					header.findViewById(R.id.tab_wrapper).setVisibility(View.VISIBLE);   
					setupTabs(mainView);
					// The listener is registered after the tabs are added, so selecting the first
					// tab during setup neither plays the sound nor reloads the list.
					mTabHost.setOnTabChangedListener(this);   
					// Scrolls the first row up by 50 dp so the top part of the header starts out
					// of view.
					listView.setSelectionFromTop(0, -Utils.getDensityIndependantPixels(getActivity(), 50));
	                    return mainView;
	            }
	            private void setupTabs(View mainView) {
	            	addTab(mainView,getActivity().getString(R.string.viewgrid1),"all");
	            	addTab(mainView,getActivity().getString(R.string.viewgrid4),"untried");
	            	addTab(mainView,getActivity().getString(R.string.viewgrid5),"tried");
	            	
		             }	            	 
	            private void addTab(View mainView, final String name,final String tag) {
	            	// All three tabs return the same content view. The list itself is outside the
	            	// tabs, and switching tabs only changes the data through onTabChanged.
	            	final View tabView = mainView.findViewById(R.id.tab);
	            	TabHost.TabSpec tab = mTabHost.newTabSpec(tag);
	            	View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.apptheme_tab_indicator_holo, mTabHost.getTabWidget(), false);
	            	final TextView tabTitle = tabIndicator.findViewById(android.R.id.title);
	            	tabTitle.setText(name);
	            	tab.setIndicator(tabIndicator).setContent(
	                new TabHost.TabContentFactory(){
	                    public View createTabContent(String tag)                  {
	                        return tabView;      
	                    }      
	                });            
	            	
	            	mTabHost.addTab(tab);
	            	} 
	            /**
	             * Updates the title with the number of places shown.
	             */
	                       private void updateTitle() {
	              	  		 // Shows the number of rows currently in the adapter, for example
	              	  		 // "Home (12)" after loading and a smaller count after a tab filter.
	              	  		 setTitle(categoryTitle+" ("+adapter.getCount()+")");
	                       } 
	             /**
	              * Loads the places of the current category and creates the adapter.
	              */
	             private void loadPlaces() {

	           			// Replaces places and builds a new adapter; this runs only from
	           			// onCreateView, before setAdapter.
	           			places = ResourceManager.getPlacesForCategory(getActivity(),  category);
	              		adapter= new PlacesAdapter(this.getActivity(), places);
	              }

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						super.onItemClick(parent, v, position, id);
						// getItem subtracts the header, so position 1 is the first place.
						final PlaceModel place = adapter.getItem(position);
						place.toggleTried();
						
						// Stores the toggled state, then notifyDataSetChanged redraws the check
						// mark.
						ResourceManager.setChangedPlace(getActivity(), place);
						adapter.notifyDataSetChanged();
					}

					/**
					 * -1 reloads the whole category. Other values go to the filter query;
					 * onTabChanged passes UNTRIED or TRIED. The title count is
					 * refreshed afterwards.
					 */
					private void filterPlaces(int filterby){
						if (filterby!=-1){
						places = ResourceManager.getPlacesForFilter(getActivity(), filterby, category);
						} else {places = ResourceManager.getPlacesForCategory(getActivity(), category);} 
						// setItems also shows or hides the empty view; the title count is
						// refreshed afterwards because the row total may change.
						adapter.setItems(places);
						
	                         adapter.notifyDataSetChanged();
	                		 updateTitle();
	                		 }
	                 protected KamasutraSearchAdapter getAdapter() {
	                 		return adapter;
	                 	}

	             	  public class PlacesAdapter extends KamasutraSearchAdapter {

	              		protected ArrayList<PlaceModel> items;
	              		protected Context context;

	              		public PlacesAdapter(Context context,
	              				ArrayList<PlaceModel> items) {
	              			this.context = context;
	              			this.items = items;
	              		} 
	             		public int getCount() {
	             			return items.size();
	             		}
	             		/**
	             		 * The only place the empty view is toggled, so the initial list from the
	             		 * constructor leaves it as the layout sets it.
	             		 */
	             		public void setItems(ArrayList<PlaceModel> items) {
	             			if (items.isEmpty()){
	                    		emptyView.setVisibility(View.VISIBLE);	
	                    	} else {emptyView.setVisibility(View.GONE);}
	                      		   this.items = items;
	                         }
	              		// list positions are shifted by one because of the header view
	              		public PlaceModel getItem(int pos) {
	              			return items.get(pos -1);
	              		}
	              		public long getItemId(int pos) {
	              			return 0;
	              		}

						@Override
						public int getViewTypeCount() {
							// Four types match the four values getItemViewType can return.
							return 4;
						}

						@Override
						public int getItemViewType(int position) {
              				// Chooses the row type by its place in the list: 3 places give types
              				// 0, 3, 1, and a single place gives 2.
              				if (items.size() == 1) {
              					// Single item
              					return 2;
              				} else if (position == 0) {
              					// First item
              					return 0;
              				} else if (position == items.size() - 1) {
              					// Last item
              					return 1;
              				} else {
              					// Middle
              					return 3;
              				}
						}
	               		public View getView(int position, View convertView,
	          					ViewGroup parent) {
	              			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              			// A new row is inflated on every call, and convertView is not reused.
	              			View view = li.inflate(R.layout.places_list_item, null);
              				final PlaceModel place = items.get(position);
							final TextView name = view.findViewById(R.id.list_item_position_name);
              				final ImageView image = view.findViewById(R.id.list_item_position_icon);
              				ImageView checkimage = view.findViewById(R.id.list_item_position_tried);
                			if (!ResourceManager.hasSku(context, 21)){
                				place.getCatid();
                			}
                			// The check image is set only when tried is 1; otherwise the layout's
                			// default image remains.
                			if (place.getTried() == 1) {
                				checkimage.setImageResource(R.drawable.scrollcheck);
                			}
              				name.setText(place.getName());
              				image.setImageResource(place.getSmallImageResourceID());
              				name.setTypeface(ResourceManager.getGeorgia(getActivity()));

	              			return view;
	              		}
						@Override
						public Filter getFilter() {
							// Filter runs performFiltering off the main thread and publishResults
							// on it, so only publishResults touches the adapter and the empty
							// view.
							Filter filter = new Filter() {
						        @SuppressWarnings("unchecked")
						        @Override
						        protected void publishResults(CharSequence constraint, FilterResults results) {     
						            // A null result becomes an empty list, which also shows the
						            // empty view.
						            if (results.values == null) {
						            	setItems(new ArrayList<PlaceModel>());
						            } else {
						            setItems((ArrayList<PlaceModel>) results.values);
						            }
						            getAdapter().notifyDataSetChanged();
						            
						        }

						        @Override
						        protected FilterResults performFiltering(CharSequence constraint) {
						            ArrayList<PlaceModel> filteredPlaces = filterByName(constraint);
						            FilterResults results = new FilterResults();
						            results.values = filteredPlaces;

						            return results;
						        }
						    };
						    return filter;
							}
						 private ArrayList<PlaceModel> filterByName(CharSequence charSequence) {
						         ArrayList<PlaceModel> matches = new ArrayList<PlaceModel>();
						         // Matching starts from places, the list loaded for the current
						         // tab, not from the possibly already narrowed items. The test is
						         // a case-insensitive substring check, so "car" matches "Car
						         // Park".
						         for (PlaceModel item : places) {
						                 if (item.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
						                	 matches.add(item);
						                 }
						         }

						         return matches;

						 }

						 

						
					}    
					@Override
					public void onTabChanged(final String tabId) {
						  SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
						  
						  // Each tag from setupTabs maps to one filter; any other tag leaves the
						  // list unchanged.
						  if (tabId.equals("all")){
						filterPlaces(-1);
						  } else if(tabId.equals("tried")){
								filterPlaces(ResourceManager.TRIED);
						  } else if(tabId.equals("untried")){
								filterPlaces(ResourceManager.UNTRIED);
						  }
					}}
