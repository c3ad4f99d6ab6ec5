/*
 * Startup screen. It loads the music, security and sound settings and the stance list, then
 * connects to the billing service and passes the in-app purchases already owned to
 * purchasesUpdated. Finally it forwards to the password screen or the home screen and finishes
 * itself. Purchases that arrive later through the listener take the same purchasesUpdated path.
 */
package com.welrolio.android.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.flurry.android.FlurryAgent;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.utils.MusicHandler;
import com.welrolio.android.utils.Security;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;

import java.util.List;

public class KamasutraLoadingScreenActivity extends KamasutraBaseActivity implements PurchasesUpdatedListener {

	private BillingClient billingClient;

	public KamasutraLoadingScreenActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//if we're not a tablet, restrict to portrait mode
		if (!Utils.isTablet(this)) {
			// Phones are locked to portrait; tablets keep free rotation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 1) load settings for enabling/disabling music
		MusicHandler.getMusicActivated(this);

		// 2) Load Security features settings
		Security.getSecurityActivated(this);

		// 3) Initialize SoundHandler
		SoundHandler.init(this);
		
		// 4) Initialize Stances 
		ResourceManager.getStanceList(this);

		// This activity is the listener, so purchase updates come back through onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this).setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int resultCode) {
				// 0 means the billing setup succeeded
				if (billingClient != null && !isFinishing() && resultCode == 0) {
					// Skipped when setup failed, when the client was released in onDestroy, or
					// when the activity is finishing; hasChanged is true for this first query.
					Purchase.PurchasesResult res = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
					purchasesUpdated(res.getPurchasesList(), true);
				}
				// Runs whatever the setup result was, so a failed billing setup still leads on to
				// the next screen.
				chooseScreen();
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (billingClient != null) {
			// Ending the connection and clearing the field makes a late setup callback skip the
			// purchase query.
			billingClient.endConnection();
		}
		billingClient = null;
	}

	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
		// Only response code 0 is processed, and these updates pass hasChanged as false.
		if(responseCode == 0) {
			purchasesUpdated(purchases, false);
		}
	}

	public void chooseScreen() {
		Intent intent;
		// if welroLio has been locked
		// show password screen first
		if (Security.activated) {
			intent = new Intent(this, KamasutraPasswordScreenActivity.class);
			intent.putExtra("on_launch", true);
		} else {
			intent = new Intent(this, KamasutraHomeActivity.class);
		}
		startActivity(intent);
		// Zero animation ids remove the transition animation between this screen and the next.
		overridePendingTransition(0,0);
		// Back from the next screen leaves the app instead of returning to this one.
		finish();
	}

}
