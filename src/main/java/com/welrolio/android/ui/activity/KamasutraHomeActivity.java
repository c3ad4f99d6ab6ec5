package com.welrolio.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.ShowDownloadCompleteToastEvent;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.ui.fragment.KamasutraHomeFragment;
import com.welrolio.android.ui.fragment.playlists.KamasutraPlaylistFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.squareup.otto.Subscribe;

/**
 * Main screen. On tablets the layout has a content_frame beside menu_frame, and on phones
 * everything goes into menu_frame.
 */
public class KamasutraHomeActivity extends KamasutraActivity {

	public static final String UPDATE_CONTENT_KEY = "update_content";

	private Object busListener;

	public KamasutraHomeActivity() {
		// Identifies this screen to the security hooks.
		activityID = ResourceManager.ACTIVITY_HOME;
	}

	// uses for showing rate dialog
	public static String PREFS_STARTS = "starts2.0";
	public static String PREFS_SHOWRATE = "showRate2.0";
	public static String PREFS_NAME = "welroLioPrefsFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.fragment_pager);
		// Fragments are created only on a fresh start. After recreation the fragment manager
		// restores them, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			
			//if we are on tablet
			if (findViewById(R.id.content_frame) != null) {
				KamasutraPositionFragment positionFragment = new KamasutraPositionFragment();
				showContentFragment(positionFragment, null, false, null);
			}
			
			KamasutraHomeFragment homeFragment = new KamasutraHomeFragment();
			showFragment(homeFragment, R.id.menu_frame, null, false);

			// A widget launch replaces the content and skips the rate prompt, so that start is not
			// counted.
			if (!handleWidgetIntent(getIntent())) {
				showRate();
			}
		}

		// In case we are orientation change and have a large icon bar
		// make sure the correct title is shown
		this.setTitle(getTitle());

		busListener = new Object() {

			@Subscribe public void onShowDownloadCompleteToastEvent(ShowDownloadCompleteToastEvent event) {
				// runOnUiThread makes the sound and toast run on the main thread, whichever thread
				// posted the event.
				runOnUiThread(() -> showDownloadCompleteToast());
			}

			private void showDownloadCompleteToast() {
				SoundHandler.playSound(KamasutraApplication.getAppContext(), R.raw.notificationsuccess);
				Toast.makeText(KamasutraApplication.getAppContext(), getString(R.string.download_complete), Toast.LENGTH_LONG).show();
			}
		};
		// Registered on every onCreate and paired with the unregister in onDestroy.
		BusSingleton.getInstance().register(busListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from unregister are logged, not rethrown.
			BusSingleton.getInstance().unregister(busListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a flag to the saved state before super writes the rest.
		outState.putBoolean("recreated", true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * We need to override this so we can update the intent for specifc widget
	 * clicks
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleWidgetIntent(intent);
	}

	/**
	 * Determiner whether the current intent is for presenting a new stance or
	 * plan from widget click
	 * 
	 * @param currIntent
	 * @return true if we handle a new intent
	 */
	protected boolean handleWidgetIntent(Intent currIntent) {
		Bundle extras = currIntent.getExtras();
		// Only intents whose widget flag is true are handled. Missing extras arrive as 0, null or
		// false from the Bundle getters.
		if (extras != null && extras.getBoolean("com/welrolio/android/widget", false) == true) {
			Bundle args = new Bundle();
			args.putInt("stance_list_index", extras.getInt("stance_list_index"));
			args.putInt("stance_filter", extras.getInt("stance_filter"));
			args.putIntArray("positionids", extras.getIntArray("positionids"));
			args.putBoolean("frommore", extras.getBoolean("frommore"));
			args.putBoolean("com/welrolio/android/widget", extras.getBoolean("com/welrolio/android/widget"));
			KamasutraPositionFragment positionFragment = new KamasutraPositionFragment();
			// On phones this lands in menu_frame on the back stack.
			showContentFragment(positionFragment, args);
			return true;
		}
		return false;
	}

	/**
	 * Show a "request" to rate the application via dialog once the app has
	 * been started often enough.
	 */
	public void showRate() {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int starts = prefs.getInt(PREFS_STARTS, 0);
		// Once "Rate" or "No thanks" stores false, neither counting nor prompting happens again.
		if (prefs.getBoolean(PREFS_SHOWRATE, true))
		{

			// The count is read before it is incremented. Starts 1 to 5 see 0 to 4 and get no
			// dialog; the 6th start sees 5 and shows it, as does every later start until
			// dismissed.
			if (starts >= 5) {
				showRateDialog(starts);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PREFS_STARTS, starts + 1);
			editor.apply();
		}
	}

	public void showRateDialog(int starts) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.moreinfo1)
				.setMessage(String.format(getString(R.string.rate_dialog_start), starts))
				.setPositiveButton(R.string.rate_dialog_button1, (dialogInterface, which) -> onRateClicked(dialogInterface, which))
				.setNeutralButton(R.string.rate_dialog_button3_start, (dialogInterface, which) -> onRemindLaterClicked(dialogInterface, which))
				.setNegativeButton(R.string.rate_dialog_button2_start, (dialogInterface, which) -> onNoThanksClicked(dialogInterface, which))
				.create();
		dialog.show();
	}

	private void onRateClicked(DialogInterface dialog, int which) {
		SoundHandler.playSound(this, R.raw.clickneutral);
		saveDismissedRate();
		goToMarket();
	}

	/**
	 * Only closes the dialog, and the counter keeps growing.
	 */
	private void onRemindLaterClicked(DialogInterface dialog, int which) {
		SoundHandler.playSound(this, R.raw.clickneutral);
	}

	private void onNoThanksClicked(DialogInterface dialog, int which) {
		SoundHandler.playSound(this, R.raw.clickneutral);
		saveDismissedRate();
	}

	public void saveDismissedRate() {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFS_SHOWRATE, false);
		editor.apply();
	}
	
	/**
	 * Shortcut to append the fragment passed in to the content_frame
	 * 
	 * @param fragment
	 */
	public void showContentFragment(Fragment fragment) {
		showContentFragment(fragment, null, false, null);
	}
	
	public void showContentFragment(Fragment fragment, Bundle args) {
		showContentFragment(fragment, args, false, null);
	}

	/**
	 * Shortcut to append the fragment passed in to the menu_frame if we don't
	 * have a content_frame presesnt (aka on tablets) or with args
	 * 
	 * @param fragment
	 * @param addToBackStack
	 */
	public void showContentFragment(Fragment fragment, Bundle args, boolean addToBackStack) {
		showContentFragment(fragment, args, addToBackStack, null);
	}

	/**
	 * Shortcut to append the fragment passed in to the menu_frame if we don't
	 * have a content_frame present (aka on tablets) or with args
	 * 
	 * @param fragment
	 * @param args
	 * @param addToBackStack
	 * @param tag
	 */
	public void showContentFragment(Fragment fragment, Bundle args, boolean addToBackStack, String tag) {
		//if we're in tablet mode use the secondary content frame, otherwise bump the standard menu frame
		if (findViewById(R.id.content_frame) != null) {
			showFragment(fragment, R.id.content_frame, args, addToBackStack, tag);
		} else {
			// On phones the fragment is always added to the back stack, whatever addToBackStack
			// says.
			showFragment(fragment, R.id.menu_frame, args, true, tag);
		}
	}

	/**
	 * Shortcut to show the fragment in the menu column
	 * 
	 * @param fragment
	 */
	public void showMenuFragment(Fragment fragment) {
		showMenuFragment(fragment, null);
	}

	/**
	 * Shortcut to show a menu fragment with args
	 * 
	 * @param fragment
	 * @param args
	 */
	public void showMenuFragment(Fragment fragment, Bundle args) {
		//if we're in tablet mode and going to a list fragment, make sure to update content too
		if (Utils.isTablet(this) && (fragment instanceof KamasutraPositionListFragment || fragment instanceof KamasutraPlaylistFragment)) {
			//if no args, make a bundle to send
			if (args == null) {
				args = new Bundle();
			}
			//send back "we want to replay the position for content when tapping on a tile
			args.putBoolean(UPDATE_CONTENT_KEY, true);
		}
		// Menu fragments are always added to the back stack.
		showFragment(fragment, R.id.menu_frame, args, true);
	}

	public void showFragment(Fragment fragment, int containerID, Bundle args, boolean addToBackStack) {
		showFragment(fragment, containerID, args, addToBackStack, null);
	}

	/**
	 * Shortcut function to switch to another fragment - add to back stack if
	 * passed in a Boolean
	 * 
	 * @param fragment
	 * @param containerID
	 * @param args
	 * @param addToBackStack
	 */
	public void showFragment(Fragment fragment, int containerID, Bundle args, boolean addToBackStack, String tag) {
		//setting up the fragment transition
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		//replace the fragment and set the fragment args
		fragmentTransaction.replace(containerID, fragment);
		// Arguments are set before the transaction commits. Null leaves the fragment without
		// arguments.
		fragment.setArguments(args);

		//if we want to add to the back stack for future back button pressing
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(tag);
		}

		//run the transaction via commitAllowingStateLoss
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The up arrow is shown only while the back stack is non-empty.
		updateUpIndicator();
		return super.onPrepareOptionsMenu(menu);
	}
	
	protected void updateUpIndicator() {
		if (getSupportActionBar() == null) {
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * Overriding the set title so we can set the correct header from the
	 * KamasutraFragment subclasses on load/back events
	 */
	@Override
	public void setTitle(CharSequence title) {
		//if this is the case then we are on tablet.
		if (findViewById(R.id.content_frame) != null) {
			// Whatever sits in menu_frame must be a KamasutraFragment, or this cast fails. An
			// empty frame falls back to the given title.
			KamasutraFragment currFragment = (KamasutraFragment) getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
			CharSequence fragTitle = currFragment != null ? currFragment.getTitle() : title;
			super.setTitle(fragTitle);
		} else {
			super.setTitle(title);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * In each kamasutra child activity we need to handle the navbar back event
	 * to pop the back stack
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pops synchronously, unlike the parent. A failure is logged and reported as unhandled.
		// Other items return false without reaching super.
		if (item.getItemId() == android.R.id.home) {
			try {
				SoundHandler.playSound(this, R.raw.tapgeneral);
				getSupportFragmentManager().popBackStackImmediate();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment currently in menu_frame gets the forwarded result.
		Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		if (currFragment != null) {
			currFragment.onActivityResult(requestCode, resultCode, data);
		}
	}


}
