/*
 * Static helpers for bitmap scaling, random index picking, accelerometer shake detection,
 * bottom-aligned toasts, label and interval lookups by position, list text truncation and display
 * queries. Shake detection keeps its readings, clock and debounce TimeCounter in static fields, so
 * every caller shares one detector. The interval and label arrays are index-aligned and are read
 * only through the slider methods.
 */
package com.welrolio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.welrolio.android.R;

import java.util.Random;

public class Utils {

	public static Bitmap getResizedScreenshot(DisplayMetrics displayMetrics,
			Bitmap origin) {

		int outWidth;
		int outHeight;
		int inWidth = displayMetrics.widthPixels;
		int inHeight = displayMetrics.heightPixels;

		// Output defaults to the screen size from the metrics, not the source bitmap's size;
		// screens 800 or 854 pixels tall get the fixed 320x533 or 320x569 target instead.
		outWidth = inWidth;
		outHeight = inHeight;

		if (displayMetrics.heightPixels == 800) {
			outWidth = 320;
			outHeight = 533;
		}

		if (displayMetrics.heightPixels == 854) {
			outWidth = 320;
			outHeight = 569;
		}
		return Bitmap.createScaledBitmap(origin, outWidth,
				outHeight, true);
	}

	public static Bitmap getBitmap(int resourceId, Resources res) {

		return BitmapFactory.decodeResource(res, resourceId);
	}

	private static Random random = null;

	public static int getRandom(int maxRange, int except, boolean allowExcept) {
		if (maxRange == 0)
			return -1;

		// With one slot the exclusion loop below could never end when except is 0, so except
		// itself is returned.
		if ((maxRange == 1) && allowExcept)
			return except;

		// The seed is fixed, so the sequence of picks repeats on every process start.
		if (random == null)
			random = new Random(234234);

		int index;
		// Example: maxRange 5 and except 2 returns one of 0, 1, 3 or 4; if except lies outside 0
		// to maxRange-1, the first draw is returned.
		if (allowExcept) {
			// draw until the result differs from the excluded index
			index = except;
			while (index == except)
				index = random.nextInt(maxRange);
		} else
			index = random.nextInt(maxRange);

		DebugLog.d("Random Index:" + index + " max:" + maxRange);
		return index;
	}


	public static boolean shakeDetected(int x, int y, int z) {
		long now = System.currentTimeMillis();

		// On the first call lastTimeMillis is still 0, so this gap is meaningless; the timer
		// creation below replaces it with shake_delay.
		timeDelta = (int) (now - lastTimeMillis);

		lastTimeMillis = now;

		if (shakeTimer == null) {
			// After the first advance the count equals shake_delay, which is not yet ready because
			// isReady needs a strictly larger count.
			shakeTimer = new TimeCounter(shake_delay);
			timeDelta = shake_delay;
		}
		accelX = x;
		accelY = y;
		accelZ = z;

		shakeTimer.advance(timeDelta);

		//negate values
		if (accelX < 0)
			accelX *= -1;

		if (accelY < 0)
			accelY *= -1;

		if (accelZ < 0)
			accelZ *= -1;

		// Compares the summed absolute axis values with the previous reading's sum. Example: a
		// last sum of 10 and a current 4+20+11=35 give 25, above the threshold of 20.
		shakeForce = Math.abs((accelX + accelY + accelZ) - lastAccelX
				- lastAccelY - lastAccelZ);

		if (shakeForce > 15) {
			DebugLog.d("x:" + accelX + "y:" + accelY + "z:" + accelZ);

			DebugLog.d("last x:" + lastAccelX + "last y:" + lastAccelY
					+ "last z:" + lastAccelZ);
			DebugLog.d(" ||||||||| shake force:" + shakeForce + " threshold:"
					+ shakeThreshold);
		}

		if (shakeForce > shakeThreshold) {
			DebugLog.d(" ***** shake detected remaining delay:" + timeDelta
					+ "left:" + shakeTimer.getRemainder());
			// Shakes closer together than shake_delay are ignored. On a reported shake the method
			// returns before storing the readings, so the next call still compares against the
			// pre-shake values.
			if (shakeTimer.isReady()) {
				shakeTimer.resetTimeCounter(shake_delay);
				return true;
			}

		}

		lastAccelX = accelX;
		lastAccelY = accelY;
		lastAccelZ = accelZ;

		return false;
	}



	/**
	 * All four toast helpers show the message for the short duration, anchored at the bottom of
	 * the screen.
	 */
	public static void makeToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	public static void makeErrorToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	public static void makeSuccessToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	public static void makeInfoToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	public static String getNameForViewGridNumber(Context context, int gridId) {
		String label = "";
		// Positions 0 to 8 map to viewgrid0 to viewgrid8; any other value yields an empty string.
		switch (gridId) {

		case 0:
			label = context.getString(R.string.viewgrid0);
			break;
		case 1:
			label = context.getString(R.string.viewgrid1);
			break;
		case 2:
			label = context.getString(R.string.viewgrid2);
			break;
		case 3:
			label = context.getString(R.string.viewgrid3);
			break;
		case 4:
			label = context.getString(R.string.viewgrid4);
			break;
		case 5:
			label = context.getString(R.string.viewgrid5);
			break;
		case 6:
			label = context.getString(R.string.viewgrid6);
			break;
		case 7:
			label = context.getString(R.string.viewgrid7);
			break;
		case 8:
			label = context.getString(R.string.viewgrid8);
			break;
		default:
			label = "";
			break;
		}
		return label;
	}

	public static String getNameForCategoryGridNumber(Context context, int gridId) {
		String label = "";
		// Positions are zero-based while the resources start at category1, so gridId 0 gives
		// category1 and 8 gives category9.
		switch (gridId) {

		case 0:
			label = context.getString(R.string.category1);
			break;
		case 1:
			label = context.getString(R.string.category2);
			break;
		case 2:
			label = context.getString(R.string.category3);
			break;
		case 3:
			label = context.getString(R.string.category4);
			break;
		case 4:
			label = context.getString(R.string.category5);
			break;
		case 5:
			label = context.getString(R.string.category6);
			break;
		case 6:
			label = context.getString(R.string.category7);
			break;
		case 7:
			label = context.getString(R.string.category8);
			break;
		case 8:
			label = context.getString(R.string.category9);
			break;
		default:
			label = "";
			break;
		}
		return label;
	}

	/**
	 * Millisecond intervals, index-aligned with intervalLabels; both hold 22 entries, hence the
	 * clamp to 21 in the slider methods.
	 */
	static int[] intervals = { 2000, 3000, 5000, 10000, 20000, 30000,
			60000, 90000, 120000, 150000, 180000, 300000, 360000, 420000,
			480000, 540000, 600000, 660000, 720000, 780000, 840000, 900000 };

	static String[] intervalLabels = { "2 Sec", "3 Sec", "5 Sec",
			"10 Sec", "20 Sec", "30 Sec", "1 Min ", "1.5 Min", "2 Min",
			"2.5 Min", "3 Min", "5 Min", "6 Min", "7 Min", "8 Min", "9 Min",
			"10 Min", "11 Min", "12 Min", "13 Min", "14 Min", "15 Min" };

	public static int intimacy = 49;
	public static int complexity = 49;
	public static int strength = 49;

	private static float shakeThreshold = 20;
	private static float accelX = 0, accelY = 0, accelZ = 0;
	private static float lastAccelX = 0, lastAccelY = 0, lastAccelZ = 0;
	private static float shakeForce = 0;

	private static TimeCounter shakeTimer = null;

	private static int timeDelta = 0;
	private static long lastTimeMillis = 0;
	public static int shake_delay = 1000;


	/**
	 * Multiplies by the screen density and truncates: density 1.5 turns 10 into 15 and 3 into 4.
	 * Negative input returns 0, and pixelsF only feeds the log line.
	 */
	public static int getDensityIndependantPixels(Context context, int pixels) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int dpPixels = 0;
		float pixelsF = pixels;
		if (pixels < 0) return 0;

		pixelsF = (pixelsF * scale);

		DebugLog.d("** density independant pixels:" + pixelsF + " original:" + pixels);

		dpPixels = (int) (scale * pixels);
		return dpPixels;
	}

	public static int getAnimationTimeIntervalFromSlider(int sliderValue) {
		// Every four slider steps move one interval. Java division truncates toward zero, so -3
		// still gives index 0. Example: slider 30 gives index 7, which is 90000 ms, labelled "1.5
		// Min".
		int index = sliderValue / 4;


		if (index < 0) index = 0;
		if (index > 21) index = 21;
		return intervals[index];
	}

	public static String getAnimationTimeDescriptionIntervalFromSlider(int sliderValue) {
		int index = sliderValue / 4;
		if (index < 0) index = 0;
		if (index > 21) index = 21;
		return intervalLabels[index];
	}

	/**
	 * Keeps at most the first 26 characters, dropping the 26th if it is a space, and appends "..."
	 * whenever the result is shorter than the input. Example: a 30-character string becomes 26
	 * characters plus "...", and a 26-character string ending in a space becomes 25 characters
	 * plus "...". A null text throws at text.length().
	 */
	public static String getTruncatePositionListText(String text) {
		String truncateText = "";
		int maxSize = 26;

		for (int i = 0; i < text.length(); i++) {
			//replace ' ' at the end of String with empty char
			if (i < maxSize) {
				if ((i == (maxSize - 1)) && (text.charAt(i) == ' ')) {

				} else
					truncateText += text.charAt(i);
			}
		}

		if (truncateText.length() < text.length())
			truncateText = truncateText + "...";

		return truncateText;
	}
	/**
	 * Same rule as the position list version, with a 36-character limit.
	 */
	public static String getTruncateIdeasListText(String text) {
		String truncateText = "";
		int maxSize = 36;

		for (int i = 0; i < text.length(); i++) {
			//replace ' ' at the end of String with empty char
			if (i < maxSize) {
				if ((i == (maxSize - 1)) && (text.charAt(i) == ' ')) {

				} else
					truncateText += text.charAt(i);
			}
		}

		if (truncateText.length() < text.length())
			truncateText = truncateText + "...";

		return truncateText;
	}

	public static String getNameForCategoryByStanceFilter(Context context, int itemNumber) {
		String label = "";

		// This order differs from the grid order: item 1 gives category4, item 2 category8 and
		// item 8 category6; any other value gives an empty string.
		switch (itemNumber) {

		case 0:
			label = context.getString(R.string.category1);
			break;
		case 1:
			label = context.getString(R.string.category4);
			break;
		case 2:
			label = context.getString(R.string.category8);
			break;
		case 3:
			label = context.getString(R.string.category2);
			break;
		case 4:
			label = context.getString(R.string.category3);
			break;
		case 5:
			label = context.getString(R.string.category5);
			break;
		case 6:
			label = context.getString(R.string.category7);
			break;
		case 7:
			label = context.getString(R.string.category9);
			break;
		case 8:
			label = context.getString(R.string.category6);
			break;
		default:
			label = "";
			break;
		}
		return label;
	}

	public static boolean isTablet(Context context){
		 // A null context counts as not a tablet; otherwise the boolean resource decides, and it
		 // can differ by configuration qualifiers.
		 if (context == null){
		 return false;
		 }
		 return (context.getResources().getBoolean(R.bool.isTablet));
		}

	/**
	 * Unlike getDensityIndependantPixels, this keeps the fractional result instead of truncating
	 * it.
	 */
	public static float dipToPixels(Context context, float dipValue) {
	  DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	  return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	public static boolean isPortrait(Context context){
	 return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static void startDownloader(Context context){
        // Uses an explicit intent naming the Downloader class, started as a service.
        Intent intent = new Intent(context, Downloader.class);
        context.startService(intent);
	}
}
