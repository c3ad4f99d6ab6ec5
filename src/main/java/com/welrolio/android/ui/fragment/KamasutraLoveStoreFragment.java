/*
 * Shows an in-app store listing position packs and challenge packs, with prices from Google Play
 * Billing, and either sells or opens the chosen pack. On creation the fragment connects a
 * BillingClient and, once setup succeeds, asks for details of every SKU from PurchaseHelper; the
 * reply fills in the prices, refreshes the list and may start a purchase named in the arguments.
 * The list is one MergeAdapter holding two sections, each a header view, a StoreAdapter over a
 * shared StoreItem list, and a footer view. Purchase results, download-complete events and price
 * replies all end in notifyDataSetChanged so each row re-reads ownership and download state.
 */
package com.welrolio.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.commonsware.cwac.merge.MergeAdapter;
import com.welrolio.android.R;
import com.welrolio.android.data.KamasutraListItem;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.fragment.achievements.KamasutraAchievementsCategoriesFragment;
import com.welrolio.android.ui.fragment.ideas.KamasutraIdeasCategoriesFragment;
import com.welrolio.android.ui.fragment.places.KamasutraPlacesCategoriesFragment;
import com.welrolio.android.ui.fragment.position.KamasutraPositionListFragment;
import com.welrolio.android.utils.DownloadCompleteEvent;
import com.welrolio.android.utils.Downloader;
import com.welrolio.android.utils.SoundHandler;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class KamasutraLoveStoreFragment extends KamasutraFragment implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Rebuilt in each onCreateView, so it holds only the views of the current list.
     */
    private MergeAdapter adapter;
    /**
     * Built once on first use and kept across view recreation, so prices already applied survive
     * when the view is rebuilt.
     */
    private ArrayList<StoreItem> positionItems;
    private ArrayList<StoreItem> challengeItems;

    /**
     * SKU passed as the "skuname" argument; its purchase flow starts once SKU details have
     * arrived, then it is cleared.
     */
    private String pendingSku;
    private BillingClient billingClient;
    /**
     * Stays null until a successful details reply; launchPurchaseFlow needs it to find the
     * SkuDetails for a SKU.
     */
    private List<SkuDetails> skuDetails = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments pendingSku stays null and no purchase starts on its own.
            pendingSku = arguments.getString("skuname");
        }

        // The fragment itself is the purchase listener, so purchase results arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getKamasutraActivity()).setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                // onDestroy nulls billingClient, so a setup reply that arrives after destruction
                // is dropped here instead of starting a query.
                if (billingClient != null && isValid() && responseCode == BillingClient.BillingResponse.OK) {
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    builder.setSkusList(PurchaseHelper.getAllSKUs()).setType(BillingClient.SkuType.INAPP);
                    // The reply comes back to onSkuDetailsResponse on this fragment.
                    billingClient.querySkuDetailsAsync(builder.build(), KamasutraLoveStoreFragment.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ListView currentListView;
        View kamasutraView = inflater.inflate(R.layout.position_list, null);

        this.setTitle(R.string.lovestore_header_text);

        currentListView = kamasutraView.findViewById(android.R.id.list);
        currentListView.setOnItemClickListener(this);

        // A fresh merge adapter avoids adding the sections a second time when the view is
        // recreated.
        this.adapter = new MergeAdapter();

        // The order of these two calls sets the on-screen order: positions first, then challenges.
        addPositionsSection();
        addChallengesSection();

        currentListView.setAdapter(adapter);

        return kamasutraView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ending the connection and then clearing the field lets the billing callbacks above tell
        // that the fragment is gone.
        if (billingClient != null)
            billingClient.endConnection();

        billingClient = null;
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long anID) {
        super.onItemClick(aParent, aView, aPosition, anID);

        // The merge adapter also returns the header and footer views at their positions, so only
        // real store rows act on a click.
        if (adapter.getItem(aPosition) instanceof StoreItem) {
            StoreItem item = (StoreItem) adapter.getItem(aPosition);
            openStoreItem(item.getSku());
        }
    }

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            Log.d("welrolio", "Purchase successful.");

            // The purchases list is passed on as received, and it may be null.
            getKamasutraActivity().purchasesUpdated(purchases, false);
            SoundHandler.playSound(getActivity(), R.raw.notificationsuccess);
            // The refresh makes the bought row drop its price and show the disclosure icon once
            // its content is downloaded.
            refreshList();

        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else {
            Log.d("welrolio", "Error purchasing: " + responseCode);
            // Any response other than OK or USER_CANCELED ends in this generic message.
            Utils.makeToast(getKamasutraActivity(), getString(R.string.billing_not_supported_message));
        }
    }

    @Override
    public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
            // The details are cached before the pending purchase below, because launchPurchaseFlow
            // looks them up in this field.
            skuDetails = skuDetailsList;
            applyPrices(skuDetailsList);

            refreshList();

            if (pendingSku != null) {
                launchPurchaseFlow(pendingSku);
                // Clearing it means a later details reply will not start the same purchase again.
                pendingSku = null;
            }

        } else {
            Log.d("welrolio", "Failed to query inventory: " + responseCode);
        }
    }

    /**
     * Event-bus subscriber; the refresh is posted to the UI thread, because notifyDataSetChanged
     * redraws views.
     */
    @Subscribe
    public void downloadComplete(DownloadCompleteEvent downloadCompleteEvent) {
        getKamasutraActivity().runOnUiThread(this::refreshAfterDownload);
    }

    private void refreshAfterDownload() {
        refreshList();
        Log.d("welrolio", "downloadComplete");
    }

    /**
     * For each item the first detail with an equal SKU sets its price, and the search stops there.
     * An item with no match keeps its earlier price, which is "" at first: if Play returns details
     * only for the places SKU, only that row shows a price and the others stay blank. Both lists
     * must already exist, so this relies on onCreateView having run.
     */
    private void applyPrices(List<SkuDetails> skuDetails) {
        for (StoreItem item : challengeItems) {
            for (SkuDetails details : skuDetails) {
                if (item.getSku().equals(details.getSku())) {
                    item.setPrice(details.getPrice());
                    break;
                }
            }
        }

        for (StoreItem item : positionItems) {
            for (SkuDetails details : skuDetails) {
                if (item.getSku().equals(details.getSku())) {
                    item.setPrice(details.getPrice());
                    break;
                }
            }
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the cached SkuDetails for the SKU and starts the Play purchase screen; the result
     * arrives later in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(String sku) {
        Log.d("welrolio", "Launching purchase flow for " + sku);

        // Stays null when details have not arrived yet or none matches the SKU, so the check below
        // also covers those cases.
        Integer responseCode = null;

        if (skuDetails != null && !skuDetails.isEmpty()) {
            for (SkuDetails detail : skuDetails) {
                if (detail.getSku().equals(sku)) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(detail).build();
                    responseCode = billingClient.launchBillingFlow(getKamasutraActivity(), flowParams);
                    break;
                }
            }
        }

        // Example: a tap before the details reply leaves skuDetails null, no flow starts, and the
        // user sees the not-supported toast.
        if (responseCode == null || responseCode != BillingClient.BillingResponse.OK) {
            Utils.makeToast(getKamasutraActivity(), getString(R.string.billing_not_supported_message));
        }
    }

    @SuppressLint("InflateParams")
    private void addPositionsSection() {
        // The items are built only once; later calls wrap the same list in a new StoreAdapter.
        if (positionItems == null) {
            positionItems = new ArrayList<>();

            // The originals pack is offered only when ResourceManager reports the app as not paid,
            // and then it is the first row.
            if (!ResourceManager.isPaid()) {
                StoreItem item = new StoreItem(8);
                positionItems.add(item);
            }

            // The integers select a branch in the StoreItem constructor; the order added here is
            // the order shown.
            StoreItem item = new StoreItem(0);
            positionItems.add(item);

            item = new StoreItem(6);
            positionItems.add(item);

            item = new StoreItem(3);
            positionItems.add(item);

            item = new StoreItem(4);
            positionItems.add(item);
        }

        // The adapter shares the list rather than copying it, so prices set by applyPrices show
        // after a refresh.
        StoreAdapter storeAdapter = new StoreAdapter(getActivity(), positionItems);
        adapter.addView(createSectionHeader(getString(R.string.lovestore_positions), true));
        adapter.addAdapter(storeAdapter);
        // Layout: header, item rows, footer; onItemClick skips the header and footer because they
        // are not StoreItems.
        adapter.addView(getLayoutInflater().inflate(R.layout.places_list_footer, null));
    }

    @SuppressLint("InflateParams")
    private void addChallengesSection() {
        if (challengeItems == null) {
            challengeItems = new ArrayList<>();

            StoreItem item = new StoreItem(9);
            challengeItems.add(item);

            item = new StoreItem(5);
            challengeItems.add(item);

            item = new StoreItem(7);
            challengeItems.add(item);
        }

        StoreAdapter storeAdapter = new StoreAdapter(getActivity(), challengeItems);
        adapter.addView(createSectionHeader(getString(R.string.lovestore_challenges), true));
        adapter.addAdapter(storeAdapter);
        adapter.addView(getLayoutInflater().inflate(R.layout.places_list_footer, null));
    }

    @SuppressLint("InflateParams")
    private View createSectionHeader(String aCategory, boolean shouldShadow) {
        View view;
        TextView textView;

        if (shouldShadow) {
            view = getLayoutInflater().inflate(R.layout.sectionheader_alternative, null);
            textView = view.findViewById(R.id.sectiontext);
        } else {
            view = getLayoutInflater().inflate(R.layout.sectionheader, null);
            textView = view.findViewById(R.id.sectiontext);
        }

        textView.setText(aCategory);
        // Both layouts are expected to contain a sectiontext view; the text and the bold typeface
        // are set the same way for either.
        textView.setTypeface(ResourceManager.getGeorgiaBold(getActivity()));

        return view;
    }

    /**
     * Three outcomes: an owned and downloaded SKU opens its content, an owned SKU that is not
     * downloaded yet does nothing, and an SKU not owned starts the purchase flow.
     */
    private void openStoreItem(String skuName) {
        if (ResourceManager.hasSku(getActivity(), skuName)) {
            if (!Downloader.isSKUDownloaded(getActivity(), skuName)) {
                return;
            }

            // The places, achievements and ideas SKUs each open their own category screen; any
            // other owned SKU is treated as a position collection.
            if (skuName.equals(PurchaseHelper.skuNamePlaces)) {
                showMenuFragment(new KamasutraPlacesCategoriesFragment());
            } else if (skuName.equals(PurchaseHelper.skuNameAchievements)) {
                showMenuFragment(new KamasutraAchievementsCategoriesFragment());
            } else if (skuName.equals(PurchaseHelper.skuNameIdeas)) {
                showMenuFragment(new KamasutraIdeasCategoriesFragment());
            } else {
                Bundle arguments = new Bundle();

                // The collection ID from ResourceManager becomes the "stance_filter" argument, so
                // the position list shows only that collection.
                int collectionID = ResourceManager.getSKUForName(skuName);

                arguments.putInt("stance_filter", collectionID);
                showMenuFragment(new KamasutraPositionListFragment(), arguments);
            }
        } else {
            launchPurchaseFlow(skuName);
        }
    }

    /**
     * Inner rather than static because the constructor calls the fragment's getString for its
     * texts.
     */
    class StoreItem extends KamasutraListItem {

        private String sku;
        /**
         * Empty until applyPrices runs, so the row shows no price before the details reply.
         */
        private String price = "";

        /**
         * The ID chooses the SKU, texts and image; an ID with no matching branch leaves all of
         * them unset.
         */
        StoreItem(int aStoreItemID) {
            if (aStoreItemID == 8) {
                this.setSku(PurchaseHelper.skuNameOriginals);
                this.setName(getString(R.string.lovestore_bigtext_originals));
                this.setDescription(getString(R.string.lovestore_littletext_originals));
                this.setImageResourceID(R.drawable.ps46);
            } else if (aStoreItemID == 0) {
                this.setSku(PurchaseHelper.skuNamePro);
                this.setName(getString(R.string.lovestore_bigtext_pro));
                this.setDescription(getString(R.string.lovestore_littletext_pro));
                this.setImageResourceID(R.drawable.ps110);
            } else if (aStoreItemID == 3) {
                this.setSku(PurchaseHelper.skuNameAncient);
                this.setName(getString(R.string.lovestore_bigtext_ancient));
                this.setDescription(getString(R.string.lovestore_littletext_ancient));
                this.setImageResourceID(R.drawable.ps143);
            } else if (aStoreItemID == 4) {
                this.setSku(PurchaseHelper.skuNameSummer);
                this.setName(getString(R.string.lovestore_bigtext_summer));
                this.setDescription(getString(R.string.lovestore_littletext_summer));
                this.setImageResourceID(R.drawable.ps173);
            } else if (aStoreItemID == 5) {
                this.setSku(PurchaseHelper.skuNamePlaces);
                this.setName(getString(R.string.places_all));
                // The count is passed as a string argument to the format string.
                this.setDescription(String.format(getString(R.string.lovestore_littletext_places), "202"));
                this.setImageResourceID(R.drawable.icon_store_places);
            } else if (aStoreItemID == 6) {
                this.setSku(PurchaseHelper.skuNameMaster);
                this.setName(getString(R.string.lovestore_bigtext_master));
                this.setDescription(getString(R.string.lovestore_littletext_master));
                this.setImageResourceID(R.drawable.ps212);
            } else if (aStoreItemID == 7) {
                this.setSku(PurchaseHelper.skuNameAchievements);
                this.setName(getString(R.string.all_achievements));
                // The count is passed as an int argument to the format string.
                this.setDescription(String.format(getString(R.string.d_achievements_to_conquer), 65));
                this.setImageResourceID(R.drawable.icon_store_achievements);
            } else if (aStoreItemID == 9) {
                this.setSku(PurchaseHelper.skuNameIdeas);
                this.setName(getString(R.string.all_ideas));
                this.setDescription(String.format(getString(R.string.d_ideas_to_ignite_the_flame), 80));
                this.setImageResourceID(R.drawable.icon_store_ideas);
            }
        }

        void setPrice(String aPrice) {
            this.price = aPrice;
        }

        String getSku() {
            return this.sku;
        }

        void setSku(String aSku) {
            this.sku = aSku;
        }

        String getPrice() {
            return this.price;
        }
    }

    /**
     * Static and independent of the fragment, so it gets its Context passed in for inflating and
     * loading typefaces.
     */
    static class StoreAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<StoreItem> items;

        StoreAdapter(Context aContext, ArrayList<StoreItem> aStoreItemArrayList) {
            this.context = aContext;
            this.items = aStoreItemArrayList;

            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int aPosition) {
            return items.get(aPosition);
        }

        @Override
        public long getItemId(int aPosition) {
            // Every row reports the same ID, so no row can be identified by its ID.
            return 0;
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            // A new row view is inflated on every call and the recycled aConvertView is not used,
            // so each row is built from scratch.
            View view = inflater.inflate(R.layout.lovestore_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.list_item_position_name);
            viewHolder.descriptionView = view.findViewById(R.id.list_item_position_description);
            viewHolder.iconView = view.findViewById(R.id.list_item_position_icon);
            viewHolder.triedView = view.findViewById(R.id.list_item_position_tried);
            viewHolder.priceView = view.findViewById(R.id.list_item_position_price);

            viewHolder.nameView.setTypeface(ResourceManager.getGeorgiaBold(context));
            viewHolder.descriptionView.setTypeface(ResourceManager.getGeorgia(context));
            viewHolder.priceView.setTypeface(ResourceManager.getGeorgiaBold(context));

            // Attaching the holder to the view keeps the looked-up child views together with the
            // row.
            view.setTag(viewHolder);

            StoreItem storeItem = items.get(aPosition);

            viewHolder.nameView.setText(storeItem.getName());
            viewHolder.descriptionView.setText(storeItem.getDescription());
            viewHolder.iconView.setImageResource(storeItem.getImageResourceID());

            // Owned SKUs show no price. A downloaded one also shows the disclosure icon, matching
            // openStoreItem, which opens only downloaded content.
            if (ResourceManager.hasSku(context, storeItem.getSku())) {
                viewHolder.priceView.setText("");

                if (Downloader.isSKUDownloaded(context, storeItem.getSku())) {
                    viewHolder.triedView.setImageResource(R.drawable.scroll_detail_disclosure);
                    viewHolder.triedView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.triedView.setVisibility(View.GONE);
                }
            } else {
                // Not owned: the icon is hidden and the Play price is shown, which is blank until
                // prices arrive.
                viewHolder.triedView.setVisibility(View.GONE);
                viewHolder.priceView.setText(storeItem.getPrice());
            }

            return view;
        }

        class ViewHolder {
            TextView nameView;
            TextView descriptionView;
            ImageView iconView;
            ImageView triedView;
            TextView priceView;
        }
    }
}
