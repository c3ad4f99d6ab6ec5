/*
 * Base activity that applies billing results and can open a store listing. activityID is left for
 * subclasses to fill; the home screen sets it in its constructor.
 */
package com.welrolio.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;

import java.util.List;

public abstract class KamasutraBaseActivity extends AppCompatActivity {
	
	protected int activityID;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void purchasesUpdated(List<Purchase> updatedPurchases, boolean hasChanged) {
		// A null or empty purchase list returns early, so nothing is reloaded and no download
		// starts.
		if (updatedPurchases == null || updatedPurchases.isEmpty()) {
			return;
		}

		// The inventory is updated first; then stances, achievements, ideas and places are
		// reloaded and the downloader is started.
		PurchaseHelper.getInstance(this).updateInventory(this, updatedPurchases, hasChanged);

		ResourceManager.reloadStances(this);
		ResourceManager.reloadAchievements(this);
		ResourceManager.reloadIdeas(this);
		ResourceManager.reloadPlaces(this);
		Utils.startDownloader(this);
	}
	
	public void goToMarket() {
		String androidMarketKey = "com.lovekamasutra.ikamasutralite";
		openMarketPage(androidMarketKey);

	}
	
	private void openMarketPage(final String androidMarketKey){
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + androidMarketKey));
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Utils.makeToast(this, getString(R.string.cannot_connect_message));
		}
	}

}
