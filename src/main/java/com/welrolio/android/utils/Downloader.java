/*
 * Downloads and unpacks the content package of every purchased SKU that is not yet on the device.
 * It runs as an IntentService, so onHandleIntent runs on the service's worker thread. It first
 * removes leftover temp zips, maps each SKU to its URL and adds up the sizes reported by HEAD
 * requests. It then streams each missing package into a temp zip, unzips it under files/positions/
 * and reloads the stance list. A single notification with id 0 shows progress over all packages
 * together, and the result goes out as bus events plus an ACTION_COMPLETE or ACTION_FAIL
 * broadcast.
 */
package com.welrolio.android.utils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.ShowDownloadCompleteToastEvent;
import com.welrolio.android.utils.billing.PurchaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class Downloader extends IntentService {

    public static final String ACTION_COMPLETE = "com.welrolio.android.downloader.action.COMPLETE";
    public static final String ACTION_FAIL = "com.welrolio.android.downloader.action.FAIL";
    public static final String PREF_DOWNLOAD_URL = "download_url";
    private String positionsDir;

    public Downloader() {
        super("Downloader");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Must be set before deleteTempFiles, which builds its paths from this field.
        positionsDir = getFilesDir().getAbsolutePath() + "/positions/";
        deleteTempFiles();
        // Keyed by SKU, so a SKU listed twice is fetched once. Packages are handled in the map's
        // unspecified iteration order.
        HashMap<String, String> USERpaths = new HashMap<>();

        //Get paths to user's product zip files
        for (String sku : PurchaseHelper.getInstance(getBaseContext()).getPurchasedSKUs()) {
            USERpaths.put(sku, getDownloadUrl(sku));
        }
        int len;
        InputStream in;
        FileOutputStream out;

        // Tapping the notification opens the home activity. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, KamasutraHomeActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Low importance with lights and
        // vibration off keeps progress updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("DownloadProgressChannelID",
                    "DownloadProgress", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotifyManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "DownloadProgressChannelID");
        mBuilder.setContentTitle(getString(R.string.downloading_positions))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true)
                .setContentIntent(contentIntent)
                .setOngoing(false)
                .setAutoCancel(true);

        //Get total size to download
        int filesize = 0;
        // Only packages still missing are counted, so the percentage covers just this run's
        // downloads. A HEAD request that throws is logged and its size is left out of the total.
        for (Map.Entry<String, String> entry : USERpaths.entrySet()) {
            if (!isSKUDownloaded(entry.getKey())) {
                try {
                    URL url = new URL(entry.getValue());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("HEAD");
                    int byteCount = con.getContentLength();
                    filesize += byteCount;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //download and unzip all
        try {
            long totalprogress = 0;
            long oldprogress = 0;
            int progress;
            boolean success = false;

            // Any IOException in this loop, from connecting, reading, writing or unzipping, skips
            // the remaining SKUs and goes to the failure branch below.
            for (Map.Entry<String, String> entry : USERpaths.entrySet()) {
                if (!isSKUDownloaded(entry.getKey())) {
                    // Posting under the same id 0 every time replaces the one notification instead
                    // of stacking new ones.
                    mNotifyManager.notify(0, mBuilder.build());
                    new File(positionsDir).mkdirs();
                    // The temp name uses the raw SKU, the same pattern deleteTempFiles clears on
                    // the next run.
                    String userzippath = this.positionsDir + entry.getKey() + "_temp.zip";
                    File USERZipFile = new File(userzippath);

                    URL url = new URL(entry.getValue());
                    URLConnection conection = url.openConnection();
                    // input stream to read file
                    in = conection.getInputStream();
                    // Output stream to write file
                    out = new FileOutputStream(USERZipFile);
                    try {
                        byte data[] = new byte[1024];
                        // writing data to file
                        while ((len = in.read(data)) != -1) {
                            totalprogress += len;

                            // totalprogress adds up across all packages, so the bar fills once for
                            // the whole run. For example, 500,000 bytes read of 2,000,000 gives
                            // 25. The notification is rebuilt only when the whole percent changes,
                            // which keeps it to at most about 100 updates.
                            progress = (int) ((double) totalprogress / filesize * 100.0);
                            if (oldprogress != progress) {
                                oldprogress = progress;
                                mBuilder.setProgress(100, progress, false);
                                mNotifyManager.notify(0, mBuilder.build());
                            }
                            out.write(data, 0, len);
                        }
                    } finally {
                        // closing streams, also when a read or write fails
                        out.close();
                        in.close();
                    }
                    // Unzips into positions/, where isSKUDownloaded later looks for the SKU's
                    // folder.
                    ZIP.decompress(userzippath, positionsDir);
                    //delete temp file
                    new File(userzippath).delete();
                    Log.d("Download", "Done uncompressing..");
                    // Sets the refresh flag before reloading, so getStanceList picks up the newly
                    // unpacked positions.
                    KamasutraApplication.refreshStances = true;
                    ResourceManager.getStanceList(getApplicationContext());

                    // Posted once per unpacked package. The toast event and broadcast below are
                    // sent only once, after the loop.
                    BusSingleton.getInstance().post(new DownloadCompleteEvent());
                    success = true;
                }
            }
            // success stays false when nothing was missing, so a run with nothing to fetch stays
            // silent.
            if (success) {
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                mBuilder.setContentTitle(getString(R.string.download_complete));
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(0, mBuilder.build());

                BusSingleton.getInstance().post(new ShowDownloadCompleteToastEvent());
                sendBroadcast(new Intent(ACTION_COMPLETE));
            }
        } catch (IOException e) {
            // The notification turns into a failure message with the progress bar removed, and
            // ACTION_FAIL informs listeners.
            e.printStackTrace();
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            mBuilder.setContentTitle(getString(R.string.download_failed));
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());

            sendBroadcast(new Intent(ACTION_FAIL));
        }
    }

    /**
     * Builds the URL as base URL plus getFileNameForSku(sku) plus ".zip". The base comes from the
     * download_url preference when that is set, and from the built-in address otherwise.
     */
    private String getDownloadUrl(String sku) {
        // Uses the same getFileNameForSku name that the unpacked folder is checked under. The
        // download_url preference, when set, points at another server.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_DOWNLOAD_URL, "https://downloads.example/iap/android/google/");
        return baseUrl + KamasutraApplication.getFileNameForSku(sku) + ".zip";
    }

    public boolean isSKUDownloaded(String sku) {
        return isSKUDownloaded(this, sku);
    }

    /**
     * Only checks that the SKU folder holds at least 30 files.
     * No extra checks are in place. A broken / empty file will appear fine.
     */
    public static boolean isSKUDownloaded(Context context, String sku) {
        //these SKUs have nothing to download
        if (sku.equals(PurchaseHelper.skuNameAchievements)
                || sku.equals(PurchaseHelper.skuNameIdeas)
                || sku.equals(PurchaseHelper.skuNamePlaces)
                || sku.equals("")) {
            // These three SKUs and the empty SKU count as installed at once, so nothing is
            // downloaded for them.
            return true;
        }

        //check the unpacked folder of the SKU
        final String positionsDir = context.getFilesDir().getAbsolutePath() + "/positions/";
        final String filePath = positionsDir + KamasutraApplication.getFileNameForSku(sku) + "/";
        final File dir = new File(filePath);
        final String[] files = dir.list();
        // list() gives null when the folder is missing. The SKU counts as present only with 30 or
        // more entries, so a folder with 29 files is downloaded again.
        if (files == null) {
            return false;
        } else if (files.length >= 30) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Clears partial zips that an earlier run left behind. delete() just returns false when a file
     * is missing.
     */
    private void deleteTempFiles() {
        for (String sku : PurchaseHelper.SKU_ARRAY) {
            try {
                new File(positionsDir + sku + "_temp.zip").delete();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Looks up the SKU for a numeric id through ResourceManager and applies the same folder test.
     */
    public static boolean isSKUDownloaded(Context context, int skuId) {
        return isSKUDownloaded(context, ResourceManager.getSkuForSkuId(context, skuId));
    }
}
