/*
 * Lists the achievement categories, an "All" row followed by four themed rows, each with a
 * completion percentage. Tapping a row opens either the store or the achievements list.
 * onCreateView inflates the list with a header and footer that cannot be clicked, and onResume
 * rebuilds the adapter through buildList, so purchases and progress made elsewhere show on return.
 * Lock state depends only on owning SKU 23. Without it, the themed rows are dimmed, the "All" row
 * shows the unlock text and hides its percentage, and every tap leads to the store.
 */
package com.welrolio.android.ui.fragment.achievements;

import android.content.Context;
import android.content.Intent;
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

public class KamasutraAchievementsCategoriesFragment extends KamasutraFragment{

    private ListView listView;
    private CategoryAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Inflate Layout
        View categories = inflater.inflate(R.layout.position_list, null);	

        // Define list view
        listView = categories.findViewById(android.R.id.list);
        // Taps reach onItemClick below, which calls the superclass handler first.
        listView.setOnItemClickListener(this);
        
        // Header
        View header = inflater.inflate(R.layout.places_categories_list_header, null, false);
        
        // Footer
        View footer = inflater.inflate(R.layout.places_list_footer, null, false);
        
        // Add to listview
        listView.addHeaderView(header, null, false);
        // Header and footer cannot be selected, and the header shifts every click position by one
        // relative to the adapter's items.
        listView.addFooterView(footer, null, false);

        setTitle(R.string.achievements_title);
        
        return categories;    	
    }
    
	private void buildList() {

		// Data
		ArrayList<KamasutraListItem> listItems = new ArrayList<KamasutraListItem>(); 

		// Define Items
		KamasutraListItem allItem = new KamasutraListItem();
		// Owning SKU 23 shows the plain "All" name; otherwise the name is wrapped in the
		// unlock_selection text.
		if (ResourceManager.hasSku(getActivity().getApplicationContext(), 23)) {
			allItem.setName(getString(R.string.all));
		} else {
			allItem.setName(getString(R.string.unlock_selection,getString(R.string.all)));
		}
		allItem.setImageResourceID(R.drawable.plcat0);
		// Category 0 stands for all categories; the other rows use the ResourceManager constants.
		allItem.setCategory(0);
		listItems.add(allItem);
		
		KamasutraListItem romanticItem = new KamasutraListItem();
		romanticItem.setName(getString(R.string.romantic));
		romanticItem.setImageResourceID(R.drawable.icon_romantic);
		romanticItem.setCategory(ResourceManager.ROMANTIC);
		listItems.add(romanticItem);
		
		KamasutraListItem roleplayItem = new KamasutraListItem();
		roleplayItem.setName(getString(R.string.roleplay));
		roleplayItem.setImageResourceID(R.drawable.icon_roleplay);
		roleplayItem.setCategory(ResourceManager.ROLEPLAY);
		listItems.add(roleplayItem);
		
		KamasutraListItem locationsItem = new KamasutraListItem();
		locationsItem.setName(getString(R.string.locations));
		locationsItem.setImageResourceID(R.drawable.icon_locations);
		locationsItem.setCategory(ResourceManager.LOCATIONS);
		listItems.add(locationsItem);
		
		KamasutraListItem intimateItem = new KamasutraListItem();
		intimateItem.setName(getString(R.string.intimate));
		intimateItem.setImageResourceID(R.drawable.icon_sexual);
		intimateItem.setCategory(ResourceManager.INTIMATE);
		listItems.add(intimateItem);
		
		// Adapter
		adapter = new CategoryAdapter(getActivity(), listItems);
		
		// Set Adapter
        listView.setAdapter(adapter);

	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	super.onItemClick(parent, view, position, id);
    	
		// Selected Item
		KamasutraListItem cItem = (KamasutraListItem)adapter.getItem(position);
		
		// Unlock!
		if ((cItem.getName() ==  getString(R.string.unlock_selection,getString(R.string.all))) || 
			!adapter.isUnlocked(position)) {
		    // Without SKU 23, isUnlocked is false for every row, so every tap ends here. It opens
		    // the store with the achievements SKU under both keys and returns before the
		    // achievements list can be shown.
		    Bundle b = new Bundle();
		    b.putString("sku", PurchaseHelper.skuNameAchievements);
		    b.putString("skuname", PurchaseHelper.skuNameAchievements);
		    showMenuFragment(new KamasutraLoveStoreFragment(),b);
		    return;
		}
		    
		// Bundle
		Bundle bundle = new Bundle(); 
		// The achievements fragment receives the category code, and the row's displayed name as
		// its title.
		bundle.putInt("category", cItem.getCategory());
		bundle.putString("title", cItem.getName());		
		showMenuFragment(new KamasutraAchievementsFragment(),bundle);
    }
    
    @Override
	public void onResume() {
		super.onResume();
        // Rebuilt on every resume rather than once in onCreateView, so names, lock state and
        // percentages are recomputed.
        buildList();
	}
	
    public void onEmailClick(View v) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        // Spaces become %20 because a mailto URI cannot hold raw spaces. ACTION_SENDTO with mailto
        // data offers only apps that handle that scheme.
        emailIntent.setData(Uri.parse("mailto:suggestions@mail.example?subject=My place suggestion&body=English place title:\n".replace(" ", "%20")));
        startActivity(Intent.createChooser(emailIntent, getString((R.string.moregrid_bymovie))));
    }
	
    /**
     * 
     * CategoryAdapter
     */
    class CategoryAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<KamasutraListItem> items;

        public CategoryAdapter(Context context, ArrayList<KamasutraListItem> cats) {
            this.context = context;
            items = cats;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            // Takes ListView positions, which count the header row, so position 1 maps to
            // items[0]. getView, by contrast, receives positions that exclude the header.
            return items.get(location - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick carries no information.
            return 0;
        }
        
        public boolean isUnlocked(int position) {

        	// The position is ignored, so the answer is the same for every row.
        	if (ResourceManager.hasSku(context, 23)) {
        		return true;
        	}
        	return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is offered; only otherwise is a new one inflated.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.places_list_item, null);
            
            // Bind Data ( Name + Image )
            KamasutraListItem item = items.get(position);            
            TextView name = convertView.findViewById(R.id.list_item_position_name);
            ImageView icon = convertView.findViewById(R.id.list_item_position_icon);
            TextView percentage = convertView.findViewById(R.id.list_item_position_percentage);
            
            // Progress
            int progress = ResourceManager.getAchievementsCategoryProgress(context,item.getCategory());
            // The percentage is read from ResourceManager on every bind, so it reflects the latest
            // stored progress.
            percentage.setText(progress+ "%");
            percentage.setVisibility(View.VISIBLE);

            // Hide the percentage of the locked "All" item
            if (position == 0) {
                // The "All" row hides its percentage until SKU 23 is owned, while its name already
                // shows the unlock text.
                if (!ResourceManager.hasSku(context, 23)) {
                    percentage.setVisibility(View.GONE);
                }
            }
            
            // Set Text
            name.setText(item.getName());
            
            // Image
            if (item.getImageResourceID() != -1)
            	icon.setImageResource(item.getImageResourceID());

            name.setTypeface(ResourceManager.getGeorgia(context));
            percentage.setTypeface(ResourceManager.getGeorgia(context));
            
            // Locked
            if (!(isUnlocked(position+1)) && (position > 0)) {
                icon.setAlpha(50);
                name.setEnabled(false);
                name.setShadowLayer(0,0,0,android.graphics.Color.WHITE);
                percentage.setEnabled(false);
                percentage.setShadowLayer(0,0,0,android.graphics.Color.WHITE);
            } else {
                // A recycled row may have been dimmed.
                icon.setAlpha(255);
                name.setEnabled(true);
                percentage.setEnabled(true);
            }
            
            return convertView;
        }

    }
    
}
