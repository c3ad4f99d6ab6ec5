/*
 * Application subclass that, at process start, keeps the application context in a static field,
 * applies a locale saved in default shared preferences, and starts crash reporting and analytics.
 * Once a saved locale has been applied, onConfigurationChanged reapplies it to each incoming
 * configuration. Static constants and mutable fields hold stance ID ranges, free stance IDs and
 * per-pack file names, and getFileNameForSku maps a purchase SKU from PurchaseHelper to one of
 * those file names.
 */
package com.welrolio.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.welrolio.android.utils.billing.PurchaseHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class KamasutraApplication extends Application {

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final boolean FLURRY_EXCEPTIONS = false;

    public static boolean FIRST_TIME = false;
    public static final String FULL_VERSION_PACKAGE = "com.welrolio.android";
    public static final String STORE_PREFIX = "market://details?id=";

    public static final String baseUrl = "http://shop.example/iap/android/google/";
    public static final int CURRENT_PROGRESS_INIT_VALUE = -1;

    public static final String originalsFileName = "originals";
    public static final String ancientFileName = "ancient";
    public static final String proFileName = "pro";
    public static final String summerFileName = "summer";
    public static final String masterFileName = "master";

    public static int CURRENT_LIST_INDEX = -1;

    public static int[] newPayedStancesV1_06 = {114, 116, 121, 122};
    public static int[] free_stance_ids = {1, 44, 32, 93, 49, 65, 58, 31, 39, 5, 77, 70, 25, 26, 12, 62, 89, 13, 52, 43, 91, 15, 92, 63, 106, 36, 51, 67, 87, 102};

    /**
     * Stance IDs form consecutive inclusive ranges per pack, e.g. pro covers 107 through 140,
     * which is 34 IDs; originals end at 106 with no minimum declared here.
     */
    public static final int MAX_STANCE_ID_ORIGINALS = 106;
    public static final int MIN_STANCE_ID_PRO = 107;
    public static final int MAX_STANCE_ID_PRO = 140;
    public static final int MIN_STANCE_ID_ANCIENT = 141;
    public static final int MAX_STANCE_ID_ANCIENT = 170;
    public static final int MIN_STANCE_ID_SUMMER = 171;
    public static final int MAX_STANCE_ID_SUMMER = 200;
    public static final int MIN_STANCE_ID_MASTER = 201;
    public static final int MAX_STANCE_ID_MASTER = 231;


    public static boolean refreshStances = false;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Begins at CURRENT_PROGRESS_INIT_VALUE, -1, until other code assigns it.
     */
    public static int currentProgress = CURRENT_PROGRESS_INIT_VALUE;

    /**
     * Stays null until onCreate finds a saved locale that differs from the current one; while
     * null, onConfigurationChanged leaves configurations unchanged.
     */
    private Locale overrideLocale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The incoming configuration carries the system locale, so without this step a system
        // configuration change would switch resources away from the saved locale.
        if (overrideLocale != null) {
            newConfig.locale = overrideLocale;
            Locale.setDefault(overrideLocale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set at the start of onCreate, so getAppContext returns null only before this runs.
        appContext = getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration current = getBaseContext().getResources().getConfiguration();
        // With no saved preference the default locale string is used, which normally equals the
        // configuration locale, so no override is made.
        String localePref = prefs.getString(getString(R.string.pref_locale), Locale.getDefault().toString());

        // An empty preference or one equal to the current locale skips the override; e.g. a saved
        // "de" while the configuration is "en_US" sets overrideLocale to new Locale("de").
        if (!"".equals(localePref) && !current.locale.toString().equals(localePref)) {
            overrideLocale = new Locale(localePref);
            Locale.setDefault(overrideLocale);
            current.locale = overrideLocale;
            getBaseContext().getResources().updateConfiguration(current,
                    getBaseContext().getResources().getDisplayMetrics());

        }

        Fabric.with(appContext, new Crashlytics());

        // Flurry logging follows BuildConfig.DEBUG, and uncaught exception capture is off because
        // FLURRY_EXCEPTIONS is false.
        new FlurryAgent.Builder()
                .withLogEnabled(BuildConfig.DEBUG)
                .withCaptureUncaughtExceptions(FLURRY_EXCEPTIONS)
                .build(appContext,
                        FLURRY_API_KEY);
    }

    /**
     * Compares the SKU with each known PurchaseHelper SKU in turn and returns the matching pack
     * file name; an unknown SKU yields an empty string, and a null sku throws NullPointerException
     * since equals is called on it.
     */
    public static String getFileNameForSku(String sku){
        if(sku.equals(PurchaseHelper.skuNameAncient)){
            return ancientFileName;
        }
        else if(sku.equals(PurchaseHelper.skuNameMaster)){
            return masterFileName;
        }
        else if(sku.equals(PurchaseHelper.skuNameOriginals)){
            return originalsFileName;
        }
        else if(sku.equals(PurchaseHelper.skuNamePro)){
            return proFileName;
        }
        else if(sku.equals(PurchaseHelper.skuNameSummer)){
            return summerFileName;
        }
        else return "";
    }



}
