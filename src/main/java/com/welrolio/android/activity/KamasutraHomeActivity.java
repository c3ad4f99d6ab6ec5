/*
 * Main screen that hosts a menu fragment in menucontainer and, when the layout has a
 * contentcontainer, a content fragment beside it, with an optional left drawer. Every fragment
 * change goes through showFragment, which replaces a container with a fade. In the two-pane layout
 * content goes to contentcontainer; in the single-pane layout it goes to menucontainer and is
 * added to the back stack. A bus listener rebuilds the current content fragment when a download
 * completes. Drawer callbacks switch which fragment supplies the options menu and the title. A
 * rate prompt is driven by a launch counter in shared preferences.
 */
package com.welrolio.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.welrolio.android.R;
import com.welrolio.android.event.BusSingleton;
import com.welrolio.android.fragment.KamasutraFragment;
import com.welrolio.android.fragment.KamasutraHomeFragment;
import com.welrolio.android.fragment.playlists.KamasutraPlaylistFragment;
import com.welrolio.android.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.fragment.position.KamasutraPositionListFragment;
import com.squareup.otto.Subscribe;

import data.ResourceManager;

import utils.DownloadCompleteEvent;
import utils.SoundHandler;
import utils.Utils;

public class KamasutraHomeActivity extends KamasutraActivity implements DrawerLayout.DrawerListener {

	DrawerLayout drawerLayout;
	private Object busListener;
	AlertDialog rateDialog;

	public KamasutraHomeActivity() {
		activityID = 33;
	}

	public static final String UPDATE_CONTENT_KEY = "update_content";
	public static String PREFS_NAME = "welroLioPrefsFile";
	public static String PREFS_SHOWRATE = "showRate2.0";
	public static String PREFS_STARTS = "starts2.0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_home);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerroot);

		// Only layouts containing the drawerroot view get a drawer. hasDrawer relies on this field
		// being null otherwise.
		if(hasDrawer())
		{
			drawerLayout.setDrawerListener(this);
			// A fully transparent scrim keeps the content from being dimmed while the drawer is
			// open.
			drawerLayout.setScrimColor(0x00000000); 
		}

		// On recreation the fragment manager restores the fragments itself, so adding them here
		// again would stack duplicates.
		if (savedInstanceState == null) {
			if (findViewById(R.id.contentcontainer)!=null)
				showContentFragment(new KamasutraPositionFragment(), null, false, false, null);

			showFragment(new KamasutraHomeFragment(), R.id.menucontainer, null, false);

			// A widget launch goes straight to its position. Opening the drawer and counting a
			// launch for the rate prompt happen only on a normal start.
			if(!handleWidgetIntent(getIntent())) {
				if(hasDrawer())
					drawerLayout.openDrawer(Gravity.LEFT); 
				showRate();
			}
		}

		// Routes through the overridden setTitle, so the title rule for the current layout applies
		// from the start.
		setTitle(getTitle());
		// Otto finds @Subscribe methods on the object it is given. Keeping the instance in a field
		// lets onDestroy unregister that same object.
		busListener = new Object() {
			@SuppressWarnings("unused")
			@Subscribe
			public void getMessage(DownloadCompleteEvent event)
			{
				// reload the content fragment
				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.contentcontainer);
				if(currentFragment instanceof KamasutraFragment) {
					
					try {
						Bundle args = currentFragment.getArguments();
						KamasutraFragment kamasutraFragment = ((KamasutraFragment)currentFragment);
						// The fragment supplies a fresh copy of itself. Showing it with the old
						// arguments and title rebuilds the screen with the downloaded content. Any
						// failure is swallowed.
						Fragment newFragment = kamasutraFragment.getNewInstance();
						if(newFragment != null)
							showContentFragment(newFragment, args, false, hasDrawer(), kamasutraFragment.getTitle().toString());
					} catch(Exception e) {
					}
				}
			}
		};
		BusSingleton.getInstance().register(busListener);

		// A plain informational dialog with only an OK button is shown whenever this call returns
		// true.
		if(ResourceManager.unlockOriginals(getApplicationContext())) {
		    AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    ad.setTitle("Valentine\u2019s Day is close!");
		    ad.setMessage("Plan your special night with a free copy of Starter Pack for a limited time only");
		    ad.setPositiveButton("OK", null);
		    ad.show();
		}

	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			BusSingleton.getInstance().unregister(busListener);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("recreated", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleWidgetIntent(intent);
	}

	@SuppressWarnings("deprecation")
	protected boolean handleWidgetIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		// Only intents carrying widget=true are handled. Each position extra is copied into the
		// fragment's arguments, defaulting to 0, false or null when absent.
		if (extras != null && extras.getBoolean("widget", false)) {
			Bundle args = new Bundle();
			args.putInt("stance_list_index",
					extras.getInt("stance_list_index"));
			args.putInt("stance_filter", extras.getInt("stance_filter"));
			args.putIntArray("positionids", extras.getIntArray("positionids"));
			args.putBoolean("frommore", extras.getBoolean("frommore"));
			args.putBoolean("widget", extras.getBoolean("widget"));
			showContentFragment(new KamasutraPositionFragment(), args);
			return true;
		}

		return false;
	}

	public void showRate() {

		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	    int starts = settings.getInt(PREFS_STARTS, 0);
	    boolean showRate = settings.getBoolean(PREFS_SHOWRATE, true);	    
	    // Once the flag is false the counter stops and the dialog never shows again.
	    if (showRate) {	        
	        // The check uses the count before the increment. Five earlier normal starts therefore
	        // make the sixth start show the dialog with 5. "Later" only dismisses it, so it
	        // reappears on every following start.
	        if(starts>=5){
	            showRateDialog(starts);
	        }
	        SharedPreferences.Editor editor = settings.edit();	        
	        editor.putInt(PREFS_STARTS, ++starts);		    
	        editor.commit();
	    }	   
	    
	}
	
	public void showRateDialog(int starts){
		//Show the rate screen here!
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The text shows the launch count.
		View layout = inflater.inflate(R.layout.rate, (ViewGroup)findViewById(R.id.rate_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.rate_title);   		
   		text.setText(String.format(getString(R.string.rate_text), starts));
   		   		
   		Button buttonRate = (Button) layout.findViewById(R.id.rate_button_yes);
   		buttonRate.setText(R.string.rate_yes);
   		buttonRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rate and never both clear the preference flag before dismissing. Rate then opens
				// the store page for this package.
				saveDissmissedRate();
	            // rateDialog is assigned below before show, so it is set by the time any button
	            // can be clicked.
	            rateDialog.dismiss();
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
				startActivity(browserIntent);
			}
		});
   		
   		Button buttonLater = (Button) layout.findViewById(R.id.rate_button_later);
   		buttonLater.setText(R.string.rate_later);
   		buttonLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();
			}
		});
   		
   		Button buttonNever = (Button) layout.findViewById(R.id.rate_button_never);
   		buttonNever.setText(R.string.rate_no);
   		buttonNever.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveDissmissedRate();
	            rateDialog.dismiss();
			}
		});
   		
   		
		AlertDialog.Builder inflatedDialogBuilder = new AlertDialog.Builder(this);
		inflatedDialogBuilder.setView(layout);
		rateDialog = inflatedDialogBuilder.create();
		rateDialog.setTitle(R.string.rate_title);
		rateDialog.show();
	}
	
	public void saveDissmissedRate() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_SHOWRATE, false);
        editor.commit();
	}

	public void showContentFragment(Fragment fragment, Bundle arguments) {
		showContentFragment(fragment,arguments,false,hasDrawer(),null);
	}
	
	public void showContentFragment(Fragment fragment, Bundle arguments, boolean addToBackStack) {
		showContentFragment(fragment, arguments, addToBackStack, hasDrawer(),null);
	}

	public void showContentFragment(Fragment fragment, Bundle arguments,
			boolean addToBackStack, boolean openDrawer,String tag) {
		// show the fragment in the contentcontainer if the layout has one
		// otherwise just navigate to the fragment
		if (findViewById(R.id.contentcontainer) != null) {
			showFragment(fragment, R.id.contentcontainer, arguments,
					addToBackStack,tag);
			if (hasDrawer() && openDrawer) {

				// open the drawer after a short delay
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						drawerLayout.openDrawer(Gravity.LEFT); 
					}
				}, 200);

			}
		} else
			showFragment(fragment, R.id.menucontainer, arguments, true,tag);
	}

	public void showContentFragment(Fragment fragment) {
		showContentFragment(fragment,null,false,hasDrawer(),null);
	}

	public void showMenuFragment(Fragment fragment) {
		showMenuFragment(fragment,null);
	}
	
	public void showMenuFragment(Fragment fragment,Bundle arguments) {
		// On tablets, list and playlist fragments are told through UPDATE_CONTENT_KEY to update
		// the content pane. A Bundle is created when the caller passed none.
		if(Utils.isTablet(this) && (fragment instanceof KamasutraPositionListFragment || fragment instanceof KamasutraPlaylistFragment))
		{
			if(arguments == null)
				arguments = new Bundle();
			arguments.putBoolean(KamasutraHomeActivity.UPDATE_CONTENT_KEY, true);
		}
		
		// Menu navigation always goes on the back stack, which also makes the up arrow appear.
		showFragment(fragment, R.id.menucontainer,arguments, true);
	}

	public void showFragment(Fragment fragment, int containerViewId,
			Bundle arguments, boolean addToBackStack) {
		showFragment(fragment,containerViewId,arguments,addToBackStack,null);	
	}
	
	public void showFragment(Fragment fragment, int containerViewId,
			Bundle arguments, boolean addToBackStack,String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(containerViewId, fragment);
		// Arguments are attached before commit, so the fragment can read them once it is created.
		// A null Bundle leaves it without arguments.
		fragment.setArguments(arguments);
		if (addToBackStack)
			transaction.addToBackStack(tag);
		transaction.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// process each onPrepareOptionsMenu as an event
		updateUpIndicator();
		return super.onPrepareOptionsMenu(menu);
	}

	protected void updateUpIndicator() {
		// The up arrow shows only while there is a fragment to pop.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		else
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {

		FragmentManager manager = getSupportFragmentManager();
		// Both casts expect a KamasutraFragment in each container. The menu fragment takes over
		// the options menu and the title while the drawer is open.
		KamasutraFragment currentFragment = (KamasutraFragment) manager
				.findFragmentById(R.id.menucontainer);
		currentFragment.setHasOptionsMenu(true);
		setTitle(currentFragment.getTitle());
		
		// clean the options of the content
		currentFragment = (KamasutraFragment) manager
				.findFragmentById(R.id.contentcontainer);
		currentFragment.setHasOptionsMenu(false);
	}

	@Override
	public void onDrawerClosed(View drawerView) {

		FragmentManager manager = getSupportFragmentManager();
		KamasutraFragment currentFragment = (KamasutraFragment) manager
				.findFragmentById(R.id.menucontainer);
		// The reverse of onDrawerOpened: the content fragment regains the options menu and the
		// title.
		currentFragment.setHasOptionsMenu(false);

		currentFragment = (KamasutraFragment) manager
				.findFragmentById(R.id.contentcontainer);
		currentFragment.setHasOptionsMenu(true);
		setTitle(currentFragment.getTitle());
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// without a drawer but with a contentcontainer, use the title of the menu fragment
		if (hasDrawer() || findViewById(R.id.contentcontainer) == null)
			super.setTitle(title);
		else
		{
			KamasutraFragment currentFragment = (KamasutraFragment) getSupportFragmentManager()
					.findFragmentById(R.id.menucontainer);
			// The menu fragment may not be attached yet during onCreate, so the given title is
			// used as a fallback.
			if(currentFragment != null)
				super.setTitle(currentFragment.getTitle());
			else
				super.setTitle(title);
		}

	}

	@Override
	public void onBackPressed() {
		// if we have a drawer, open the menu on backpress
		if(hasDrawer() && getSupportFragmentManager().getBackStackEntryCount() > 0
				&& !drawerLayout.isDrawerOpen(Gravity.LEFT))
			drawerLayout.openDrawer(Gravity.LEFT); 
		else
			super.onBackPressed();
	}

	protected boolean hasDrawer() { 
		return drawerLayout != null; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			SoundHandler.playSound(this, R.raw.click);

			// open the drawer when it is closed, otherwise go back
			if (hasDrawer() && !drawerLayout.isDrawerOpen(Gravity.LEFT))
				drawerLayout.openDrawer(Gravity.LEFT);
			else
				getSupportFragmentManager().popBackStack();
			return true;
		default:
			// Other items are not consumed here.
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Fragment menuFragment = getSupportFragmentManager().findFragmentById(
				R.id.menucontainer);
		if (menuFragment != null) {
			// Only the menu fragment receives forwarded results.
			menuFragment.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
