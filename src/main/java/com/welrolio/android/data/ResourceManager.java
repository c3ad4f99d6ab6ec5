/*
 * Keeps the app's catalogue of stances, places, achievements and ideas in static lists, and
 * answers filtering, progress, purchase and sharing queries over them. loadAllData is the single
 * loader. Most queries call it first, and it reads from DBHandler any list that is still null; it
 * also rereads stances when KamasutraApplication.refreshStances is set. It trims the stance list
 * to what getLimitedList finds purchased and downloaded. Edits pass through the setChanged*
 * methods into pending lists, which saveDataBeforeClose writes back to the database and clears.
 * Recent positions are kept in a SharedPreferences file, and the other helpers render share
 * images, pick the day's positions from a resource array and map SKU ids to names.
 */
package com.welrolio.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.StanceChangedEvent;
import com.welrolio.android.utils.DebugLog;
import com.welrolio.android.utils.Downloader;
import com.welrolio.android.utils.Utils;
import com.welrolio.android.utils.billing.PurchaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static, so the loaded lists act as one process-wide cache. The synchronized
 * methods all lock on the class object, so a load and a save cannot interleave with each other.
 */
public class ResourceManager {
    public static final int POSITIONS_DEFAULT = -1;
    /**
     * Position category ids 1 to 8. getFilteredList treats any filter from 1 to 9 as a catid
     * match, and getProgress(Context) sizes its per-category arrays for nine categories.
     */
    public static final int SIXTYNINE = 1;
    public static final int CUNNILINGUS = 2;
    public static final int FELLATIO = 3;
    public static final int BUTTERFLY = 4;
    public static final int CLASSIC = 5;
    public static final int DOGGY_STYLE = 6;
    public static final int FACE_TO_FACE = 7;
    public static final int SPOONING = 8;
    public static int[] placesResourceIDs = {R.drawable.plcat1, R.drawable.plcat2, R.drawable.plcat3, R.drawable.plcat4,
            R.drawable.plcat5, R.drawable.plcat6, R.drawable.plcat7};
    public static final String positionsFolder = "positions";
    /**
     * Holds only the unlocked stances, sorted by name. loadAllData rebuilds it through
     * getLimitedList, and most stance filters iterate it.
     */
    private static ArrayList<StanceModel> stances;
    private static ArrayList<PlaceModel> places;
    /**
     * After a load this is the same list object as stances, not the full database set.
     * getStanceModelForSku and getProgress read it and expect loadAllData to have run.
     */
    private static ArrayList<StanceModel> allStances;
    /**
     * Stances edited since the last save. It is created fresh on every stance reload, so the
     * reload replaces any entries that were not yet written.
     */
    private static ArrayList<StanceModel> changedStances;
    /**
     * Loaded once by getRecentPositionIDs, and null until then. Holds at most seven ids, newest
     * first.
     */
    private static ArrayList<Integer> recentPositionIDs;
    private static ArrayList<AchievementModel> achievements;
    private static ArrayList<AchievementModel> allAchievements;
    private static ArrayList<AchievementModel> changedAchievements;
    private static ArrayList<IdeaModel> ideas;
    private static ArrayList<IdeaModel> allIdeas;
    private static ArrayList<IdeaModel> changedIdeas;
    private static ArrayList<PlaceModel> changedPlaces;
    /**
     * Cached fonts. They are loaded on first use, and again when a caller passes reload as true.
     */
    private static Typeface georgiaTypeface;
    private static Typeface georgiaBoldTypeface;
    /**
     * Category ids for places and ideas. LOCATIONS, TRANSPORTATION and QUICK all equal 4, and
     * several values repeat the position categories, so the meaning of a value depends on which
     * list it filters.
     */
    public static final int HOME = 1;
    public static final int AROUNDTHEHOUSE = 2;
    public static final int PUBLIC = 3;
    public static final int OUTDOORS = 5;
    public static final int OBSCURE = 6;
    public static final int SPORTINGVENUES = 7;
    public static final int LOCATIONS = 4;
    public static final int TRANSPORTATION = 4;
    public static final int QUICK = 4;
    public static final int BY_MOOD = 15;
    /**
     * Another set of category ids that reuses the values 1 to 5. These are compared only against a
     * model's catid.
     */
    public static final int ROLEPLAY = 1;
    public static final int ROMANTIC = 2;
    public static final int INTIMATE = 3;
    public static final int COWGIRL = 5;
    /**
     * Every stance read from the database, locked ones included, sorted by name.
     * getStanceModelForID searches this list, so it can find stances the user has not unlocked.
     */
    private static ArrayList<StanceModel> stancesByName;
    /**
     * The day-by-day position id table read from resources. It is filled lazily by
     * initRandomizedArray.
     */
    private static int[] todaysArray;
    public static final int CREATIVE = 1;
    public static final int OUTRAGEOUS = 2;
    public static final int AFFORDABLE = 3;
    public static final int EXOTIC = 9;

    public static final int ALL = 10;
    public static final int FAVORITES = 11;
    public static final int TODO = 12;
    public static final int UNTRIED = 13;
    public static final int TRIED = 14;
    public static final int RECENT = 16;
    public static final int RANDOM = 17;
    /**
     * Integer purchase ids. getSkuForSkuId and getSKUName turn them into PurchaseHelper names, and
     * getFilteredList also accepts the five position-pack ids as filters.
     */
    public static final int SKU_PRO = 18;
    public static final int SKU_ANCIENT = 19;
    public static final int SKU_SUMMER = 20;
    public static final int SKU_PLACES = 21;
    public static final int SKU_MASTER = 22;
    public static final int SKU_ACHIEVEMENTS = 23;
    public static final int SKU_ORIGINALS = 24;
    public static final int SKU_IDEAS = 25;
    public static final int ACTIVITY_PASSWORD_SCREEN = 39;
    public static final int ACTIVITY_HOME = 33;

    /**
     * Returns the cached regular typeface and builds it only when missing or when reload is true.
     * Pass reload as true to pick the font again after the default locale changes.
     */
    public static Typeface getGeorgia(Context context, boolean reload) {
        if (georgiaTypeface == null || reload) {
            Locale locale = Locale.getDefault();

            // The check looks at the prefix of the locale string. For example, "ja_JP" matches and
            // gets georgia.ttf, while "en_US" gets ArnoPro-Regular.otf.
            if (locale.toString().startsWith("ko") || locale.toString().startsWith("ja")
                    || locale.toString().startsWith("ru")) {
                georgiaTypeface = Typeface.createFromAsset(context.getAssets(), "georgia.ttf");
            } else {
                georgiaTypeface = Typeface.createFromAsset(context.getAssets(), "ArnoPro-Regular.otf");
            }
            // Falls back to the platform default typeface if font creation yields null, so callers
            // always receive a usable value.
            if (georgiaTypeface == null)
                georgiaTypeface = Typeface.DEFAULT;
        }
        return georgiaTypeface;
    }

    public static Typeface getGeorgia(Context context) {
        return getGeorgia(context, false);
    }

    /**
     * Same caching and locale rule as getGeorgia. Korean, Japanese and Russian locales get the
     * same georgia.ttf as the regular face, and the others get the semibold ArnoPro file. A null
     * result falls back to DEFAULT_BOLD.
     */
    public static Typeface getGeorgiaBold(Context context, boolean reload) {
        if (georgiaBoldTypeface == null || reload) {
            Locale locale = Locale.getDefault();

            if (locale.toString().startsWith("ko") || locale.toString().startsWith("ja")
                    || locale.toString().startsWith("ru")) {
                georgiaBoldTypeface = Typeface.createFromAsset(context.getAssets(), "georgia.ttf");
            } else {
                georgiaBoldTypeface = Typeface.createFromAsset(context.getAssets(), "ArnoPro-Smbd.otf");
            }
            if (georgiaBoldTypeface == null)
                georgiaBoldTypeface = Typeface.DEFAULT_BOLD;
        }
        return georgiaBoldTypeface;
    }

    public static Typeface getGeorgiaBold(Context context) {
        return getGeorgiaBold(context, false);
    }

    /**
     * Each block reloads only the lists that are null, and stances also when the refresh flag is
     * set. So a caller can null one field and call this to reload just that type. DBHandler.initDB
     * runs before every read.
     */
    private static synchronized void loadAllData(Context context) {
        if (stances == null || KamasutraApplication.refreshStances) {
            DBHandler.getInstance().initDB(context);
            stances = DBHandler.getInstance().getAllStances(context, false);
            // If the first read returns an empty list, the read is tried once more after a
            // garbage-collection request. If it is still empty, recreateDb rebuilds the database
            // and supplies the list.
            if (stances.size() == 0) {
                System.gc();
                stances = DBHandler.getInstance().getAllStances(context, false);
            }
            if (stances.size() == 0) {
                // try recreating the DB
                stances = DBHandler.getInstance().recreateDb(context);
                if (stances.size() == 0) {
                    System.out.println("Stancelist was 0!");
                }
            }
            // stancesByName and the raw stances list are the same object at this point. The image
            // assignments and the sort that follow act on every stance, before any locking is
            // applied.
            stancesByName = stances;
            // Image ids must be set before getLimitedList runs, because the limited list shares
            // these same StanceModel objects.
            largePositionResourceIDs(stancesByName);
            smallPositionResourceIDs(stancesByName);
            Collections.sort(stancesByName, new StanceNameComparator());
            // getLimitedList builds a new list in the already-sorted order. So stances is
            // name-sorted, while stancesByName keeps the full set.
            stances = getLimitedList(context, stances);
            allStances = stances;// keep reference of the unlocked stances
            changedStances = new ArrayList<StanceModel>();
            // Clearing the flag means later calls reuse the cached lists until something sets the
            // flag again.
            KamasutraApplication.refreshStances = false;
        }
        // Places are loaded once and sorted by name, and they get their own pending-change list.
        if (places == null) {
            DBHandler.getInstance().initDB(context);
            places = DBHandler.getInstance().getAllPlaces(context, false);
            Collections.sort(places, new PlacesNameComparator());
            changedPlaces = new ArrayList<PlaceModel>();
        }
        if (achievements == null) {
            DBHandler.getInstance().initDB(context);
            allAchievements = DBHandler.getInstance().getAllAchievements(context, false);
            // achievements and allAchievements are one list object, so sorting one also sorts the
            // other. The same holds for ideas and allIdeas below.
            achievements = allAchievements;
            Collections.sort(achievements, new BaseModelNameComparator());
            changedAchievements = new ArrayList<AchievementModel>();
        }
        if (ideas == null) {
            DBHandler.getInstance().initDB(context);
            allIdeas = DBHandler.getInstance().getAllIdeas(context, false);
            ideas = allIdeas;
            Collections.sort(ideas, new BaseModelNameComparator());
            changedIdeas = new ArrayList<IdeaModel>();
        }
    }

    /**
     * Forces a fresh stance read and rebuilds the unlocked list from the current purchase state.
     * Pending stance changes are dropped when changedStances is recreated.
     */
    public static synchronized void reloadStances(Context context) {
        stances = null;
        loadAllData(context);
    }

    /**
     * Reloads places only. The other lists are kept, because loadAllData skips any list that is
     * not null.
     */
    public static synchronized void reloadPlaces(Context context) {
        places = null;
        loadAllData(context);
    }

    public static synchronized void reloadAchievements(Context context) {
        achievements = null;
        loadAllData(context);
    }

    public static synchronized void reloadIdeas(Context context) {
        ideas = null;
        loadAllData(context);
    }

    /**
     * Returns the cached list itself, not a copy, so changes a caller makes to it show up in every
     * later query.
     */
    public static synchronized ArrayList<PlaceModel> getPlacesList(Context context) {
        loadAllData(context);

        return places;
    }

    public static synchronized ArrayList<? extends BaseModel> getAchievementList(Context context) {
        loadAllData(context);
        return achievements;
    }

    public static synchronized ArrayList<? extends BaseModel> getIdeasList(Context context) {
        loadAllData(context);
        return ideas;
    }

    public static synchronized ArrayList<StanceModel> getStanceList(Context context) {
        loadAllData(context);

        return stances;
    }

    /**
     * Filters by exact catid and returns a new list. For example, category 3 returns only places
     * whose getCatid() is 3.
     */
    public static synchronized ArrayList<PlaceModel> getPlacesForCategory(Context context, int category) {
        loadAllData(context);
        ArrayList<PlaceModel> results = new ArrayList<PlaceModel>();

        // Category 0 means all places, and the cached list itself is returned.
        if (category == 0)
            return places;

        for (PlaceModel placeModel : places) {
            if (placeModel.getCatid() == category) {
                results.add(placeModel);
            }
        }
        return results;
    }

    /**
     * TRIED keeps places whose getTried() is not 0, and UNTRIED keeps those whose value is not 1.
     * Any other filter returns the category list unchanged.
     */
    public static synchronized ArrayList<PlaceModel> getPlacesForFilter(Context context, int filter, int catid_filter) {
        ArrayList<PlaceModel> places_for_cat = getPlacesForCategory(context, catid_filter);
        // check filters
        ArrayList<PlaceModel> places_for_filter = new ArrayList<PlaceModel>();

        for (PlaceModel placeModel : places_for_cat) {
            if (filter == ResourceManager.TRIED) {

                if (placeModel.getTried() == 0) {
                    // don't add!
                } else {
                    places_for_filter.add(placeModel);
                }
            } else if (filter == ResourceManager.UNTRIED) {
                if (placeModel.getTried() == 1) {
                    // don't add!
                } else {
                    places_for_filter.add(placeModel);
                }
            } else {
                // Returns on the first place, since the filter is the same for every item. For an
                // empty category the loop does not run, and an empty list results either way.
                return places_for_cat;
            }

        }
        return places_for_filter;
    }


    /**
     * isPaid() returns false in this build, so all five position packs, Originals included, must
     * be purchased for this to be true.
     */
    public static boolean hasAllPositionSKUS(Context context) {


        return hasSku(context, SKU_ANCIENT)
                && hasSku(context, SKU_PRO)
                && hasSku(context, SKU_SUMMER)
                && hasSku(context, SKU_MASTER)
                && (isPaid() || hasSku(context, SKU_ORIGINALS));
    }


    /**
     * Maps the eight SKU ids to PurchaseHelper names. Any other id, such as the -1 that
     * getSkuForId gives for free stances, leaves the empty literal.
     */
    public static String getSkuForSkuId(Context context, int skuid) {
        String sku = "";
        if (skuid == ResourceManager.SKU_PRO) {
            sku = PurchaseHelper.skuNamePro;
        } else if (skuid == ResourceManager.SKU_ANCIENT) {
            sku = PurchaseHelper.skuNameAncient;
        } else if (skuid == ResourceManager.SKU_SUMMER) {
            sku = PurchaseHelper.skuNameSummer;
        } else if (skuid == ResourceManager.SKU_PLACES) {
            sku = PurchaseHelper.skuNamePlaces;
        } else if (skuid == ResourceManager.SKU_ACHIEVEMENTS) {
            sku = PurchaseHelper.skuNameAchievements;
        } else if (skuid == ResourceManager.SKU_MASTER) {
            sku = PurchaseHelper.skuNameMaster;
        } else if (skuid == ResourceManager.SKU_IDEAS) {
            sku = PurchaseHelper.skuNameIdeas;
        } else if (skuid == ResourceManager.SKU_ORIGINALS) {
            sku = PurchaseHelper.skuNameOriginals;
        }
        return sku;
    }

    /**
     * Resolves the id through getSkuForSkuId. An unmapped id, including -1 from getSkuForId,
     * reaches the string overload as the empty literal and is reported as owned.
     */
    public static boolean hasSku(Context context, int skuid) {
        String sku = getSkuForSkuId(context, skuid);
        return hasSku(context, sku);
    }


    /**
     * The empty literal from getSkuForSkuId counts as owned without asking PurchaseHelper. Every
     * other name is checked with isPurchased.
     */
    public static boolean hasSku(Context context, String sku) {
        if (sku == "") {
            return true;
        }
        return PurchaseHelper.getInstance(context).isPurchased(sku);
    }


    /**
     * The free list is checked first and gives -1. The newer paid ids come next and give
     * SKU_ORIGINALS, and then id ranges decide. For example, 150 gives SKU_ANCIENT and 215 gives
     * SKU_MASTER, while 50 gives SKU_ORIGINALS.
     */
    public static int getSkuForId(int id) {
        for (int id_test : KamasutraApplication.free_stance_ids) {
            if (id == id_test)
                return -1;
        }
        for (int id_test : KamasutraApplication.newPayedStancesV1_06) {
            if (id == id_test)
                return SKU_ORIGINALS;
        }
        // The bounds match the pack ranges in getStanceModelForSku and getLimitedList: 107 to 140,
        // 141 to 170, 171 to 200 and from 201 on. All three places must change together.
        if (id >= 107) {
            if (id <= 140) {
                return SKU_PRO;
            } else if (id <= 170) {
                return SKU_ANCIENT;
            } else if (id <= 200) {
                return SKU_SUMMER;
            } else {
                // id up to 231
                return SKU_MASTER;
            }
        }

        return SKU_ORIGINALS;
    }

    /**
     * Selects from allStances, which is only the unlocked list, so a pack that is not purchased or
     * not downloaded yields an empty result. allStances must already be loaded, or the loop
     * throws.
     */
    synchronized public static ArrayList<StanceModel> getStanceModelForSku(int sku) {
        ArrayList<StanceModel> stances = new ArrayList<StanceModel>();

        ArrayList<Integer> newPaidStanceIds = new ArrayList<Integer>();

        for (int stanceId : KamasutraApplication.newPayedStancesV1_06) {
            newPaidStanceIds.add(stanceId);
        }

        int min_id = 0;
        int max_id = 0;
        // For an id outside the five position packs, min_id and max_id both stay 0, so only id 0
        // and the newer paid ids match.
        if (sku == SKU_ORIGINALS) {
            // id up to 106
            max_id = 106;
        } else if (sku == SKU_PRO) {
            min_id = 107;
            max_id = 140;
        } else if (sku == SKU_ANCIENT) {
            min_id = 141;
            max_id = 170;
        } else if (sku == SKU_SUMMER) {
            min_id = 171;
            max_id = 200;
        } else if (sku == SKU_MASTER) {
            min_id = 201;
            max_id = 231;
        }

        for (int i = 0; i < allStances.size(); i++) {
            int id = allStances.get(i).getId();
            // The newer paid ids are added for every pack filter, not only for Originals.
            if ((id >= min_id && id <= max_id) || newPaidStanceIds.contains(id)) {
                stances.add(allStances.get(i));
            }
        }
        return stances;
    }

    /**
     * Builds the set of allowed ids from purchase and download state, then keeps the input stances
     * whose id is in it. The input order is preserved, which keeps the list name-sorted in
     * loadAllData.
     */
    public synchronized static ArrayList<StanceModel> getLimitedList(Context context, ArrayList<StanceModel> stances) {

        // remove stances that have not been payed for
        // now stances are assigned to skus.

        ArrayList<Integer> stancesUnlocked = new ArrayList<Integer>();
        // With Originals, ids 0 to 106 and the newer paid ids are unlocked. Without it, only the
        // ids in KamasutraApplication.free_stance_ids are unlocked.
        if (isPaid() || hasSku(context, SKU_ORIGINALS)) {
            for (int i = 0; i <= 106; i++) {
                stancesUnlocked.add(i);
            }
            // add the payed stances introduced in v1.06
            for (int id_test : KamasutraApplication.newPayedStancesV1_06) {
                stancesUnlocked.add(id_test);
            }
        } else {
            // free version has only pre-defined free stances
            for (int id_test : KamasutraApplication.free_stance_ids) {
                stancesUnlocked.add(id_test);
            }
        }

        // add installed packs


        //pro
        if (hasSku(context, SKU_PRO) && (Downloader.isSKUDownloaded(context, getSkuForSkuId(context, SKU_PRO)))) {
            // pro has 140
            for (int i = 107; i <= 140; i++) {
                if (!stancesUnlocked.contains(i)) {
                    stancesUnlocked.add(i);
                }
            }
        }

        //ancient
        if (hasSku(context, SKU_ANCIENT) && (Downloader.isSKUDownloaded(context, getSkuForSkuId(context, SKU_ANCIENT)))) {
            // ancient has 170
            for (int i = 141; i <= 170; i++) {
                // An id can appear in stancesUnlocked more than once. This does not change the
                // result, because the list is only queried with contains.
                stancesUnlocked.add(i);
            }
        }

        //summer
        if (hasSku(context, SKU_SUMMER) && (Downloader.isSKUDownloaded(context, getSkuForSkuId(context, SKU_SUMMER)))) {
            // summer has 200
            for (int i = 171; i <= 200; i++) {
                stancesUnlocked.add(i);
            }
        }

        //master
        if (hasSku(context, SKU_MASTER) && (Downloader.isSKUDownloaded(context, getSkuForSkuId(context, SKU_MASTER)))) {
            // master has 231
            for (int i = 201; i <= 231; i++) {
                stancesUnlocked.add(i);
            }
        }


        // Uses ArrayList.contains for each stance, so the cost grows with the stance count times
        // the unlocked count. That is a few hundred by a few hundred here.
        ArrayList<StanceModel> limitedList = new ArrayList<StanceModel>();
        for (int i = 0; i < stances.size(); i++) {
            if (stancesUnlocked.contains(stances.get(i).getId())) {
                limitedList.add(stances.get(i));
            }
        }

        return limitedList;
    }

    /**
     * Filters the cached ideas field without calling loadAllData, so ideas must already be loaded.
     */
    public synchronized static ArrayList<IdeaModel> getFilteredIdeasList(Context context, int filter) {
        return getFilteredIdeasList(context, filter, ideas);
    }

    public synchronized static ArrayList<IdeaModel> getFilteredIdeasList(Context context, int filter,
            ArrayList<IdeaModel> ideasList) {
        // param ideasList if we need to filter on top of a list
        ArrayList<IdeaModel> filteredIdeas = new ArrayList<IdeaModel>();

        // ALL or 0 returns the input list itself. Any value not named below is treated as a
        // category and compared with getCatid().
        if (filter == ALL || filter == 0) {
            filteredIdeas = ideasList;
        } else {
            for (IdeaModel idea : ideasList) {
                if (filter == FAVORITES) {
                    if (idea.isFavorite()) {
                        filteredIdeas.add(idea);
                    }
                } else if (filter == TODO) {
                    if (idea.isTodo()) {
                        filteredIdeas.add(idea);
                    }
                } else if (filter == UNTRIED) {
                    if (!idea.isTried()) {
                        filteredIdeas.add(idea);
                    }
                } else if (filter == TRIED) {
                    if (idea.isTried()) {
                        filteredIdeas.add(idea);
                    }
                } else {
                    if (idea.getCatid() == filter) {
                        filteredIdeas.add(idea);
                    }
                }
            }
        }
        return filteredIdeas;
    }

    /**
     * Keeps ideas whose id is in ids, in the order of the cached ideas list rather than the order
     * of ids. Duplicate ids do not give duplicate results.
     */
    public synchronized static ArrayList<IdeaModel> getIdeasListWithIds(Context context, ArrayList<Integer> ids) {
        ArrayList<IdeaModel> filteredIdeas = new ArrayList<IdeaModel>();

        for (IdeaModel idea : ideas) {
            if (ids.contains(idea.getId())) {
                filteredIdeas.add(idea);
            }
        }
        return filteredIdeas;
    }

    /**
     * Uses the cached achievements field without loading it first, so loadAllData must already
     * have run.
     */
    public synchronized static ArrayList<AchievementModel> getFilteredAchievementsList(Context context, int filter) {
        return getFilteredAchievementsList(context, filter, achievements);
    }

    public synchronized static ArrayList<AchievementModel> getFilteredAchievementsList(Context context, int filter,
            ArrayList<AchievementModel> originalAchievements) {
        // param originalAchievements if we need to filter on top of a list
        ArrayList<AchievementModel> filteredAchievements = new ArrayList<AchievementModel>();

        // Only 0 returns the input list unchanged. Unlike the ideas filter, ALL (10) falls through
        // to the catid comparison.
        if (filter == 0) {
            filteredAchievements = originalAchievements;
        } else {
            for (AchievementModel achievement : originalAchievements) {
                if (filter == FAVORITES) {
                    if (achievement.isFavorite()) {
                        filteredAchievements.add(achievement);
                    }
                } else if (filter == TODO) {
                    if (achievement.isTodo()) {
                        filteredAchievements.add(achievement);
                    }
                } else if (filter == UNTRIED) {
                    if (!achievement.isTried()) {
                        filteredAchievements.add(achievement);
                    }
                } else if (filter == TRIED) {
                    if (achievement.isTried()) {
                        filteredAchievements.add(achievement);
                    }
                } else {
                    if (achievement.getCatid() == filter) {
                        filteredAchievements.add(achievement);
                    }
                }
            }
        }
        return filteredAchievements;
    }

    /**
     * Each of intimacy, complexity and strength is a wildcard when it is 0. The result is a new
     * list sorted by name.
     */
    public synchronized static ArrayList<StanceModel> getFilteredListByMood(Context context, int mood, int intimacy,
                                                                            int complexity, int strength) {
        loadAllData(context);
        ArrayList<StanceModel> stances = new ArrayList<StanceModel>();
        for (int i = 0; i < ResourceManager.stances.size(); i++) {
            boolean intimacyMatched = false;
            boolean complexityMatched = false;
            boolean strengthMatched = false;

            // For example, intimacy 2 with complexity and strength both 0 keeps every unlocked
            // stance whose getIntimacy() is 2.
            if (intimacy == 0 || ResourceManager.stances.get(i).getIntimacy() == intimacy) {
                intimacyMatched = true;
            }
            if (complexity == 0 || ResourceManager.stances.get(i).getComplexity() == complexity) {
                complexityMatched = true;
            }
            if (strength == 0 || ResourceManager.stances.get(i).getStrength() == strength) {
                strengthMatched = true;
            }

            if (intimacyMatched && complexityMatched && strengthMatched) {
                DebugLog.d("intimacy:" + ResourceManager.stances.get(i).getIntimacy());
                DebugLog.d("complexity:" + ResourceManager.stances.get(i).getComplexity());
                DebugLog.d("strength:" + ResourceManager.stances.get(i).getStrength());
                stances.add(ResourceManager.stances.get(i));
            }
        }
        Collections.sort(stances, new StanceNameComparator());
        return stances;
    }

    /**
     * Shuffles a copy, so the cached stances list keeps its name order.
     */
    public synchronized static ArrayList<StanceModel> getRandomList(Context context) {
        loadAllData(context);

        ArrayList<StanceModel> tempList = new ArrayList<StanceModel>();

        for (int i = 0; i < ResourceManager.stances.size(); i++) {
            tempList.add(ResourceManager.stances.get(i));
        }

        Collections.shuffle(tempList);

        return tempList;
    }

    /**
     * Returns shuffled idea ids, not models. Without the Ideas SKU, only ideas of category 1 are
     * included.
     */
    public synchronized static ArrayList<Integer> getRandomIdeasList(Context context) {
        loadAllData(context);

        ArrayList<Integer> tempList = new ArrayList<Integer>();
        ArrayList<IdeaModel> ideasList;

        if (hasSku(context, ResourceManager.SKU_IDEAS)) { // has IDEAS
            ideasList = new ArrayList<IdeaModel>(ResourceManager.ideas);
        } else { // only gets category 1
            // Copied before shuffling, because getFilteredIdeasList can return the cached ideas
            // list itself.
            ideasList = new ArrayList<IdeaModel>(getFilteredIdeasList(context, 1));
        }

        Collections.shuffle(ideasList);
        for (IdeaModel im : ideasList) {
            tempList.add(im.getId());
        }


        return tempList;
    }

    public synchronized static ArrayList<StanceModel> getFilteredList(Context context, int filter) {
        loadAllData(context);
        ArrayList<StanceModel> stances = new ArrayList<StanceModel>();

        if (filter == RECENT) {
            ArrayList<Integer> recentPositionIDs = getRecentPositionIDs(context);
            for (int i = 0; i < recentPositionIDs.size(); i++) {
                // Looks each id up in the full list. An id with no matching stance adds null.
                stances.add(getStanceModelForID(recentPositionIDs.get(i)));
            }
            return stances;
        }
        // Pack filters are passed to getStanceModelForSku and come back in allStances order.
        if (filter == ResourceManager.SKU_ORIGINALS || filter == ResourceManager.SKU_PRO || filter == ResourceManager.SKU_ANCIENT
                || filter == ResourceManager.SKU_SUMMER || filter == ResourceManager.SKU_MASTER) {
            return getStanceModelForSku(filter);
        }

        // Several checks run on each stance, but they test different filter values, so a stance is
        // added at most once for a given filter.
        for (int i = 0; i < ResourceManager.stances.size(); i++) {
            // 1-9 = categories!
            if ((filter > 0 && filter < 10 && ResourceManager.stances.get(i).getCatid() == filter)
                    || filter == ALL) {
                stances.add(ResourceManager.stances.get(i));
            }
            if (filter == FAVORITES) {
                if (ResourceManager.stances.get(i).getFavorite() == 1) {
                    stances.add(ResourceManager.stances.get(i));
                }
            }
            if (filter == TODO) {
                if (ResourceManager.stances.get(i).getTodo() == 1) {
                    stances.add(ResourceManager.stances.get(i));
                }
            }
            if (filter == UNTRIED) {
                if (ResourceManager.stances.get(i).getDone() == 0) {
                    stances.add(ResourceManager.stances.get(i));
                }
            }
            if (filter == TRIED) {
                if (ResourceManager.stances.get(i).getDone() == 1) {
                    stances.add(ResourceManager.stances.get(i));
                }
            }
        }
        Collections.sort(stances, new StanceNameComparator());
        return stances;
    }

    /**
     * Keeps the order of ids and skips ids that match no stance. Locked stances can be returned,
     * because the lookup uses the full list.
     */
    public synchronized static ArrayList<StanceModel> getFilteredList(Context context, int[] ids) {
        loadAllData(context);
        ArrayList<StanceModel> stances = new ArrayList<StanceModel>();

        for (int i = 0; i < ids.length; i++) {
            StanceModel stanceModel = ResourceManager.getStanceModelForID(ids[i]);
            if (stanceModel != null) {
                stances.add(stanceModel);
            }
        }
        return stances;
    }

    /**
     * Gives the percentage of places in the category that are tried, truncated. For example, 3
     * tried of 8 gives 37.5 and so 37. It is 0 when nothing is tried or the category is empty.
     */
    synchronized public static int getCategoryProgress(Context context, int category) {
        loadAllData(context);
        int progress = 0;
        float percent = 0;
        ArrayList<PlaceModel> placesForCategory = getPlacesForCategory(context, category);
        // Reads the same category again through getPlacesForFilter, then keeps only the tried
        // places.
        ArrayList<PlaceModel> placesTried = getPlacesForFilter(context, ResourceManager.TRIED, category);

        float maxi = placesForCategory.size();
        float tried = placesTried.size();

        if (tried > 0 && maxi > 0) {
            percent = (tried / maxi) * 100;
            progress = (int) (percent > 100 ? 100 : percent);
        }

        return progress;
    }

    /**
     * Same percentage as getCategoryProgress. The tried filter runs on top of the category list,
     * and category 0 counts every achievement.
     */
    synchronized public static int getAchievementsCategoryProgress(Context context, int category) {
        loadAllData(context);
        int progress = 0;
        float percent = 0;
        ArrayList<AchievementModel> achievementsForCategory = getFilteredAchievementsList(
                context, category);
        ArrayList<AchievementModel> achievementsTried = getFilteredAchievementsList(
                context, ResourceManager.TRIED, achievementsForCategory);

        float maxi = achievementsForCategory.size();
        float tried = achievementsTried.size();

        if (tried > 0 && maxi > 0) {
            percent = (tried / maxi) * 100;
            progress = (int) (percent > 100 ? 100 : percent);
        }

        return progress;
    }

    /**
     * Ideas version of the same percentage. For category ALL or 0, the cached ideas list is used
     * as the total.
     */
    synchronized public static int getIdeasCategoryProgress(Context context, int category) {
        loadAllData(context);
        int progress = 0;
        float percent = 0;
        ArrayList<IdeaModel> ideasForCategory = getFilteredIdeasList(context,
                category);
        ArrayList<IdeaModel> ideasTried = getFilteredIdeasList(context,
                ResourceManager.TRIED, ideasForCategory);

        float maxi = ideasForCategory.size();
        float tried = ideasTried.size();

        if (tried > 0 && maxi > 0) {
            percent = (tried / maxi) * 100;
            progress = (int) (percent > 100 ? 100 : percent);
        }

        return progress;
    }

    synchronized public static int getProgress(Context context, int filter, boolean outputInPercentage) {
        return getProgress(context, filter, outputInPercentage, false);
    }

    /**
     * A category filter is first passed through getCategoryMapping, unless changedRating is true
     * or it is ALL. Progress counts only stances that are unlocked now.
     */
    synchronized public static int getProgress(Context context, int filter, boolean outputInPercentage, boolean changedRating) {
        if (filter != ALL && !changedRating) {
            filter = getCategoryMapping(filter);
        }
        loadAllData(context);
        int triedItems = 0;
        int totalItems = 0;
        int progress = 0;
        float percent = 0;

        // Limiting allStances again picks up purchases or downloads made since the last load.
        ArrayList<StanceModel> limitedList = getLimitedList(context, ResourceManager.allStances);
        float maxi = limitedList.size();
        // scale of the returned progress value
        int scale;
        // ALL returns a value from 0 to 10, and a single category a value from 0 to 12. These
        // scales apply only when outputInPercentage is false.
        if (filter == ALL) { // all positions
            scale = 10;
        } else {
            scale = 12;
        }

        for (int i = 0; i < limitedList.size(); i++) { // go through limited list
            if (filter == ALL) {
                if (limitedList.get(i).getDone() == 1) {
                    triedItems++;
                }
            } else if (limitedList.get(i).getCatid() == filter) { // sum up all in category
                totalItems++;
                if (limitedList.get(i).getDone() == 1) {
                    triedItems++;
                }
            }
        }
        // For a category, the denominator becomes the stances counted in that category instead of
        // all unlocked stances.
        if (filter != ALL) { // all positions
            maxi = totalItems;
        }

        float tried = triedItems;

        // For example, 5 of 20 tried in one category gives 0.25, so progress is (int)(12 * 0.25),
        // which is 3. The percentage path below returns 25.
        if (tried > 0 && maxi > 0) {
            percent = (tried / maxi);
            progress = (int) (scale * percent);
            DebugLog.d("filter:" + filter + "tried:" + tried + "max:" + maxi + "%:" + percent);
        }

        // Returns a whole percentage capped at 100 in place of the scaled value, and it is 0 when
        // nothing is tried.
        if (outputInPercentage) {
            DebugLog.d("*** returning percent for progress");
            percent *= 100;
            return percent > 100 ? 100 : (int) percent;
        }

        return progress;
    }

    /**
     * Gives one truncated tried percentage for each of nine categories, in the order of the
     * display slots. Categories with no tried stances stay 0.
     */
    synchronized public static int[] getProgress(Context context) {
        loadAllData(context);
        // list with limited (filtered) positions
        ArrayList<StanceModel> stances = getLimitedList(context, ResourceManager.allStances);
        int[] triedCount = new int[9];
        int[] mappedProgress = new int[9];
        double[] stanceTotals = new double[9];

        // count tried and total for each
        for (int i = 0; i < stances.size(); i++) { // go through limited list
            StanceModel sm = stances.get(i);
            // Every stance's catid must lie between 1 and 9, because it indexes these nine-slot
            // arrays.
            int index = sm.getCatid() - 1; // catid =starting with 1 index = starting with 0

            stanceTotals[index]++;
            if (sm.getDone() == 1) {
                triedCount[index]++;
            }

        }

        for (int i = 0; i < triedCount.length; i++) {
            double maxi = stanceTotals[i];
            double tried = triedCount[i];

            if (tried > 0 && maxi > 0) {
                // triedCount is reused to hold percentages. For example, 2 tried of 7 gives (int)
                // 28.57, which is 28.
                triedCount[i] = (int) ((tried / maxi) * 100);
            }
        }

        // remap into new array according to mapping
        for (int i = 0; i < 9; i++) {
            // Slot i takes the percentage of the mapped category. For example, slot 1 (filter 2)
            // takes category 4's value, because getCategoryMapping(2) is 4.
            int filter = i + 1;
            int mappedFilter = ResourceManager.getCategoryMapping(filter);
            mappedProgress[i] = triedCount[mappedFilter - 1];
        }

        return mappedProgress;
    }

    /**
     * Not synchronized and does not load. stancesByName must already be filled, or iterating it
     * throws.
     */
    public static StanceModel getStanceModelForID(int id) {
        for (StanceModel stanceModel : stancesByName) {
            if (stanceModel.getId() == id) {
                return stanceModel;
            }
        }
        return null;
    }

    /**
     * Loads only when stancesByName is null, then searches the full list. Unknown ids give null.
     */
    public static StanceModel getStanceModelForID(Context context, int id) {
        if (stancesByName == null) {
            loadAllData(context);
        }
        for (StanceModel stanceModel : stancesByName) {
            if (stanceModel.getId() == id) {
                return stanceModel;
            }
        }
        return null;
    }

    /**
     * A stance already pending, matched by id, is ignored with no event and no save. Otherwise the
     * stance is queued, StanceChangedEvent is posted, and every pending change is written at once.
     */
    public static synchronized void setChangedPosition(Context context, StanceModel changedStanceModel) {
        loadAllData(context);
        for (int i = 0; i < changedStances.size(); i++) {
            if (changedStances.get(i).getId() == changedStanceModel.getId()) {
                // already included!
                return;
            }
        }
        changedStances.add(changedStanceModel);
        BusSingleton.getInstance().post(new StanceChangedEvent());

        // Saving right away clears changedStances, so the duplicate check above only sees entries
        // left from an earlier save that did not run.
        saveDataBeforeClose(context);
    }

    /**
     * Places, achievements and ideas are queued without a duplicate check and then saved
     * immediately, as with stances.
     */
    public static synchronized void setChangedPlace(Context context, PlaceModel place) {
        loadAllData(context);
        changedPlaces.add(place);
        saveDataBeforeClose(context);
    }

    public static synchronized void setChangedAchievements(Context context, AchievementModel achievement) {
        loadAllData(context);
        changedAchievements.add(achievement);
        saveDataBeforeClose(context);
    }

    public static synchronized void setChangedIdea(Context context, IdeaModel idea) {
        loadAllData(context);
        changedIdeas.add(idea);
        saveDataBeforeClose(context);
    }

    /**
     * Looks up 25 fixed ids in stancesByName and returns them in that order. An id with no match
     * is added as null.
     */
    public static synchronized ArrayList<StanceModel> getFreeVersionStances(ArrayList<StanceModel> stances) {
        int positionIds[] = {1, 44, 32, 93, 49, 65, 58, 31, 39, 5, 77, 70, 25, 26, 12, 62, 89, 13, 52, 43, 91, 15,
                92, 63, 106};
        StanceModel sm;

        ArrayList<StanceModel> limestances = new ArrayList<StanceModel>();
        for (int i = 0; i < positionIds.length; i++) {

            sm = getStanceModelForID(positionIds[i]);
            limestances.add(sm);
        }
        return limestances;
    }

    /**
     * Reads keys "0" to "6" from the recent_positions preferences the first time, skipping stored
     * values of 0 or less. Later calls return the cached list.
     */
    synchronized public static ArrayList<Integer> getRecentPositionIDs(Context context) {
        if (recentPositionIDs == null) {
            ArrayList<Integer> stances = new ArrayList<Integer>();
            // restore recent positions
            SharedPreferences prefs = context.getSharedPreferences("recent_positions", Context.MODE_PRIVATE);

            for (int i = 0; i < 7; i++) {
                int posID = prefs.getInt(Integer.toString(i), 0);
                if (posID > 0) {
                    stances.add(new Integer(posID));
                }
            }
            recentPositionIDs = stances;
        }
        return recentPositionIDs;
    }

    /**
     * Moves the stance to the front if the user owns its pack, and keeps at most seven ids. The
     * list is written back whether or not the stance was added.
     */
    public static void addRecentPosition(Context context, int stanceID) {
        getRecentPositionIDs(context); // for now load always upon save

        // if not licensed for this stance, then don't add
        int sku = getSkuForId(stanceID);
        // Free stances map to -1 in getSkuForId, and hasSku treats that id as owned, so they are
        // always recorded.
        if (hasSku(context, sku)) {
            // find stance, remove, and prepend
            int stancePosition = -1;

            // The loop records the last index that matches. Only one entry is removed, which is
            // enough because ids are never added twice.
            for (int i = 0; i < recentPositionIDs.size(); i++) {
                if (recentPositionIDs.get(i) == stanceID) {
                    stancePosition = i;
                }
            }

            if (stancePosition > -1) { // found it!
                recentPositionIDs.remove(stancePosition);
            }
            recentPositionIDs.add(0, new Integer(stanceID));
            // For example, adding an eighth id pushes the oldest one, at index 7, out.
            if (recentPositionIDs.size() > 7) {
                recentPositionIDs.remove(recentPositionIDs.size() - 1);
            }

        }
        saveRecentPositions(context);
    }

    /**
     * recentPositionIDs must already have been loaded by getRecentPositionIDs, because it is used
     * here without a null check.
     */
    public static void clearRecentPositions(Context context) {
        recentPositionIDs.clear();
        saveRecentPositions(context);
    }

    /**
     * Clearing the editor first removes keys left over from a longer earlier list. For example,
     * five ids rewrite keys "0" to "4", and any old keys "5" and "6" are removed.
     */
    public static void saveRecentPositions(Context context) {
        getRecentPositionIDs(context); // for now load always upon save

        SharedPreferences prefs = context.getSharedPreferences("recent_positions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // drop stored entries beyond the current list
        editor.clear();
        for (int i = 0; i < recentPositionIDs.size(); i++) {
            editor.putInt(Integer.toString(i), recentPositionIDs.get(i));
        }
        // apply() writes to disk asynchronously, but the in-memory preferences update at once, so
        // a read right after sees the new values.
        editor.apply();
    }

    /**
     * Each list is saved only if it has been loaded, because the matching pending list exists only
     * after loadAllData. Stances and places are sent to DBHandler even when nothing is pending,
     * and achievements and ideas only when there is something to write.
     */
    public static synchronized void saveDataBeforeClose(Context context) {
        saveRecentPositions(context);
        if (stances != null) {
            DBHandler.getInstance().saveToDB(context, changedStances);
            changedStances.clear();
        }
        if (places != null) {
            DBHandler.getInstance().savePlacesToDB(context, changedPlaces);
            changedPlaces.clear();
        }
        if (achievements != null && !changedAchievements.isEmpty()) {
            DBHandler.getInstance().saveAchievementsToDB(context, changedAchievements);
            changedAchievements.clear();
        }
        if (ideas != null && !changedIdeas.isEmpty()) {
            DBHandler.getInstance().saveIdeasToDB(context, changedIdeas);
            changedIdeas.clear();
        }
    }

    /**
     * Maps each stance id to its bundled large image. A stance whose id has no entry gets no large
     * image id and is marked for download instead.
     */
    public static void largePositionResourceIDs(ArrayList<StanceModel> stances) {
        // Indexed directly by stance id, so valid ids run from 0 to 230.
        int[] resourceIDs = new int[231];
        resourceIDs[1] = R.drawable.p1;
        resourceIDs[2] = R.drawable.p2;
        resourceIDs[3] = R.drawable.p3;
        resourceIDs[4] = R.drawable.p4;
        resourceIDs[5] = R.drawable.p5;
        resourceIDs[6] = R.drawable.p6;
        resourceIDs[7] = R.drawable.p7;
        resourceIDs[8] = R.drawable.p8;
        resourceIDs[9] = R.drawable.p9;
        resourceIDs[10] = R.drawable.p10;
        resourceIDs[11] = R.drawable.p11;
        resourceIDs[12] = R.drawable.p12;
        resourceIDs[13] = R.drawable.p13;
        resourceIDs[14] = R.drawable.p14;
        resourceIDs[15] = R.drawable.p15;
        resourceIDs[16] = R.drawable.p16;
        resourceIDs[17] = R.drawable.p17;
        resourceIDs[18] = R.drawable.p18;
        resourceIDs[19] = R.drawable.p19;
        resourceIDs[20] = R.drawable.p20;
        resourceIDs[21] = R.drawable.p21;
        resourceIDs[22] = R.drawable.p22;
        resourceIDs[23] = R.drawable.p23;
        resourceIDs[24] = R.drawable.p24;
        resourceIDs[25] = R.drawable.p25;
        resourceIDs[26] = R.drawable.p26;
        resourceIDs[27] = R.drawable.p27;
        resourceIDs[28] = R.drawable.p28;
        resourceIDs[29] = R.drawable.p29;
        resourceIDs[30] = R.drawable.p30;
        resourceIDs[31] = R.drawable.p31;
        resourceIDs[32] = R.drawable.p32;
        resourceIDs[33] = R.drawable.p33;
        resourceIDs[34] = R.drawable.p34;
        resourceIDs[35] = R.drawable.p35;
        resourceIDs[36] = R.drawable.p36;
        resourceIDs[37] = R.drawable.p37;
        resourceIDs[38] = R.drawable.p38;
        resourceIDs[39] = R.drawable.p39;
        resourceIDs[40] = R.drawable.p40;
        resourceIDs[41] = R.drawable.p41;
        resourceIDs[42] = R.drawable.p42;
        resourceIDs[43] = R.drawable.p43;
        resourceIDs[44] = R.drawable.p44;
        resourceIDs[45] = R.drawable.p45;
        resourceIDs[46] = R.drawable.p46;
        resourceIDs[47] = R.drawable.p47;
        resourceIDs[48] = R.drawable.p48;
        resourceIDs[49] = R.drawable.p49;
        resourceIDs[50] = R.drawable.p50;
        resourceIDs[51] = R.drawable.p51;
        resourceIDs[52] = R.drawable.p52;
        resourceIDs[53] = R.drawable.p53;
        resourceIDs[54] = R.drawable.p54;
        resourceIDs[55] = R.drawable.p55;
        resourceIDs[56] = R.drawable.p56;
        resourceIDs[57] = R.drawable.p57;
        resourceIDs[58] = R.drawable.p58;
        resourceIDs[59] = R.drawable.p59;
        resourceIDs[60] = R.drawable.p60;
        resourceIDs[61] = R.drawable.p61;
        resourceIDs[62] = R.drawable.p62;
        resourceIDs[63] = R.drawable.p63;
        resourceIDs[64] = R.drawable.p64;
        resourceIDs[65] = R.drawable.p65;
        resourceIDs[66] = R.drawable.p66;
        resourceIDs[67] = R.drawable.p67;
        resourceIDs[68] = R.drawable.p68;
        resourceIDs[69] = R.drawable.p69;
        resourceIDs[70] = R.drawable.p70;
        resourceIDs[71] = R.drawable.p71;
        resourceIDs[72] = R.drawable.p72;
        resourceIDs[73] = R.drawable.p73;
        resourceIDs[74] = R.drawable.p74;
        resourceIDs[75] = R.drawable.p75;
        resourceIDs[76] = R.drawable.p76;
        resourceIDs[77] = R.drawable.p77;
        resourceIDs[78] = R.drawable.p78;
        resourceIDs[79] = R.drawable.p79;
        resourceIDs[80] = R.drawable.p80;
        resourceIDs[81] = R.drawable.p81;
        resourceIDs[82] = R.drawable.p82;
        resourceIDs[83] = R.drawable.p83;
        resourceIDs[84] = R.drawable.p84;
        resourceIDs[85] = R.drawable.p85;
        resourceIDs[86] = R.drawable.p86;
        resourceIDs[87] = R.drawable.p87;
        resourceIDs[88] = R.drawable.p88;
        resourceIDs[89] = R.drawable.p89;
        resourceIDs[90] = R.drawable.p90;
        resourceIDs[91] = R.drawable.p91;
        resourceIDs[92] = R.drawable.p92;
        resourceIDs[93] = R.drawable.p93;
        resourceIDs[94] = R.drawable.p94;
        resourceIDs[95] = R.drawable.p95;
        resourceIDs[96] = R.drawable.p96;
        resourceIDs[97] = R.drawable.p97;
        resourceIDs[98] = R.drawable.p98;
        resourceIDs[99] = R.drawable.p99;
        resourceIDs[100] = R.drawable.p100;
        resourceIDs[101] = R.drawable.p101;
        resourceIDs[102] = R.drawable.p102;
        resourceIDs[103] = R.drawable.p103;
        resourceIDs[104] = R.drawable.p104;
        resourceIDs[105] = R.drawable.p105;
        resourceIDs[106] = R.drawable.p106;
        resourceIDs[107] = R.drawable.p107;
        resourceIDs[114] = R.drawable.p114;

        resourceIDs[116] = R.drawable.p116;

        resourceIDs[121] = R.drawable.p121;
        resourceIDs[122] = R.drawable.p122;

        for (int i = 0; i < stances.size(); i++) {
            if (resourceIDs[(stances.get(i).getId())] == 0) {
                // resource missing -> set as downloadable!
                stances.get(i).setDownloaded(true);
            } else {
                stances.get(i).setLargeImageResourceID(resourceIDs[(stances.get(i).getId())]);
            }
        }
    }

    /**
     * Assigns the bundled small image for each stance id. Unlike the large images, every id from 1
     * to 230 has an entry, so all of them are assigned.
     */
    public static void smallPositionResourceIDs(ArrayList<StanceModel> stances) {
        int[] resourceIDs = new int[231];
        resourceIDs[1] = R.drawable.ps1;
        resourceIDs[2] = R.drawable.ps2;
        resourceIDs[3] = R.drawable.ps3;
        resourceIDs[4] = R.drawable.ps4;
        resourceIDs[5] = R.drawable.ps5;
        resourceIDs[6] = R.drawable.ps6;
        resourceIDs[7] = R.drawable.ps7;
        resourceIDs[8] = R.drawable.ps8;
        resourceIDs[9] = R.drawable.ps9;
        resourceIDs[10] = R.drawable.ps10;
        resourceIDs[11] = R.drawable.ps11;
        resourceIDs[12] = R.drawable.ps12;
        resourceIDs[13] = R.drawable.ps13;
        resourceIDs[14] = R.drawable.ps14;
        resourceIDs[15] = R.drawable.ps15;
        resourceIDs[16] = R.drawable.ps16;
        resourceIDs[17] = R.drawable.ps17;
        resourceIDs[18] = R.drawable.ps18;
        resourceIDs[19] = R.drawable.ps19;
        resourceIDs[20] = R.drawable.ps20;
        resourceIDs[21] = R.drawable.ps21;
        resourceIDs[22] = R.drawable.ps22;
        resourceIDs[23] = R.drawable.ps23;
        resourceIDs[24] = R.drawable.ps24;
        resourceIDs[25] = R.drawable.ps25;
        resourceIDs[26] = R.drawable.ps26;
        resourceIDs[27] = R.drawable.ps27;
        resourceIDs[28] = R.drawable.ps28;
        resourceIDs[29] = R.drawable.ps29;
        resourceIDs[30] = R.drawable.ps30;
        resourceIDs[31] = R.drawable.ps31;
        resourceIDs[32] = R.drawable.ps32;
        resourceIDs[33] = R.drawable.ps33;
        resourceIDs[34] = R.drawable.ps34;
        resourceIDs[35] = R.drawable.ps35;
        resourceIDs[36] = R.drawable.ps36;
        resourceIDs[37] = R.drawable.ps37;
        resourceIDs[38] = R.drawable.ps38;
        resourceIDs[39] = R.drawable.ps39;
        resourceIDs[40] = R.drawable.ps40;
        resourceIDs[41] = R.drawable.ps41;
        resourceIDs[42] = R.drawable.ps42;
        resourceIDs[43] = R.drawable.ps43;
        resourceIDs[44] = R.drawable.ps44;
        resourceIDs[45] = R.drawable.ps45;
        resourceIDs[46] = R.drawable.ps46;
        resourceIDs[47] = R.drawable.ps47;
        resourceIDs[48] = R.drawable.ps48;
        resourceIDs[49] = R.drawable.ps49;
        resourceIDs[50] = R.drawable.ps50;
        resourceIDs[51] = R.drawable.ps51;
        resourceIDs[52] = R.drawable.ps52;
        resourceIDs[53] = R.drawable.ps53;
        resourceIDs[54] = R.drawable.ps54;
        resourceIDs[55] = R.drawable.ps55;
        resourceIDs[56] = R.drawable.ps56;
        resourceIDs[57] = R.drawable.ps57;
        resourceIDs[58] = R.drawable.ps58;
        resourceIDs[59] = R.drawable.ps59;
        resourceIDs[60] = R.drawable.ps60;
        resourceIDs[61] = R.drawable.ps61;
        resourceIDs[62] = R.drawable.ps62;
        resourceIDs[63] = R.drawable.ps63;
        resourceIDs[64] = R.drawable.ps64;
        resourceIDs[65] = R.drawable.ps65;
        resourceIDs[66] = R.drawable.ps66;
        resourceIDs[67] = R.drawable.ps67;
        resourceIDs[68] = R.drawable.ps68;
        resourceIDs[69] = R.drawable.ps69;
        resourceIDs[70] = R.drawable.ps70;
        resourceIDs[71] = R.drawable.ps71;
        resourceIDs[72] = R.drawable.ps72;
        resourceIDs[73] = R.drawable.ps73;
        resourceIDs[74] = R.drawable.ps74;
        resourceIDs[75] = R.drawable.ps75;
        resourceIDs[76] = R.drawable.ps76;
        resourceIDs[77] = R.drawable.ps77;
        resourceIDs[78] = R.drawable.ps78;
        resourceIDs[79] = R.drawable.ps79;
        resourceIDs[80] = R.drawable.ps80;
        resourceIDs[81] = R.drawable.ps81;
        resourceIDs[82] = R.drawable.ps82;
        resourceIDs[83] = R.drawable.ps83;
        resourceIDs[84] = R.drawable.ps84;
        resourceIDs[85] = R.drawable.ps85;
        resourceIDs[86] = R.drawable.ps86;
        resourceIDs[87] = R.drawable.ps87;
        resourceIDs[88] = R.drawable.ps88;
        resourceIDs[89] = R.drawable.ps89;
        resourceIDs[90] = R.drawable.ps90;
        resourceIDs[91] = R.drawable.ps91;
        resourceIDs[92] = R.drawable.ps92;
        resourceIDs[93] = R.drawable.ps93;
        resourceIDs[94] = R.drawable.ps94;
        resourceIDs[95] = R.drawable.ps95;
        resourceIDs[96] = R.drawable.ps96;
        resourceIDs[97] = R.drawable.ps97;
        resourceIDs[98] = R.drawable.ps98;
        resourceIDs[99] = R.drawable.ps99;
        resourceIDs[100] = R.drawable.ps100;
        resourceIDs[101] = R.drawable.ps101;
        resourceIDs[102] = R.drawable.ps102;
        resourceIDs[103] = R.drawable.ps103;
        resourceIDs[104] = R.drawable.ps104;
        resourceIDs[105] = R.drawable.ps105;
        resourceIDs[106] = R.drawable.ps106;
        resourceIDs[107] = R.drawable.ps107;
        resourceIDs[108] = R.drawable.ps108;
        resourceIDs[109] = R.drawable.ps109;
        resourceIDs[110] = R.drawable.ps110;
        resourceIDs[111] = R.drawable.ps111;
        resourceIDs[112] = R.drawable.ps112;
        resourceIDs[113] = R.drawable.ps113;
        resourceIDs[114] = R.drawable.ps114;
        resourceIDs[115] = R.drawable.ps115;
        resourceIDs[116] = R.drawable.ps116;
        resourceIDs[117] = R.drawable.ps117;
        resourceIDs[118] = R.drawable.ps118;
        resourceIDs[119] = R.drawable.ps119;
        resourceIDs[120] = R.drawable.ps120;
        resourceIDs[121] = R.drawable.ps121;
        resourceIDs[122] = R.drawable.ps122;
        resourceIDs[123] = R.drawable.ps123;
        resourceIDs[124] = R.drawable.ps124;
        resourceIDs[125] = R.drawable.ps125;
        resourceIDs[126] = R.drawable.ps126;
        resourceIDs[127] = R.drawable.ps127;
        resourceIDs[128] = R.drawable.ps128;
        resourceIDs[129] = R.drawable.ps129;
        resourceIDs[130] = R.drawable.ps130;
        resourceIDs[131] = R.drawable.ps131;
        resourceIDs[132] = R.drawable.ps132;
        resourceIDs[133] = R.drawable.ps133;
        resourceIDs[134] = R.drawable.ps134;
        resourceIDs[135] = R.drawable.ps135;
        resourceIDs[136] = R.drawable.ps136;
        resourceIDs[137] = R.drawable.ps137;
        resourceIDs[138] = R.drawable.ps138;
        resourceIDs[139] = R.drawable.ps139;
        resourceIDs[140] = R.drawable.ps140;
        resourceIDs[141] = R.drawable.ps141;
        resourceIDs[142] = R.drawable.ps142;
        resourceIDs[143] = R.drawable.ps143;
        resourceIDs[144] = R.drawable.ps144;
        resourceIDs[145] = R.drawable.ps145;
        resourceIDs[146] = R.drawable.ps146;
        resourceIDs[147] = R.drawable.ps147;
        resourceIDs[148] = R.drawable.ps148;
        resourceIDs[149] = R.drawable.ps149;
        resourceIDs[150] = R.drawable.ps150;
        resourceIDs[151] = R.drawable.ps151;
        resourceIDs[152] = R.drawable.ps152;
        resourceIDs[153] = R.drawable.ps153;
        resourceIDs[154] = R.drawable.ps154;
        resourceIDs[155] = R.drawable.ps155;
        resourceIDs[156] = R.drawable.ps156;
        resourceIDs[157] = R.drawable.ps157;
        resourceIDs[158] = R.drawable.ps158;
        resourceIDs[159] = R.drawable.ps159;
        resourceIDs[160] = R.drawable.ps160;
        resourceIDs[161] = R.drawable.ps161;
        resourceIDs[162] = R.drawable.ps162;
        resourceIDs[163] = R.drawable.ps163;
        resourceIDs[164] = R.drawable.ps164;
        resourceIDs[165] = R.drawable.ps165;
        resourceIDs[166] = R.drawable.ps166;
        resourceIDs[167] = R.drawable.ps167;
        resourceIDs[168] = R.drawable.ps168;
        resourceIDs[169] = R.drawable.ps169;
        resourceIDs[170] = R.drawable.ps170;
        resourceIDs[171] = R.drawable.ps171;
        resourceIDs[172] = R.drawable.ps172;
        resourceIDs[173] = R.drawable.ps173;
        resourceIDs[174] = R.drawable.ps174;
        resourceIDs[175] = R.drawable.ps175;
        resourceIDs[176] = R.drawable.ps176;
        resourceIDs[177] = R.drawable.ps177;
        resourceIDs[178] = R.drawable.ps178;
        resourceIDs[179] = R.drawable.ps179;
        resourceIDs[180] = R.drawable.ps180;
        resourceIDs[181] = R.drawable.ps181;
        resourceIDs[182] = R.drawable.ps182;
        resourceIDs[183] = R.drawable.ps183;
        resourceIDs[184] = R.drawable.ps184;
        resourceIDs[185] = R.drawable.ps185;
        resourceIDs[186] = R.drawable.ps186;
        resourceIDs[187] = R.drawable.ps187;
        resourceIDs[188] = R.drawable.ps188;
        resourceIDs[189] = R.drawable.ps189;
        resourceIDs[190] = R.drawable.ps190;
        resourceIDs[191] = R.drawable.ps191;
        resourceIDs[192] = R.drawable.ps192;
        resourceIDs[193] = R.drawable.ps193;
        resourceIDs[194] = R.drawable.ps194;
        resourceIDs[195] = R.drawable.ps195;
        resourceIDs[196] = R.drawable.ps196;
        resourceIDs[197] = R.drawable.ps197;
        resourceIDs[198] = R.drawable.ps198;
        resourceIDs[199] = R.drawable.ps199;
        resourceIDs[200] = R.drawable.ps200;
        resourceIDs[201] = R.drawable.ps201;
        resourceIDs[202] = R.drawable.ps202;
        resourceIDs[203] = R.drawable.ps203;
        resourceIDs[204] = R.drawable.ps204;
        resourceIDs[205] = R.drawable.ps205;
        resourceIDs[206] = R.drawable.ps206;
        resourceIDs[207] = R.drawable.ps207;
        resourceIDs[208] = R.drawable.ps208;
        resourceIDs[209] = R.drawable.ps209;
        resourceIDs[210] = R.drawable.ps210;
        resourceIDs[211] = R.drawable.ps211;
        resourceIDs[212] = R.drawable.ps212;
        resourceIDs[213] = R.drawable.ps213;
        resourceIDs[214] = R.drawable.ps214;
        resourceIDs[215] = R.drawable.ps215;
        resourceIDs[216] = R.drawable.ps216;
        resourceIDs[217] = R.drawable.ps217;
        resourceIDs[218] = R.drawable.ps218;
        resourceIDs[219] = R.drawable.ps219;
        resourceIDs[220] = R.drawable.ps220;
        resourceIDs[221] = R.drawable.ps221;
        resourceIDs[222] = R.drawable.ps222;
        resourceIDs[223] = R.drawable.ps223;
        resourceIDs[224] = R.drawable.ps224;
        resourceIDs[225] = R.drawable.ps225;
        resourceIDs[226] = R.drawable.ps226;
        resourceIDs[227] = R.drawable.ps227;
        resourceIDs[228] = R.drawable.ps228;
        resourceIDs[229] = R.drawable.ps229;
        resourceIDs[230] = R.drawable.ps230;

        for (int i = 0; i < stances.size(); i++) {
            stances.get(i).setSmallImageResourceID(resourceIDs[(stances.get(i).getId())]);
        }
    }


    /**
     * Inflates the sharing layout with the stance image and renders it offscreen to a PNG in the
     * cache directory. It returns a FileProvider content Uri for that file, even if the write
     * failed.
     */
    public static Uri getSharingBitmap(Context context, StanceModel sm) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout inflatedShareView = (LinearLayout) inflater.inflate(R.layout.sharing, null);
        ImageView positionImage = inflatedShareView.findViewById(R.id.position);

        positionImage.setImageBitmap(sm.getPositionBitmap(context));

        // The view is never attached to a window, so it must be measured and laid out by hand
        // before the drawing cache can produce a bitmap. UNSPECIFIED lets it take its natural
        // size.
        inflatedShareView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inflatedShareView.layout(0, 0, inflatedShareView.getMeasuredWidth(),
                inflatedShareView.getMeasuredHeight());
        inflatedShareView.setDrawingCacheEnabled(true);
        Bitmap b = inflatedShareView.getDrawingCache();
        // The file name comes from a formatted string resource with the stance name, so each
        // stance gets its own file, and sharing it again overwrites that file.
        String bitmapFileName = context.getResources().getString(R.string.share_position_filename, sm.getName())
                + ".png";
        File f = new File(context.getCacheDir(), bitmapFileName);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            inflatedShareView.setDrawingCacheEnabled(false);

            DebugLog.d("***** saving image");

        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            DebugLog.d(e.toString());
        } finally {
            // closed here too when compress or flush failed
            try {
                if (fOut != null) fOut.close();
            } catch (IOException ignore) {
            }
        }
        if (f.exists()) {
            DebugLog.d("********* Image exists");
        } else {
            DebugLog.d("********* Image does NOT exists");
        }

        // The authority must match the provider declared for the app, and the file must be in a
        // directory that provider exposes.
        return FileProvider.getUriForFile(
                context,
                context.getString(R.string.file_provider_authority),
                f);
    }

    /**
     * Captures screenView, resizes the capture to the display metrics, adds the watermark and
     * saves it as a JPEG in the cache directory. Returns null if writing fails.
     */
    public static Uri getScreenBitmap(Activity activity, View screenView, String filename) {
        screenView.setDrawingCacheEnabled(true);
        Bitmap b = screenView.getDrawingCache();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Resizing and watermarking each give a new bitmap. The drawing cache bitmap is only read.
        b = Utils.getResizedScreenshot(displaymetrics, b);

        // add watermark
        b = addWatermark(activity.getResources(), b);

        String bitmapFileName = filename + ".jpg";
        File f = new File(activity.getCacheDir(), bitmapFileName);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            screenView.setDrawingCacheEnabled(false);

            DebugLog.d("***** saving image");
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            DebugLog.d(e.toString());
            return null; // EXIT with null!
        }
        if (f.exists()) {
            DebugLog.d("********* Image exists");
        } else {
            DebugLog.d("********* Image does NOT exists");
        }

        return FileProvider.getUriForFile(
                activity,
                activity.getString(R.string.file_provider_authority),
                f);
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size, then draws fixed white text
     * at x 10, baseline y 100, in 16 pixel type. The source bitmap is left unchanged.
     */
    public static Bitmap addWatermark(Resources res, Bitmap source) {
        int w, h;
        Canvas c;
        Paint paint;
        Paint textPaint;

        w = source.getWidth();
        h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
        c = new Canvas(result);
        c.drawBitmap(source, 0, 0, paint);

        String tString = "app.example";

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(16);

        c.drawText(tString, 10, 100, textPaint);
        return result;
    }

    /**
     * Reads R.array.todays_array once and reuses it after that.
     */
    public static void initRandomizedArray(Context context) {
        if (todaysArray == null) {
            todaysArray = context.getResources().getIntArray(R.array.todays_array);
        }
    }

    /**
     * Counts days from a fixed start date and wraps the count every 200 days. Before the start
     * date it returns index 1.
     */
    private static int getTodaysIndex(Context context) {
        Calendar now = Calendar.getInstance();

        initRandomizedArray(context);

        // The pattern has no explicit locale, so parsing uses the device default. If parsing
        // fails, oldcal stays at the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        Calendar oldcal = Calendar.getInstance();
        try {
            oldcal.setTime(sdf.parse("08-05-2011"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int daysSinceStart = daysBetween(oldcal, now);

        // wrap around every 200 days
        if (daysSinceStart > 199) {
            // For example, 450 days gives 450 - 2 * 200, which is 50.
            daysSinceStart = daysSinceStart - ((daysSinceStart / 200) * 200);
        } else if (daysSinceStart < 0) {
            return 1; // days not yet started
        }

        return daysSinceStart;
    }

    /**
     * Divides the millisecond gap by a day and truncates, then subtracts one. For example, exactly
     * three days apart gives 2, and the same instant gives -1.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate) {
        // -1 for standard days calculation, not 'technical' difference
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return (int) ((end - start) / (1000 * 60 * 60 * 24)) - 1;
    }

    /**
     * Returns yesterday's id in slot 0 and today's in slot 1, both read from the resource array by
     * day index.
     */
    public static int[] getTodaysPositions(Context context) {
        initRandomizedArray(context);
        int[] positions = new int[2];

        try {
            int todaysIndex = ResourceManager.getTodaysIndex(context);

            Log.d("app", "todays index" + todaysIndex);
            // The day index can reach 199, so a resource array shorter than 200 throws here and
            // the fixed pair below is used.
            positions[1] = todaysArray[todaysIndex];

            // At index 0, the previous index wraps to the last element of the array.
            int previousIndex = todaysIndex - 1;
            if (previousIndex < 0) {
                previousIndex = todaysArray.length - 1;
            }
            positions[0] = todaysArray[previousIndex];
        } catch (IndexOutOfBoundsException e) {
            // Fixed fallback ids, used whenever an index falls outside the array.
            positions[0] = 150;
            positions[1] = 3;
        }

        return positions;
    }

    /**
     * Unknown ids give null here, while getSkuForSkuId gives the empty name for unknown ids.
     */
    public static String getSKUName(int sKUID) {
        switch (sKUID) {
            case ResourceManager.SKU_ORIGINALS:
                return PurchaseHelper.skuNameOriginals;
            case ResourceManager.SKU_PRO:
                return PurchaseHelper.skuNamePro;
            case ResourceManager.SKU_ANCIENT:
                return PurchaseHelper.skuNameAncient;
            case ResourceManager.SKU_SUMMER:
                return PurchaseHelper.skuNameSummer;
            case ResourceManager.SKU_PLACES:
                return PurchaseHelper.skuNamePlaces;
            case ResourceManager.SKU_ACHIEVEMENTS:
                return PurchaseHelper.skuNameAchievements;
            case ResourceManager.SKU_MASTER:
                return PurchaseHelper.skuNameMaster;
            case ResourceManager.SKU_IDEAS:
                return PurchaseHelper.skuNameIdeas;
            default:
        }
        return null;
    }


    /**
     * The reverse of getSKUName. A name that matches no SKU gives -1, and name must not be null,
     * because equals is called on it.
     */
    public static int getSKUForName(String name) {
        if (name.equals(PurchaseHelper.skuNameOriginals)) {
            return ResourceManager.SKU_ORIGINALS;
        } else if (name.equals(PurchaseHelper.skuNameAncient)) {
            return ResourceManager.SKU_ANCIENT;
        } else if (name.equals(PurchaseHelper.skuNameMaster)) {
            return ResourceManager.SKU_MASTER;
        } else if (name.equals(PurchaseHelper.skuNamePlaces)) {
            return ResourceManager.SKU_PLACES;
        } else if (name.equals(PurchaseHelper.skuNameAchievements)) {
            return ResourceManager.SKU_ACHIEVEMENTS;
        } else if (name.equals(PurchaseHelper.skuNamePro)) {
            return ResourceManager.SKU_PRO;
        } else if (name.equals(PurchaseHelper.skuNameSummer)) {
            return ResourceManager.SKU_SUMMER;
        } else if (name.equals(PurchaseHelper.skuNameIdeas)) {
            return ResourceManager.SKU_IDEAS;
        }
        return -1;
    }

    /**
     * Multiplies by display density and truncates. For example, 15 dip at density 1.5 gives 22
     * pixels.
     */
    public static int getPixelsForDIP(Context context, int dip) {
        return (int) (dip * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * Compares two fixed strings, so it returns false here. Every isPaid() || hasSku(...) check in
     * this class therefore comes down to the purchase check.
     */
    public static boolean isPaid() {
        // this build is the lite flavor
        return "lite".equals("paid");
    }

    /**
     * Returns a value from lower up to higher minus 1. When higher is not greater than lower, it
     * returns 0, not lower.
     */
    public static int getRandomIndex(int lower, int higher) {
        try{
            Random r = new Random();
            // For example, lower 3 and higher 7 call nextInt(4) and give 3, 4, 5 or 6.
            return lower + r.nextInt(higher - lower);
        }
        catch (IllegalArgumentException e){
            // higher - lower was not positive
            return 0;
        }

    }

    /**
     * With at least two items the result differs from positionInList. An empty list gives 0, and
     * a single item 0.
     */
    public static int getRandomIndex(ArrayList<? extends LSListItem> tempItems, int positionInList) {
        // dont store copy of whole array - waaay too big!
        // get random position now
        int rand;
        // If positionInList is outside the list, the first draw already differs from it and is
        // accepted.
        try {
            Random r = new Random();
            rand = positionInList;
            while (rand == positionInList) { // we don't want to reroll the same one!
                rand = r.nextInt(tempItems.size());
                // a single item is the only pick, even when it is the current one
                if (tempItems.size() == 1) break;
            }
        }catch(IllegalArgumentException illegal){
            // empty list
            rand = 0;
        }

        return rand;
    }

    /**
     * Maps display slots 1 to 9 to stored position categories. It is one-to-one over 1 to 9, and
     * anything else maps to 1.
     */
    public static int getCategoryMapping(int filter){

        int mappedFilter = filter;
        switch (filter) {
            case 1:
                mappedFilter = 1;
                break;
            case 2:
                mappedFilter = 4;
                break;
            case 3:
                mappedFilter = 5;
                break;
            case 4:
                mappedFilter = 2;
                break;
            case 5:
                mappedFilter = 6;
                break;
            case 6:
                mappedFilter = 9;
                break;
            case 7:
                mappedFilter = 7;
                break;
            case 8:
                mappedFilter = 3;
                break;
            case 9:
                mappedFilter = 8;
                break;
            default:
                mappedFilter = 1;
        }

        return mappedFilter;
    }

    /**
     * Gives the download folder name for a position pack. Any other id, Originals and the feature
     * SKUs included, falls back to "pro".
     */
    public static String getFolderForSku(int skuid) {
        String folder;
        switch (skuid) {
            // versions
            case SKU_PRO:
                folder = "pro";
                break;
            case SKU_ANCIENT:
                folder = "ancient";
                break;
            case SKU_SUMMER:
                folder = "summer";
                break;
            case SKU_MASTER:
                folder = "master";
                break;
            default:
                folder = "pro";
                break;
        }
        return folder;

    }

    /**
     * Gives the store title string for a SKU. The three feature SKUs share one resource, and an
     * unknown id gets the Pro title.
     */
    public static int getNameResourceOfSku(int skuId) {

        switch (skuId) {
            // versions
            case ResourceManager.SKU_ORIGINALS:
                return R.string.lovestore_bigtext_originals;
            case ResourceManager.SKU_PRO:
                return R.string.lovestore_bigtext_pro;
            case ResourceManager.SKU_ANCIENT:
                return R.string.lovestore_bigtext_ancient;
            case ResourceManager.SKU_SUMMER:
                return R.string.lovestore_bigtext_summer;
            case ResourceManager.SKU_MASTER:
                return R.string.lovestore_bigtext_master;
            // features
            case ResourceManager.SKU_ACHIEVEMENTS:
                return R.string.lovestore_bigtext_places;
            case ResourceManager.SKU_PLACES:
                return R.string.lovestore_bigtext_places;
            case ResourceManager.SKU_IDEAS:
                return R.string.lovestore_bigtext_places;
            default:
                return R.string.lovestore_bigtext_pro;
        }

    }


    public static StanceModel getRandomPosition() {
        return null;
    }
}
