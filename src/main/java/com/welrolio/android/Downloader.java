/*
 * For every purchased SKU not yet on disk, downloads a zip into the app's files/positions
 * directory, extracts it there and shows progress in a notification. The work runs in two passes
 * over the same SKU-to-URL map. The first sends HEAD requests and sums the reported sizes into one
 * total. The second streams each zip to a temp file and updates a percentage against that total.
 * After each extraction it sets the refresh flag, reloads the stance list and posts a
 * DownloadCompleteEvent on the bus. At the end it sends either the completion notification, toast
 * event and broadcast, or the failure notification and broadcast.
 */
package com.welrolio.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrolio.android.event.BusSingleton;
import com.welrolio.android.event.ShowDownloadCompleteToastEvent;

import data.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import utils.DownloadCompleteEvent;
import utils.Utils;
import utils.ZIP;
import utils.billing.PurchaseHelper;

public class Downloader extends IntentService {

	public static final int DOWNLOAD_POSITIONS_NOTIFICATION_ID = 1;

	private String positionsDir;

	public static final String ACTION_COMPLETE = "com.welrolio.android.downloader.action.COMPLETE";

	public static final String ACTION_FAIL = "com.welrolio.android.downloader.action.FAIL";

	public static final String ACTION_UPDATE_PROGRESS = "com.welrolio.android.downloader.action.UPDATE_PROGRESS";

	public static String KEY_TOTAL = "key_total";
	public static String KEY_PROGRESS = "key_progress";
	
	public Downloader() {
		super("Downloader");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		// Must be assigned before deleteTempFiles runs, because that method builds its paths from
		// this field.
		positionsDir = getFilesDir().getAbsolutePath() + "/positions/";
		deleteTempFiles();

		HashMap<String, String> skuAndUrls = new HashMap<String, String>();

		// Only purchased SKUs are considered. The map holds one URL per SKU, so the later passes
		// never fetch the same SKU twice.
		for(String sku : PurchaseHelper.getInstance(getBaseContext()).getPurchasedSKUs())
			skuAndUrls.put(sku, getDownloadUrl(sku));

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Utils.getHomeActivityClass(getBaseContext())), 0);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setContentTitle(getString(R.string.app_name))
		.setSmallIcon(R.drawable.ic_action_download)
		.setContentIntent(contentIntent).setAutoCancel(true);

		boolean atLeastOneDownload = false;
		int total = 0;
		for(Map.Entry<String, String> entry : skuAndUrls.entrySet())
		{
			String sku = entry.getKey();

			// Already-extracted or content-free SKUs add nothing to the total, so the percentage
			// covers only the bytes that will actually be fetched.
			if(isSKUDownloaded(sku))
				continue;

			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) new URL(entry.getValue()).openConnection();
				connection.setRequestMethod("HEAD");
				// Asking for the content length sends the HEAD request. If it throws, the error is
				// only printed and that SKU adds nothing to the total.
				total += connection.getContentLength();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		try {
			long downloadedBytes = 0; 
			int lastProg = 0;
			
			// Any IOException from here on skips the remaining SKUs and jumps to the failure
			// branch. SKUs extracted earlier stay on disk.
			for(Map.Entry<String, String> entry : skuAndUrls.entrySet()) {
				
				String sku = entry.getKey();
				if(isSKUDownloaded(sku))
					continue;

				atLeastOneDownload = true;

				// Creates the positions directory on the first download, so the temp file can be
				// opened inside it.
				new File(positionsDir).mkdirs();
				String tempFilename = positionsDir + sku + "_temp.zip";
				File outputFile = new File(tempFilename);
				String downloadURL = entry.getValue();

				InputStream inputStream;
				FileOutputStream outputStream;

				URL url = new URL(downloadURL);
				URLConnection connection = url.openConnection();
				inputStream = connection.getInputStream();
				outputStream = new FileOutputStream(outputFile);
				try {
					int length;
					byte buffer[] = new byte[1024];
						
					boolean updateNotif;
					while ((length = inputStream.read(buffer)) != -1) {

						downloadedBytes += length;
						// The byte count carries across SKUs, giving one percentage for the whole
						// batch. For example, with total 2,000,000 and 20,480 bytes read, prog is
						// 1.024 and lastProg becomes 1.
						double prog = ((double)downloadedBytes / total) * 100;
						// The notification is rebuilt only when the integer percent changes, not
						// on every 1 KB chunk.
						updateNotif = ((int)prog != lastProg);
						lastProg = (int) (prog);
						
						if(updateNotif) {
							builder.setProgress(100, lastProg, false);
							
							notificationManager.notify(0, builder.build());
						}

						outputStream.write(buffer, 0, length);
					}
				} finally {
					// closing streams, also when a read or write fails
					outputStream.close();
					inputStream.close();
				}

				// The temp zip is removed only after it has been extracted.
				ZIP.decompress(tempFilename, positionsDir);
				new File(tempFilename).delete();
				Log.d("Download", "Done uncompressing..");
				KamasutraApplication.refreshStances = true;

				// Reloads the stance list so new content is picked up before listeners react to
				// the event posted next.
				ResourceManager.getStanceList(getApplicationContext());
				BusSingleton.getInstance().post(new DownloadCompleteEvent());
			}
			
			// send the download complete message only if we really downloaded something
			if(!atLeastOneDownload)
				return;
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the progress bar and replaces it with the error text.
			builder.setContentText(getString(R.string.error_while_downloading)).setProgress(0, 0, false);
			notificationManager.notify(0, builder.build());
			sendBroadcast(new Intent(ACTION_FAIL));
			return;
		}

		// Reached only when at least one SKU was downloaded and extracted without error.
		builder.setContentText(getString(R.string.done_downloading)).setProgress(0, 0, false);
		notificationManager.notify(0, builder.build());
		BusSingleton.getInstance().post(new ShowDownloadCompleteToastEvent());
		sendBroadcast(new Intent(ACTION_COMPLETE));

	}

	private String getDownloadUrl(String sku)
	{
		return "https://downloads.example/iap/android/google/" + KamasutraApplication.getFileNameForSku(sku) + ".zip";
	}

	public boolean isSKUDownloaded(String sku)
	{
		// Delegates to the static check, using this service as the Context.
		return Downloader.isSKUDownloaded(this, sku);
	}

	// some SKUs have nothing to download and always count as downloaded
	public static boolean isSKUDownloaded(Context context, String sku)
	{
		if(sku.equals(PurchaseHelper.skuNameAchievements))
			return true;
		if(sku.equals(PurchaseHelper.skuNameIdeas))
			return true;
		if(sku.equals(PurchaseHelper.skuNamePlaces))
			return true;
		if(sku.equals(""))
			return true;

		String positionsDir = context.getFilesDir().getAbsolutePath() + "/positions/";
		// The directory is named by the SKU's file name, not by the SKU itself.
		File positionsDirectory = new File(positionsDir + KamasutraApplication.getFileNameForSku(sku) + "/"); 
		String files[] = positionsDirectory.list();

		// list() returns null when the directory is missing. The SKU counts as downloaded only
		// when the directory holds at least 30 entries.
		return files != null && files.length >= 30;
	}

	public static boolean isSKUDownloaded(Context context, int skuId)
	{
		// Maps the numeric id to its SKU string and then runs the same check.
		return Downloader.isSKUDownloaded(context, ResourceManager.getSkuForSkuId(context, skuId));
	}

	private void deleteTempFiles()
	{
		// Tries a temp zip for every known SKU, purchased or not. Failures are ignored, so a
		// missing file is not an error.
		for(String sku : PurchaseHelper.skus) {
			try {
				new File(positionsDir + sku + "_temp.zip").delete();				
			} catch(Exception e) {}
		}
	}
}
