/*
 * Shows a store list of purchasable SKUs in two sections, runs in-app billing through OpenIAB, and
 * turns taps into either a purchase or the opening of owned content. onCreate builds the billing
 * helper and starts asynchronous setup. When setup succeeds, an inventory query copies store
 * prices into the list items through inventoryListener and updatePrices, and a SKU given in the
 * arguments is bought at once. Purchase results come back through onActivityResult to the helper,
 * which reports to purchaseListener; that starts a download, and an Otto DownloadCompleteEvent
 * later refreshes the list.
 */
package com.welrolio.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.welrolio.android.Downloader;
import com.welrolio.android.R;
import com.welrolio.android.fragment.achievements.KamasutraAchievementsCategoriesFragment;
import com.welrolio.android.fragment.ideas.KamasutraIdeasCategoriesFragment;
import com.welrolio.android.fragment.places.KamasutraPlacesCategoriesFragment;
import com.welrolio.android.fragment.position.KamasutraPositionListFragment;
import com.squareup.otto.Subscribe;

import data.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import unnamed.SkuListItem;
import unnamed.SkuListAdapter;

import utils.DownloadCompleteEvent;
import utils.billing.PurchaseHelper;

public class KamasutraLovestoreFragment extends KamasutraFragment {

	private ListView listView;
	private MergeAdapter adapter;
	/**
	 * Both item lists are created once and reused when the view is rebuilt, so prices written by
	 * updatePrices stay on the same objects that the new adapters show.
	 */
	private ArrayList<SkuListItem> mainSkuItems;
	private ArrayList<SkuListItem> bonusSkuItems;
	/**
	 * SKU to buy as soon as billing setup succeeds, read from the "skuname" argument; it stays
	 * null when there are no arguments or no such key.
	 */
	String skuName = null;
	/**
	 * Set to null in onDestroy; both listeners check for null so that callbacks arriving after
	 * disposal are dropped.
	 */
	OpenIabHelper iabHelper;

	/**
	 * Handles the result of the inventory query started in the setup callback; on success it hands
	 * the inventory to updatePrices.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				error("Failed to query inventory: " + result);
				return;
			} else {

				Log.d("IABUtil", "Query inventory was successful.");

			}

			Log.d("IABUtil", "Initial inventory query finished; enabling main UI.");

			updatePrices(inventory);
		}
	};

	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("IABTester", "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Log.e("IABTester", "Error purchasing: " + result);
				return;
			}
			if (!verifyPurchase(purchase)) {
				error("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d("welrolio", "Purchase successful.");
			Downloader.startDownloadFor(getActivity(), PurchaseHelper.getSkuForPurchase(purchase));
			Toast.makeText(getActivity(), getString(R.string.thanks_for_purchase_download, PurchaseHelper.getSkuForPurchase(purchase)), Toast.LENGTH_LONG).show();
			updateUi();

		}
	};

	/**
	 * Looks up each item's SKU in the inventory and overwrites the price only when the store
	 * returned details, so an unknown SKU keeps its previous price. It changes the items only and
	 * does not notify the adapter itself.
	 */
	private void updatePrices(Inventory inventory) {

		for (SkuListItem item : bonusSkuItems) {
			SkuDetails skuDetails = inventory.getSkuDetails(item.getSku());
			if (skuDetails != null) {
				item.setPrice(skuDetails.getPrice());
			}
		}

		// Same lookup as the bonus loop above, applied to the main section's items.
		for (SkuListItem item : mainSkuItems) {
			SkuDetails skuDetails = inventory.getSkuDetails(item.getSku());
			if (skuDetails != null) {
				item.setPrice(skuDetails.getPrice());
			}
		}
	}

	boolean verifyPurchase(Purchase purchase) {

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			skuName = args.getString("skuname");
		}

		// One key is registered, under the Google Play store name, so OpenIAB can check purchase
		// signatures for that store.
		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
				.addStoreKey("com.google.play", PurchaseHelper.base64EncodedPublicKey);


		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d("welrolio", "Creating IAB helper.");
		iabHelper = new OpenIabHelper(getActivity(), builder.build());

		OpenIabHelper.enableDebugLogging(false);


		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("welrolio", "Starting setup.");
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("welrolio", "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(getActivity(), "Problem setting up in-app billing: " + result, Toast.LENGTH_LONG).show();
					return;
				}


				// Hooray, IAB is fully set up.
				Log.d("welrolio", "Setup successful. Querying inventory.");
				// Nine SKUs are queried with details requested (the true flag); those details are
				// where updatePrices gets its prices.
				List<String> skus = new ArrayList<String>();
				skus.add(PurchaseHelper.SKU1_INAPP);
				skus.add(PurchaseHelper.SKU2_INAPP);
				skus.add(PurchaseHelper.SKU3_INAPP);
				skus.add(PurchaseHelper.SKU4_INAPP);
				skus.add(PurchaseHelper.SKU5_INAPP);
				skus.add(PurchaseHelper.SKU6_INAPP);
				skus.add(PurchaseHelper.SKU7_INAPP);
				skus.add(PurchaseHelper.SKU8_INAPP);
				skus.add(PurchaseHelper.SKU9_INAPP);
				iabHelper.queryInventoryAsync(true, skus, inventoryListener);

				// A SKU passed in the arguments is bought right away
				if (skuName != null) {
					// Placed inside the setup callback so the purchase starts only after setup has
					// succeeded; on failure the return above skips it.
					startPurchaseFlow(skuName);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing releases the billing connection; clearing the field afterwards makes any
		// pending listener return early.
		if (iabHelper != null) iabHelper.dispose();
		iabHelper = null;
	}

	/**
	 * Initializes and returns the UI for the store
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903100, null);

		setTitle(2131165262);

		listView = (ListView) view.findViewById(android.R.id.list);

		// When a row is clicked
		listView.setOnItemClickListener(this);

		// Create the adapter
		adapter = new MergeAdapter();

		// Add all the sections
		addMainSection();
		// Sections are added in order, so merged positions run: main header, main items, spacer,
		// bonus header, bonus items, spacer. onItemClick relies on the adapter to map these
		// positions back.
		addBonusSection();

		listView.setAdapter(adapter);

		return view;

	}


	/**
	 * Sets the UI state based on current model state
	 */
	protected void updateUi() {
		// Prices and other changes are stored on the shared item objects, so notifying the merged
		// adapter is enough to redraw them.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("welrolio", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The helper returns true only for results that belong to its own purchase request
		// (request code 10001 from startPurchaseFlow); any other result goes to the superclass.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("welrolio", "onActivityResult handled by IABUtil.");
		}
	}

	@Subscribe public void downloadComplete(DownloadCompleteEvent event) {
		// The event may be posted from a thread other than the main one, so the toast and the
		// adapter refresh are moved to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "Download complete!", Toast.LENGTH_LONG).show();
				updateUi();
			}
		});
	}

	private void startPurchaseFlow(String skuName) {
		Log.d("welrolio", "Launching purchase flow for " + skuName);

		try {
			// Request code 10001 is what onActivityResult later matches; the empty string is the
			// developer payload. Any exception is only printed, so a failed launch shows nothing
			// to the user.
			iabHelper.launchPurchaseFlow(getSherlockActivity(), skuName, 10001, purchaseListener, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addMainSection() {

		// Built only on the first call for this fragment instance; later onCreateView calls wrap
		// the same items in a fresh SkuListAdapter.
		if (mainSkuItems == null) {
			mainSkuItems = new ArrayList<SkuListItem>();

			mainSkuItems.add(new SkuListItem(this, 8));

			mainSkuItems.add(new SkuListItem(this, 0));

			mainSkuItems.add(new SkuListItem(this, 6));

			mainSkuItems.add(new SkuListItem(this, 3));

			mainSkuItems.add(new SkuListItem(this, 4));

		}

		// Each section is a header view, an adapter of SKU rows and a spacer view, appended to the
		// shared MergeAdapter in that order.
		SkuListAdapter skuAdapter = new SkuListAdapter(getActivity(), mainSkuItems);
		adapter.addView(createHeaderView(getString(2131165271), true));
		adapter.addAdapter(skuAdapter);

		// Add a "spacer" on the bottom
		View footer = this.getActivity().getLayoutInflater().inflate(2130903087, null);
		adapter.addView(footer);
	}

	private void addBonusSection() {

		// Same one-time creation as the main list, with its own set of items.
		if (bonusSkuItems == null) {
			bonusSkuItems = new ArrayList<SkuListItem>();

			bonusSkuItems.add(new SkuListItem(this, 9));

			bonusSkuItems.add(new SkuListItem(this, 5));

			bonusSkuItems.add(new SkuListItem(this, 7));

		}

		SkuListAdapter skuAdapter = new SkuListAdapter(getActivity(), bonusSkuItems);
		adapter.addView(createHeaderView(getString(2131165260), true));
		adapter.addAdapter(skuAdapter);

		// Add a "spacer" on the bottom
		View footer = this.getActivity().getLayoutInflater().inflate(2130903087, null);
		adapter.addView(footer);
	}

	/**
	 * Creates a header view
	 *
	 * @param text the header text
	 * @param addPadding whether to use the padded header layout
	 * @return the header view
	 */
	private View createHeaderView(String text, boolean addPadding) {

		View view;
		TextView textView;
		// Both layouts expose the label under R.id.textLabel, so the text and typeface code below
		// works for either choice.
		if (addPadding) {
			view = this.getActivity().getLayoutInflater().inflate(2130903111, null);
			textView = (TextView) view.findViewById(R.id.textLabel);
		} else {
			view = this.getActivity().getLayoutInflater().inflate(2130903110, null);
			textView = (TextView) view.findViewById(R.id.textLabel);
		}
		textView.setText(text);
		textView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

		return view;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Headers and spacers are plain views rather than SkuListItem objects, so the instanceof
		// check lets only SKU rows react to a click.
		if (adapter.getItem(position) instanceof SkuListItem) {
			onSkuSelected(((SkuListItem) adapter.getItem(position)).getSku());

		}
	}

	/**
	 * An unowned SKU starts a purchase. An owned SKU opens content only once it is downloaded; an
	 * owned SKU that is not yet downloaded does nothing on tap. Places, achievements and ideas
	 * each open their own category screen. Any other SKU opens the position list, filtered by the
	 * value ResourceManager gives for the name and passed under "stance_filter".
	 */
	private void onSkuSelected(String skuName) {
		boolean hasSku = ResourceManager.hasSku(getActivity(), skuName);
		if (hasSku) {
			boolean isDownloaded = Downloader.isSKUDownloaded(getActivity(), skuName);

			if (isDownloaded) {
				if (skuName.equals(PurchaseHelper.skuNamePlaces)) {
					showMenuFragment(new KamasutraPlacesCategoriesFragment());

				} else {
					if (skuName.equals(PurchaseHelper.skuNameAchievements)) {
						showMenuFragment(new KamasutraAchievementsCategoriesFragment());
					} else {
						if (skuName.equals(PurchaseHelper.skuNameIdeas)) {
							showMenuFragment(new KamasutraIdeasCategoriesFragment());

						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("stance_filter", ResourceManager.getSKUForName(skuName));
							showMenuFragment(new KamasutraPositionListFragment(), bundle);
						}

					}
				}

			}

		} else {
			startPurchaseFlow(skuName);
		}
	}

}
