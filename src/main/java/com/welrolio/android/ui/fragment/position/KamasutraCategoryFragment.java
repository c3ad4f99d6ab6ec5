/*
 * Shows a fixed list of nine position categories, each with a title, description, image and filter
 * number, and opens the position list filtered by the chosen category. onCreateView builds the
 * items in display order and hands them to CategoryAdapter. onResume asks the adapter to redraw,
 * so each row's progress text, which CategoryListItem.getProgress computes at draw time, is worked
 * out again when the user returns. The list has a non-selectable header and footer, so list
 * positions run one ahead of adapter indexes.
 */
package com.welrolio.android.ui.fragment.position;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.CategoryListItem;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.KamasutraFragment;

import java.util.ArrayList;

public class KamasutraCategoryFragment extends KamasutraFragment{

	
	private CategoryAdapter adapter;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.standard_list, null);
		
		setTitle(R.string.viewgrid0);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		listView = view.findViewById(android.R.id.list);
		
		LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View header = headerInflater.inflate(R.layout.places_categories_list_header, null, false);
		View footer = headerInflater.inflate(R.layout.places_list_footer, null, false);
		
		// The header takes list position 0, and onItemClick subtracts one for it. Because it is
		// added as not selectable, tapping it never reaches onItemClick.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		listView.setOnItemClickListener(this);
		
		// Display order does not follow the filter numbers: the rows carry filters 1, 4, 5, 2, 6,
		// 9, 7, 3, 8. The filter must therefore be read from the item and never derived from the
		// row index.
		ArrayList<CategoryListItem>categories = new ArrayList<CategoryListItem>();
		
		CategoryListItem cat1 = new CategoryListItem();
		cat1.setName(getString(R.string.category1));
		cat1.setDescription(getString(R.string.give_and_you_shall_receive));
		cat1.setImageResourceID(R.drawable.ps1);
		cat1.setFilter(1);
		categories.add(cat1);
		
		CategoryListItem cat2 = new CategoryListItem();
		cat2.setName(getString(R.string.category2));
		cat2.setDescription(getString(R.string.enables_a_deep_connection));
		cat2.setImageResourceID(R.drawable.ps34);
		cat2.setFilter(4);
		categories.add(cat2);
		
		CategoryListItem cat3 = new CategoryListItem();
		cat3.setName(getString(R.string.category3));
		cat3.setDescription(getString(R.string.let_her_take_control));
		cat3.setImageResourceID(R.drawable.ps49);
		cat3.setFilter(5);
		categories.add(cat3);
		
		CategoryListItem cat4 = new CategoryListItem();
		cat4.setName(getString(R.string.category4));
		cat4.setDescription(getString(R.string.because_youre_worth_it));
		cat4.setImageResourceID(R.drawable.ps15);
		cat4.setFilter(2);
		categories.add(cat4);
				
		CategoryListItem cat5 = new CategoryListItem();
		cat5.setName(getString(R.string.category5));
		cat5.setDescription(getString(R.string.like_on_the_discovery_channel));
		cat5.setImageResourceID(R.drawable.ps58);
		cat5.setFilter(6);
		categories.add(cat5);
		
		CategoryListItem cat6 = new CategoryListItem();
		cat6.setName(getString(R.string.category6));
		cat6.setDescription(getString(R.string.start_by_stretching));
		cat6.setImageResourceID(R.drawable.ps102);
		cat6.setFilter(9);
		categories.add(cat6);
		
		CategoryListItem cat7 = new CategoryListItem();
		cat7.setName(getString(R.string.category7));
		cat7.setDescription(getString(R.string.eye_contact_guaranteed));
		cat7.setImageResourceID(R.drawable.ps77);
		cat7.setFilter(7);
		categories.add(cat7);
		
		CategoryListItem cat8 = new CategoryListItem();
		cat8.setName(getString(R.string.category8));
		cat8.setDescription(getString(R.string.when_he_deserves_a_reward));
		cat8.setImageResourceID(R.drawable.ps21);
		cat8.setFilter(3);
		categories.add(cat8);

		CategoryListItem cat9 = new CategoryListItem();
		cat9.setName(getString(R.string.category9));
		cat9.setDescription(getString(R.string.intimate_from_behind));
		cat9.setImageResourceID(R.drawable.ps91);
		cat9.setFilter(8);
		categories.add(cat9);
		
		adapter = new CategoryAdapter(getActivity(),categories);
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes getView run again so the progress text is recomputed. The adapter is set in
		// onCreateView, which runs before onResume.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		Bundle bundle = new Bundle();
		// Tapping the first category row gives list position 1 and adapter index 0, which passes
		// filter 1 as "stance_filter". The second row passes filter 4.
		bundle.putInt("stance_filter", adapter.getCategory(position - 1).getFilter());
		showMenuFragment(new KamasutraPositionListFragment(), bundle);
	}
	
	/**
	 * Adapter over the fixed category list. It keeps the ArrayList it was given and never changes
	 * it.
	 */
	class CategoryAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<CategoryListItem> categories;

		@Override
		public Object getItem(int position) {
			return getCategory(position);
		}
			
		public CategoryAdapter(Context context, ArrayList<CategoryListItem> categories){
			this.context = context;
			this.categories = categories;
		}
		
		@Override
		public int getCount() {
			return categories.size();
		}
		
		public CategoryListItem getCategory(int position){
			return categories.get(position);
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so no state carries over
		 * between rows. Progress, name, image and description all come from the item at the given
		 * adapter index.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.category_list_item, null);

			final CategoryListItem item = categories.get(position);
			
			TextView nameText = row.findViewById(R.id.list_item_position_name);
			TextView descriptionText = row.findViewById(R.id.list_item_position_description);
			ImageView iconImage = row.findViewById(R.id.list_item_position_icon);
			TextView percentageText = row.findViewById(R.id.list_item_position_percentage);

			percentageText.setText(item.getProgress(context));
			nameText.setText(item.getName());
			
			// An image id of -1 is skipped, leaving whatever image the layout defines.
			if (item.getImageResourceID() != -1) {
				iconImage.setImageResource(item.getImageResourceID());
			}

			descriptionText.setText(item.getDescription());
		
			nameText.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));
			percentageText.setTypeface(ResourceManager.getGeorgia(context));
			descriptionText.setTypeface(ResourceManager.getGeorgia(context));
			
			return row;
		}

		
		/**
		 * Every row reports id 0. onItemClick uses the position, not the id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
		

	}


	
}
