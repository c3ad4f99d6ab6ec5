/*
 * Keeps an in-memory map from product SKU to a purchased flag, backed by the private
 * SharedPreferences file "purchases". The shared instance from getInstance loads a flag for every
 * SKU in SKU_ARRAY once, defaulting to false. updateInventory merges a billing purchase list into
 * the map and writes the whole map back, while setPurchaseState changes memory only. isPurchased
 * and getPurchasedSKUs read the map, and also report the originals SKU as bought whenever
 * ResourceManager.isPaid() is true.
 */
package com.welrolio.android.utils.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.welrolio.android.data.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseHelper {

    public static String skuNamePro         = "welrolio_pro1";
    public static String skuNameAncient     = "welrolio_ancient1";
    public static String skuNameSummer      = "welrolio_summer1";
    public static String skuNamePlaces      = "welrolio_places1";
    public static String skuNameMaster      = "welrolio_master1";
    public static String skuNameAchievements= "welrolio_achievements1";
    public static String skuNameOriginals  = "welrolio_originals1";
    public static String skuNameIdeas       = "welrolio_ideas1";
    /**
     * The fixed order of known SKUs. Loading, clearing and getPurchasedSKUs all iterate it, so a
     * SKU absent here is never read back from storage.
     */
    public static String[] SKU_ARRAY = {skuNamePro,skuNameAncient,
            skuNameSummer,skuNamePlaces,skuNameMaster,skuNameAchievements,
            skuNameOriginals, skuNameIdeas};
    private HashMap<String,Boolean> purchaseStates;
    private static PurchaseHelper instance;

    /**
     * Builds the instance on the first call with that caller's context; later calls ignore their
     * context and return the same object.
     */
    public static PurchaseHelper getInstance(Context context){
        if(instance==null) instance = new PurchaseHelper(context);
        return instance;
    }
    public static List<String> getAllSKUs(){
        return Arrays.asList(SKU_ARRAY);
    }

    public PurchaseHelper(Context context){
        loadPurchases(context);
    }

    public boolean isPurchased(String SKU){
        // Набор originals считается купленным, если ResourceManager.isPaid()
        if (SKU.equals(skuNameOriginals) && ResourceManager.isPaid()) return true;
        return (purchaseStates!=null && purchaseStates.get(SKU));
    }

    /**
     * Changes memory only; the new value reaches storage at the next save from updateInventory.
     */
    public void setPurchaseState(String SKU, boolean isPurchased){
        purchaseStates.put(SKU,isPurchased);
    }

    synchronized public void updateInventory(Context context, List<com.android.billingclient.api.Purchase> purchasesList, boolean isClearPurchases){
        // With clearing, every known SKU drops to false first, so only the SKUs in purchasesList
        // stay bought; without it, earlier true flags survive. A purchase for a SKU outside
        // SKU_ARRAY is still stored and saved, but loadPurchases will not read it back.
        if(isClearPurchases){
            for(String SKU:SKU_ARRAY){
                purchaseStates.put(SKU, false);
            }
        }
        for (com.android.billingclient.api.Purchase purchase : purchasesList) {
            purchaseStates.put(purchase.getSku(), true);
        }
        savePurchases(context);
    }

    /**
     * Result follows SKU_ARRAY order.
     */
    public ArrayList<String> getPurchasedSKUs(){
        ArrayList<String> result = new ArrayList<>();
        for(String SKU: SKU_ARRAY){
            if(isPurchased(SKU)) result.add(SKU);
        }
        return result;
    }

    synchronized private void savePurchases(Context context){
        SharedPreferences.Editor outState = context.getSharedPreferences("purchases",Context.MODE_PRIVATE).edit();
        for(Map.Entry<String, Boolean> pair : purchaseStates.entrySet()){
            outState.putBoolean(pair.getKey(), pair.getValue().booleanValue());
        }
        outState.apply();
    }

    synchronized private void loadPurchases(Context context){
        SharedPreferences  inState = context.getSharedPreferences("purchases",Context.MODE_PRIVATE);
        purchaseStates = new HashMap<String, Boolean>();
        for(String SKU:SKU_ARRAY){
            purchaseStates.put(SKU, inState.getBoolean(SKU, false));
        }
    }
}
