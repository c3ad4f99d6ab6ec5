/*
 * Shows a fixed list of eight place categories between a header and a footer, and sends each tap
 * either to the place list for that category or to the store. The list and its adapter are rebuilt
 * in onResume, so the purchase check through ResourceManager.hasSku(…, 21) is read again whenever
 * the screen comes back. Adapter indices start at 0, while ListView positions count the header as
 * 1. For that reason getItem subtracts one, and getView adds one before calling isItemUnlocked.
 * Without the purchase only the "home" row opens places; the "all" row and every other row lead to
 * the store.
 */
package com.welrolio.android.ui.fragment.places;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolio.android.R;
import com.welrolio.android.data.KamasutraListItem;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.KamasutraLoveStoreFragment;
import com.welrolio.android.utils.billing.PurchaseHelper;

import java.util.ArrayList;

public class KamasutraPlacesCategoriesFragment extends KamasutraFragment {
	private ListView listView;
	/**
	 * Replaced by buildList on every resume; onItemClick reads rows through whichever instance is
	 * current.
	 */
	private CategoriesAdapter adapter; 
	/**
	 * Adds the non-selectable header and footer but sets no adapter. The adapter is attached
	 * later, in onResume through buildList.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { View mainView = inflater.inflate(R.layout.position_list, null);
		listView = mainView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		View header = inflater.inflate(
				R.layout.places_categories_list_header, null, false);
		View footer = inflater.inflate(
				R.layout.places_list_footer, null, false);
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		setTitle(R.string.places_title);

		
		return mainView;
	}
	/**
	 * Builds the category rows and sets a new adapter. Running it on every resume refreshes the
	 * lock labels and progress after a purchase.
	 */
	private void buildList() {
		ArrayList<KamasutraListItem> categories = new ArrayList<KamasutraListItem>();
		KamasutraListItem category0 = new KamasutraListItem();
		// Row 0 reads "all" once the SKU is owned, and otherwise shows the unlock prompt built
		// around that word. onItemClick builds the same prompt to recognise this row.
		if (ResourceManager.hasSku(getActivity().getApplicationContext(), 21)){category0.setName(getString(R.string.all));	
		} else {category0.setName(getString(R.string.unlock_selection,getString(R.string.all)));	
		}
		category0.setImageResourceID(R.drawable.plcat0);
		categories.add(category0);

		KamasutraListItem category1 = new KamasutraListItem();
		category1.setName(getString(R.string.places_home));
		category1.setImageResourceID(R.drawable.plcat1);
		categories.add(category1);

		KamasutraListItem category2 = new KamasutraListItem();
		category2.setName(getString(R.string.places_around_the_house));
		category2.setImageResourceID(R.drawable.plcat2);
		categories.add(category2);

		KamasutraListItem category3 = new KamasutraListItem();
		category3.setName(getString(R.string.places_public));
		category3.setImageResourceID(R.drawable.plcat3);
		categories.add(category3);

		KamasutraListItem category4 = new KamasutraListItem();
		category4.setName(getString(R.string.places_transportation));
		category4.setImageResourceID(R.drawable.plcat4);
		categories.add(category4);

		KamasutraListItem category5 = new KamasutraListItem();
		category5.setName(getString(R.string.places_outdoors));
		category5.setImageResourceID(R.drawable.plcat5);
		categories.add(category5);

		KamasutraListItem category6 = new KamasutraListItem();
		category6.setName(getString(R.string.places_obscure));
		category6.setImageResourceID(R.drawable.plcat6);
		categories.add(category6);

		KamasutraListItem category7 = new KamasutraListItem();
		category7.setName(getString(R.string.places_sporting_venues));
		category7.setImageResourceID(R.drawable.plcat7);
		categories.add(category7);

		// A fresh adapter every time, so names, lock state and progress are all recomputed from
		// ResourceManager.
		adapter= new CategoriesAdapter(this.getActivity(), categories);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		super.onItemClick(parent, v, position, id);
		KamasutraListItem t = (KamasutraListItem) adapter.getItem(position);
		// The row opens places only if it is not showing the unlock prompt and isItemUnlocked
		// accepts its header-inclusive position; anything else goes to the store.
		if (t.getName()!=getString(R.string.unlock_selection,getString(R.string.all)) && adapter.isItemUnlocked(position)){
		Bundle b = new Bundle();
		// The raw ListView position is sent, header included; KamasutraPlacesFragment subtracts
		// one, so "home" at position 2 arrives there as category 1.
		b.putInt("category", position);
		b.putString("title", t.getName());
		showMenuFragment(new KamasutraPlacesFragment(), b);} else
		{
			Bundle b = new Bundle();
			// Locked rows and the unlock prompt open the store for the places SKU, which is passed
			// as both sku and skuname.
			b.putString("sku", PurchaseHelper.skuNamePlaces);
			b.putString("skuname", PurchaseHelper.skuNamePlaces);
			showMenuFragment(new KamasutraLoveStoreFragment(), b);	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here lets the row labels and dimming reflect a purchase made in the store
		// fragment.
		buildList();
	}

	 /**
	  * Opens a chooser for a mailto URI with a fixed recipient, subject and body. Spaces are
	  * replaced with %20 by hand because the concatenated string is parsed as a URI as it stands.
	  */
	 public void onEmailClick(View v) {
          String myEmailAddress = "suggestions@app.example";
          String mySubject = "My place suggestion";
       			  String myBody = "English place title:\n";
          Intent intent = new Intent(Intent.ACTION_SENDTO);
          intent.setData(Uri.parse(("mailto:" + myEmailAddress + "?subject=" + mySubject  + "&body=" + myBody).replace(" ", "%20")));
          startActivity(Intent.createChooser(intent, getString(R.string.moregrid_bymovie)));
	 }
	class CategoriesAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<KamasutraListItem> items;
		private LayoutInflater inflater;
		
		public CategoriesAdapter(Context context, ArrayList<KamasutraListItem> items) {
			this.context = context;
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		// list positions are shifted by one because of the header view
		public Object getItem(int pos) {
			return items.get(pos - 1);
		}
/**
 * Takes a ListView position with the header counted. With the SKU every row is open; without it
 * only position 2, the "home" row, is.
 */
public boolean isItemUnlocked(int pos){
	if (ResourceManager.hasSku(context,21)){return true;} else {
if (pos==2){return true;} else {return false;}}}
		public long getItemId(int pos) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.places_list_item, null);
			}
			// getView receives adapter indices starting at 0, unlike getItem, so no header offset
			// applies here.
			final KamasutraListItem category = items.get(position);
			final TextView name = view.findViewById(R.id.list_item_position_name);
			final ImageView image = view.findViewById(R.id.list_item_position_icon);
			final TextView progress = view.findViewById(R.id.list_item_position_percentage);
			progress.setText(ResourceManager.getCategoryProgress(context, position)+"%");
			progress.setVisibility(View.VISIBLE);
			// The "all" row hides its percentage while it shows the unlock prompt.
			if (position==0 && !ResourceManager.hasSku(context, 21)){progress.setVisibility(View.GONE);}
			name.setText(category.getName());
			if (category.getImageResourceID() != -1) {
				image.setImageResource(category.getImageResourceID());
			}
			name.setTypeface(ResourceManager.getGeorgia(context));
			progress.setTypeface(ResourceManager.getGeorgia(context));
			// position+1 converts the index back to a ListView position for isItemUnlocked. Row 0
			// is excluded because its label already shows its lock. For example, without the SKU
			// index 1 becomes 2 and stays normal, while index 3 becomes 4 and is dimmed.
			if(!isItemUnlocked(position+1) && position>0){
				//lock categories via opacity and text effects if products not purchased
						image.setAlpha(50);
						name.setEnabled(false);
						name.setShadowLayer(0,0,0,Color.WHITE);
						progress.setEnabled(false);
						progress.setShadowLayer(0,0,0,Color.WHITE);
    			
			} 
			return view;
		}

	}

}
