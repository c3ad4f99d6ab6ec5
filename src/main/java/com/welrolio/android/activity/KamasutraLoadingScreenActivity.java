/*
 * Launch screen that prepares app state and then hands off to the next activity. On creation it
 * starts crash reporting and locks phones to portrait. It deletes the share folder on external
 * storage, loads the music and security settings, initializes sounds and loads the stance list. It
 * then sets up OpenIAB with the Google Play key and, once setup succeeds, queries the inventory.
 * The inventory callback updates PurchaseHelper when the query works and then opens either the
 * password screen or the home activity.
 */
package com.welrolio.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import data.ResourceManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

import utils.MusicHandler;
import utils.Security;
import utils.SoundHandler;
import utils.Utils;
import utils.billing.PurchaseHelper;

public class KamasutraLoadingScreenActivity extends KamasutraBaseActivity {
	
	OpenIabHelper iabHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		
		// Tablets keep free rotation; only phones are locked.
		if (!Utils.isTablet(this)) {
			Log.d("welrolio", "SCREEN_ORIENTATION_PORTRAIT");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		File tmpdir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/ikamasutrashare/");
		// The share folder and everything under it are removed on each launch. A missing folder
		// just makes the call return false.
		deleteDirectory(tmpdir);

		MusicHandler.getMusicActivated(this);
		Security.getSecurityActivated(this);
		
		SoundHandler.init(this);
		
		// get all stances
		ResourceManager.getStanceList(this);
		
		// read in premium
		OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
				.addStoreKey("com.google.play", PurchaseHelper.base64EncodedPublicKey)
				.build();
		Log.d("welrolio", "Creating IAB helper.");
		iabHelper = new OpenIabHelper(this, options);
		OpenIabHelper.enableDebugLogging(false);
		Log.d("welrolio", "Starting setup.");
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("welrolio", "Setup finished.");

				// The inventory is queried only after a successful setup. Moving to the next
				// screen happens in that query's callback.
				if (result.isSuccess()) 
					iabHelper.queryInventoryAsync(inventoryListener);
			}
		});
	}
	
	public void chooseScreen() {
		Intent intent;
		
		// With security enabled the password screen comes first. on_launch tells it that it was
		// opened at startup.
		if (Security.activated) {
			intent = new Intent(this, KamasutraPasswordScreenActivity.class);
			intent.putExtra("on_launch", true);
		}
		else
			intent = new Intent(this, Utils.getHomeActivityClass(this));
		
		startActivity(intent);
		// Disables the transition animation into the next screen.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Every path through this callback ends in chooseScreen, so a failed query still moves on.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d("inventory", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null) 
			{
				Log.d("inventory", "iabHelper is null");
				
				chooseScreen();
				return;
			}

			// Is it a failure?
			if (result.isFailure())
			{
				Log.d("inventory", "isFailure");
				
				chooseScreen();
				return;
			}
			
			// The inventory is stored before the next screen starts, so that screen sees the
			// current purchases.
			PurchaseHelper.getInstance(KamasutraLoadingScreenActivity.this).updateInventory(KamasutraLoadingScreenActivity.this, inventory);
			
			chooseScreen();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(iabHelper != null)
			iabHelper.dispose();
		// Cleared so that a callback arriving later takes the null-helper path.
		iabHelper = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStart() {
	super.onStart();	
	FlurryAgent.setCaptureUncaughtExceptions(true);
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	public boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// listFiles returns null for unreadable directories or plain files
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Recurses into subdirectories first, so each directory is empty by the time
					// it is deleted.
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		// Returns whether the path itself was deleted. This is false when it never existed.
		return (path.delete());
	}
}
