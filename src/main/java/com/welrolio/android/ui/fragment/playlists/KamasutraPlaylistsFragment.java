/*
 * Shows the user's saved playlists and lets them create, open, rename, delete or play one as a
 * slideshow. onResume rebuilds the PlaylistAdapter from PlaylistHelper.getPlaylists, so the
 * adapter field is only set once the fragment has resumed. After that, each dialog changes both
 * the stored playlists through PlaylistHelper and the adapter's list, which keeps the screen in
 * step without a reload. A tap opens the playlist screen, while a long tap or a row's tried image
 * opens the options dialog in showEditAlert. The empty view's button and the add menu item both
 * lead to the name-entry dialog.
 */
package com.welrolio.android.ui.fragment.playlists;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolio.android.R;
import com.welrolio.android.data.PlaylistEntry;
import com.welrolio.android.data.PlaylistHelper;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.position.KamasutraSlideshowFragment;
import com.welrolio.android.utils.SoundHandler;

import java.util.ArrayList;

public class KamasutraPlaylistsFragment extends KamasutraFragment implements AdapterView.OnItemLongClickListener{

	/**
	 * Replaced on every onResume. The dialog callbacks read this field when they fire, so they act
	 * on whichever adapter is current at that moment.
	 */
	protected PlaylistAdapter adapter;
	private View createPlaylistButton;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.playlist_list, null);
		listView = view.findViewById(android.R.id.list);
		
		LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View headerView = headerInflater.inflate(R.layout.position_list_header, null, false);
		View footerView = headerInflater.inflate(R.layout.position_list_footer, null, false);
		View emptyView = view.findViewById(R.id.empty);
	
		((TextView)emptyView.findViewById(R.id.empty_text)).setText(R.string.playlist_create);
		((TextView)emptyView.findViewById(R.id.empty_text)).setTypeface(ResourceManager.getGeorgiaBold(getActivity()));
		
		// The header takes list position 0, so each row's list position is one more than its index
		// in the adapter. It is added as not selectable, so taps on it never reach
		// onItemClick.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setEmptyView(emptyView);
		
		// This button sits inside the empty view, so it can only be seen while the adapter has no
		// rows. onClick opens the name dialog for any view it receives.
		createPlaylistButton = emptyView.findViewById(R.id.create_playlist_button);
		createPlaylistButton.setOnClickListener(this);
		
		setTitle(R.string.playlists);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume means playlists saved while another fragment was shown appear
		// when this one returns.
		adapter = new PlaylistAdapter(getActivity(), PlaylistHelper.getPlaylists(getActivity()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		showNewPlaylistDialog();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Bundle bundle = new Bundle();
		// The first playlist row is list position 1, which maps to adapter entry 0.
		bundle.putSerializable("playlist", adapter.getEntry(position - 1));
		showMenuFragment(new KamasutraPlaylistFragment(), bundle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.playlists, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// The add item plays the tap sound and opens the same dialog as the empty-view button.
			// Other items go to the superclass.
			case R.id.add:{
				SoundHandler.playSound(getActivity(), R.raw.tapgeneral);
				showNewPlaylistDialog();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	

	/**
	 * Asks for a name and creates a playlist when OK is pressed. An empty or whitespace-only name
	 * just closes the dialog. The untrimmed text becomes the name. If PlaylistHelper.addPlaylist
	 * returns false, the name-exists toast is shown. On success the entry is appended to the
	 * adapter and its screen opens with "edit" set to true.
	 */
	private void showNewPlaylistDialog() {

		Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.playlist_name_of);
		final EditText input = new EditText(getActivity());
		input.requestFocus();
		dialogBuilder.setView(input);
		dialogBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String playlistName = input.getText().toString();
				
				if(playlistName.trim().length() == 0){
					return;
				}
				
				PlaylistEntry entry = new PlaylistEntry(playlistName);
				
				if(PlaylistHelper.addPlaylist(getActivity(),entry)){
					adapter.addEntry(entry);
					Bundle args = new Bundle();
					args.putSerializable("playlist", entry);
					args.putBoolean("edit", true);
					showMenuFragment(new KamasutraPlaylistFragment(), args);
				}else{
					Toast.makeText(getActivity(), getString(R.string.playlist_already_exists,playlistName), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, null);
		dialogBuilder.show();
	}



	/**
	 * Holds the playlists in the order PlaylistHelper returned them and appends new ones at the
	 * end. It keeps the ArrayList it was given, so addEntry and removeEntry change that same list
	 * object.
	 */
	class PlaylistAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}
			
		public PlaylistAdapter(Context context, ArrayList<PlaylistEntry> playlistEntries){
			inflater = LayoutInflater.from(context);
			this.entries = playlistEntries;
		}
		
		@Override
		public int getCount() {
			return entries.size();
		}
		
		public void addEntry(PlaylistEntry playlistEntry){
			entries.add(playlistEntry);
			notifyDataSetChanged();
		}
	
		public PlaylistEntry getEntry(int position){
			return entries.get(position);
		}

		/**
		 * Recycled rows reuse their ItemHolder, which skips the lookups and typeface setup. Text,
		 * tag and listener are still set on every call, because a recycled row may have shown a
		 * different playlist before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemHolder holder;
			
		    if (convertView == null) {
		        convertView = inflater.inflate(R.layout.playlist_list_item, null);
		        holder = new ItemHolder();
		        holder.nameText = convertView.findViewById(R.id.list_item_position_name);
		        holder.descriptionText = convertView.findViewById(R.id.list_item_position_description);
		        holder.iconImage = convertView.findViewById(R.id.list_item_position_icon);
		        holder.triedImage = convertView.findViewById(R.id.list_item_position_tried);
		        
		        holder.descriptionText.setTypeface(ResourceManager.getGeorgia(getActivity()));
		        holder.nameText.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));
		        
		        convertView.setTag(holder);
		    } else {
		        holder = (ItemHolder) convertView.getTag();
		    }
			
			PlaylistEntry entry = entries.get(position);
			holder.nameText.setText(entry.getName());
			// The description is the position count, a space and a localized word. For example,
			// three ids give "3 " followed by that string.
			holder.descriptionText.setText(entry.getPositionIds().size() + " " + getResources().getString(R.string.lovestore_positions));
			// The listener reads the entry back from this tag when clicked, so it always acts on
			// the playlist the row currently shows.
			holder.triedImage.setTag(entry);
			
			holder.triedImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showEditAlert((PlaylistEntry)v.getTag());
				}
			});
			
			return convertView;
		}
		
		/**
		 * ArrayList.remove matches by PlaylistEntry.equals and removes only the first match. The
		 * list is redrawn whether or not anything was removed.
		 */
		public void removeEntry(PlaylistEntry entry){
			entries.remove(entry);
			notifyDataSetChanged();
		}
		
		class ItemHolder {
			TextView nameText;
			TextView descriptionText;
			ImageView iconImage;
			ImageView triedImage;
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
	}
	
	/**
	 * Builds the options dialog from the playlist_options array. When the playlist has no
	 * positions, the first array item is dropped and the rest shift down by one; for example, a
	 * three-item array becomes a two-item list starting at the old second item. Choices are
	 * handled by matching their text, not their index, so the shift does not change which branch
	 * runs.
	 */
	protected void showEditAlert(final PlaylistEntry entry) {
		
		final String[] options = getResources().getStringArray(R.array.playlist_options);
		final String[] filteredOptions;
		
		if(entry.getPositionIds().isEmpty()){
			filteredOptions = new String[options.length - 1];
			System.arraycopy(options, 1, filteredOptions, 0, options.length - 1);
		}else{
			filteredOptions = options;
		}
		
		Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setItems(filteredOptions, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Each branch compares the chosen text with a string resource. A choice that
				// matches none of the three branches does nothing.
				if(filteredOptions[which].equals(getString(R.string.playlist_delete))){
					
					Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
					deleteDialogBuilder.setMessage(getString(R.string.playlist_delete_msg, entry.getName()));
					deleteDialogBuilder.setPositiveButton(R.string.playlist_delete,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The playlist is removed from storage first, then from the adapter,
							// which redraws the list.
							PlaylistHelper.removePlaylist(getActivity(), entry);
							adapter.removeEntry(entry);
						}
						
					});
					
					deleteDialogBuilder.setNegativeButton(android.R.string.cancel, null);
					deleteDialogBuilder.show();
					
				}else if(filteredOptions[which].equals(getString(R.string.playlist_rename))){
					
					Builder renameDialogBuilder = new AlertDialog.Builder(getActivity());
					renameDialogBuilder.setTitle(R.string.playlist_name_of);
					final EditText input = new EditText(getActivity());
					input.setText(entry.getName());
					input.requestFocus();
					
					renameDialogBuilder.setView(input);
					renameDialogBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String playlistName = input.getText().toString();
							
							if(playlistName.trim().length() == 0){
								return;
							}
							
							// A rename builds a new entry carrying the old position ids and stores
							// it before deleting the old one. If the new name is refused, the
							// original is left untouched and only the toast shows. On success the
							// renamed playlist moves to the end of the list, because addEntry
							// appends.
							PlaylistEntry newEntry = new PlaylistEntry(playlistName);
							newEntry.setIds(entry.getPositionIds());
							
							if(PlaylistHelper.addPlaylist(getActivity(),newEntry)){
								PlaylistHelper.removePlaylist(getActivity(), entry);
								adapter.addEntry(newEntry);
								adapter.removeEntry(entry);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getActivity(), getString(R.string.playlist_already_exists,playlistName), Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					renameDialogBuilder.setNegativeButton(android.R.string.cancel, null);
					renameDialogBuilder.show();
					
				}else if(filteredOptions[which].equals(getString(R.string.slideshow))){
					
					Bundle bundle = new Bundle();
	    			// The slideshow receives the playlist's ids as an int array and starts at
	    			// index 0 with the ALL filter. Landscape is requested before the fragment is
	    			// shown.
	    			bundle.putInt("stance_list_index", 0);
					bundle.putInt("stance_filter", ResourceManager.ALL);
					bundle.putIntArray("positionids", entry.getIdsArray());
					bundle.putBoolean("frommore", true);
					
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					showContentFragment(new KamasutraSlideshowFragment(), bundle);
					
				}
			}
			
		});
		
		dialogBuilder.create().show();
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-row offset as onItemClick. Returning true consumes the long press, so
		// the tap handler does not also run.
		showEditAlert(adapter.getEntry(position - 1));
		return true;
	}
	
}
