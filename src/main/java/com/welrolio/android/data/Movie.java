/*
 * Builds one movie record from an id by loading its title, year string, thumbnail and an int array
 * of position values from app resources, and tags it with the SKU that gates it. isEnabled
 * combines the purchase check from ResourceManager with the download check from Downloader.
 * getSKUName and getSkuTitle map the same SKU to PurchaseHelper names and store text. Movies sort
 * by year through compareTo, and KamasutraListItem can be built from one to show it in a list.
 */
package com.welrolio.android.data;

import android.content.Context;

import com.welrolio.android.R;
import com.welrolio.android.utils.Downloader;
import com.welrolio.android.utils.billing.PurchaseHelper;

public class Movie implements Comparable<Object>{
	public static final int numberOfMovies = 41;

	/**
	 * Held for the object's lifetime because the purchase, download and store-title lookups read
	 * it after construction.
	 */
	Context context;
	int id;
	String title;
	String year;
	// 1 means available without a purchase, otherwise the id of the SKU that unlocks the movie
	int sku;
	/**
	 * Read by KamasutraListItem's Movie constructor as the list image.
	 */
	int drawable;
	/**
	 * Loaded from the movie's integer array resource and handed out by getPositionSequence as the
	 * same array, so a caller changing it changes this movie's data.
	 */
	int[] positionSequence;
	
	/**
	 * The id selects one hard-coded case, and the Context must already allow resource lookups,
	 * since each case calls getString and getIntArray at once rather than on first use.
	 */
	public Movie(int id, Context context) {
		this.id = id;
		// Defaults kept if the id matches no case: sku 1 makes the movie enabled without purchase,
		// the thumbnail is m0, and title, year and positionSequence stay null.
		this.sku = 1;
		this.context = context;
		this.drawable = R.drawable.m0;
		// In every case the index in the title, year, array and drawable names equals the case
		// label, so adding a movie means adding all four resources with that index plus its SKU.
		switch (this.id) {
		case 0:
			// Strings are resolved once here in the Context's current locale, so a later locale
			// change is not reflected in this object.
			this.title = context.getString(R.string.movie_title0);
			// The year text must hold a plain integer, because compareTo parses it with
			// Integer.parseInt.
			this.year = context.getString(R.string.movie_year0);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array0);
			// SKU 19: getSKUName returns PurchaseHelper.skuNameAncient and getSkuTitle the
			// lovestore_bigtext_ancient string; cases 6, 7, 21 and 22 use the same value.
			this.sku = 19;
			this.drawable = R.drawable.m0;
			break;
		case 1:
			this.title = context.getString(R.string.movie_title1);
			this.year = context.getString(R.string.movie_year1);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array1);
			// SKU 24 maps to PurchaseHelper.skuNameOriginals and the lovestore_bigtext_originals
			// string; most cases use this value.
			this.sku = 24;
			this.drawable = R.drawable.m1;
			break;
		case 2:
			this.title = context.getString(R.string.movie_title2);
			this.year = context.getString(R.string.movie_year2);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array2);
			this.sku = 24;
			this.drawable = R.drawable.m2;
			break;
		case 3:
			this.title = context.getString(R.string.movie_title3);
			this.year = context.getString(R.string.movie_year3);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array3);
			this.sku = 24;
			this.drawable = R.drawable.m3;
			break;
		case 4:
			this.title = context.getString(R.string.movie_title4);
			this.year = context.getString(R.string.movie_year4);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array4);
			this.sku = 24;
			this.drawable = R.drawable.m4;
			break;
		case 5:
			this.title = context.getString(R.string.movie_title5);
			this.year = context.getString(R.string.movie_year5);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array5);
			this.sku = 24;
			this.drawable = R.drawable.m5;
			break;
		case 6:
			this.title = context.getString(R.string.movie_title6);
			this.year = context.getString(R.string.movie_year6);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array6);
			this.sku = 19;
			this.drawable = R.drawable.m6;
			break;
		case 7:
			this.title = context.getString(R.string.movie_title7);
			this.year = context.getString(R.string.movie_year7);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array7);
			this.sku = 19;
			this.drawable = R.drawable.m7;
			break;
		case 8:
			this.title = context.getString(R.string.movie_title8);
			this.year = context.getString(R.string.movie_year8);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array8);
			this.sku = 24;
			this.drawable = R.drawable.m8;
			break;
		case 9:
			this.title = context.getString(R.string.movie_title9);
			this.year = context.getString(R.string.movie_year9);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array9);
			this.sku = 24;
			this.drawable = R.drawable.m9;
			break;
		case 10:
			this.title = context.getString(R.string.movie_title10);
			this.year = context.getString(R.string.movie_year10);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array10);
			this.sku = 24;
			this.drawable = R.drawable.m10;
			break;
		case 11:
			this.title = context.getString(R.string.movie_title11);
			this.year = context.getString(R.string.movie_year11);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array11);
			this.sku = 24;
			this.drawable = R.drawable.m11;
			break;
		case 12:
			this.title = context.getString(R.string.movie_title12);
			this.year = context.getString(R.string.movie_year12);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array12);
			this.sku = 24;
			this.drawable = R.drawable.m12;
			break;
		case 13:
			this.title = context.getString(R.string.movie_title13);
			this.year = context.getString(R.string.movie_year13);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array13);
			this.sku = 24;
			this.drawable = R.drawable.m13;
			break;
		case 14:
			this.title = context.getString(R.string.movie_title14);
			this.year = context.getString(R.string.movie_year14);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array14);
			// SKU 20, used only by this case, maps to skuNameSummer and the
			// lovestore_bigtext_summer string.
			this.sku = 20;
			this.drawable = R.drawable.m14;
			break;
		case 15:
			this.title = context.getString(R.string.movie_title15);
			this.year = context.getString(R.string.movie_year15);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array15);
			this.sku = 24;
			this.drawable = R.drawable.m15;
			break;
		case 16:
			this.title = context.getString(R.string.movie_title16);
			this.year = context.getString(R.string.movie_year16);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array16);
			this.sku = 24;
			this.drawable = R.drawable.m16;
			break;
		case 17:
			this.title = context.getString(R.string.movie_title17);
			this.year = context.getString(R.string.movie_year17);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array17);
			this.sku = 24;
			this.drawable = R.drawable.m17;
			break;
		case 18:
			this.title = context.getString(R.string.movie_title18);
			this.year = context.getString(R.string.movie_year18);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array18);
			this.sku = 24;
			this.drawable = R.drawable.m18;
			break;
		case 19:
			this.title = context.getString(R.string.movie_title19);
			this.year = context.getString(R.string.movie_year19);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array19);
			this.sku = 24;
			this.drawable = R.drawable.m19;
			break;
		case 20:
			this.title = context.getString(R.string.movie_title20);
			this.year = context.getString(R.string.movie_year20);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array20);
			// SKU 18 maps to skuNamePro and the lovestore_bigtext_pro string; cases 24, 29 and 31
			// share it.
			this.sku = 18;
			this.drawable = R.drawable.m20;
			break;
		case 21:
			this.title = context.getString(R.string.movie_title21);
			this.year = context.getString(R.string.movie_year21);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array21);
			this.sku = 19;
			this.drawable = R.drawable.m21;
			break;
		case 22:
			this.title = context.getString(R.string.movie_title22);
			this.year = context.getString(R.string.movie_year22);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array22);
			this.sku = 19;
			this.drawable = R.drawable.m22;
			break;
		case 23:
			this.title = context.getString(R.string.movie_title23);
			this.year = context.getString(R.string.movie_year23);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array23);
			this.sku = 24;
			this.drawable = R.drawable.m23;
			break;
		case 24:
			this.title = context.getString(R.string.movie_title24);
			this.year = context.getString(R.string.movie_year24);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array24);
			this.sku = 18;
			this.drawable = R.drawable.m24;
			break;
		case 25:
			this.title = context.getString(R.string.movie_title25);
			this.year = context.getString(R.string.movie_year25);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array25);
			this.sku = 24;
			this.drawable = R.drawable.m25;
			break;
		case 26:
			this.title = context.getString(R.string.movie_title26);
			this.year = context.getString(R.string.movie_year26);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array26);
			this.sku = 24;
			this.drawable = R.drawable.m26;
			break;
		case 27:
			this.title = context.getString(R.string.movie_title27);
			this.year = context.getString(R.string.movie_year27);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array27);
			this.sku = 24;
			this.drawable = R.drawable.m27;
			break;
		case 28:
			this.title = context.getString(R.string.movie_title28);
			this.year = context.getString(R.string.movie_year28);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array28);
			this.sku = 24;
			this.drawable = R.drawable.m28;
			break;
		case 29:
			this.title = context.getString(R.string.movie_title29);
			this.year = context.getString(R.string.movie_year29);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array29);
			this.sku = 18;
			this.drawable = R.drawable.m29;
			break;
		case 30:
			this.title = context.getString(R.string.movie_title30);
			this.year = context.getString(R.string.movie_year30);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array30);
			this.sku = 24;
			this.drawable = R.drawable.m30;
			break;
		case 31:
			this.title = context.getString(R.string.movie_title31);
			this.year = context.getString(R.string.movie_year31);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array31);
			this.sku = 18;
			this.drawable = R.drawable.m31;
			break;
		case 32:
			this.title = context.getString(R.string.movie_title32);
			this.year = context.getString(R.string.movie_year32);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array32);
			this.sku = 24;
			this.drawable = R.drawable.m32;
			break;
		case 33:
			this.title = context.getString(R.string.movie_title33);
			this.year = context.getString(R.string.movie_year33);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array33);
			// SKU 22, used only here, maps to skuNameMaster and the lovestore_bigtext_master
			// string.
			this.sku = 22;
			this.drawable = R.drawable.m33;
			break;
		case 34:
			this.title = context.getString(R.string.movie_title34);
			this.year = context.getString(R.string.movie_year34);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array34);
			this.sku = 24;
			this.drawable = R.drawable.m34;
			break;
		case 35:
			this.title = context.getString(R.string.movie_title35);
			this.year = context.getString(R.string.movie_year35);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array35);
			this.sku = 24;
			this.drawable = R.drawable.m35;
			break;
		case 36:
			this.title = context.getString(R.string.movie_title36);
			this.year = context.getString(R.string.movie_year36);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array36);
			this.sku = 24;
			this.drawable = R.drawable.m36;
			break;
		case 37:
			this.title = context.getString(R.string.movie_title37);
			this.year = context.getString(R.string.movie_year37);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array37);
			this.sku = 24;
			this.drawable = R.drawable.m37;
			break;
		case 38:
			this.title = context.getString(R.string.movie_title38);
			this.year = context.getString(R.string.movie_year38);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array38);
			this.sku = 24;
			this.drawable = R.drawable.m38;
			break;
		case 39:
			this.title = context.getString(R.string.movie_title39);
			this.year = context.getString(R.string.movie_year39);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array39);
			this.sku = 24;
			this.drawable = R.drawable.m39;
			break;
		case 40:
			this.title = context.getString(R.string.movie_title40);
			this.year = context.getString(R.string.movie_year40);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array40);
			this.sku = 24;
			this.drawable = R.drawable.m40;
			break;
		// Highest case label; any id outside 0 to 41 skips every case and keeps the defaults set
		// before the switch.
		case 41:
			this.title = context.getString(R.string.movie_title41);
			this.year = context.getString(R.string.movie_year41);
			this.positionSequence = context.getResources().getIntArray(R.array.movie_array41);
			this.sku = 24;
			this.drawable = R.drawable.m41;
			break;	
		}
	}
	
	/**
	 * Null for an id outside the handled range.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returned as the raw resource text, which KamasutraListItem uses as its description.
	 */
	public String getYear() {
		return this.year;
	}
	
	/**
	 * Stays m0 when the id is unhandled, so an unknown id still has a thumbnail.
	 */
	public int getDrawable() {
		return this.drawable;
	}
	
	/**
	 * A movie with sku 1 is enabled at once; any other needs both a purchase and a download, e.g.
	 * an sku 24 movie bought but not yet downloaded stays disabled. isDownloaded is only consulted
	 * after the purchase check passes.
	 */
	public boolean isEnabled() {
		if (this.sku == 1)
			return true;
		
		return isSkuPurchased() && isDownloaded();
	}
	
	/**
	 * True for sku 1 without asking ResourceManager; otherwise ResourceManager.hasSku decides for
	 * this SKU id.
	 */
	public boolean isSkuPurchased() {
		return this.sku == 1 || 
				ResourceManager.hasSku(context, this.sku);
	}
	
	/**
	 * Asks Downloader by SKU id alone, so every movie sharing an SKU reports the same download
	 * state.
	 */
	public boolean isDownloaded() {
		return Downloader.isSKUDownloaded(context, sku);
	}
	
	/**
	 * Maps the SKU id to a PurchaseHelper name constant; sku 1 and any unlisted id give null, so
	 * callers must handle a free movie here.
	 */
	public String getSKUName() {
		switch (this.sku) {
		case 24:
			return PurchaseHelper.skuNameOriginals;
		case 19:
			return PurchaseHelper.skuNameAncient;
		case 20:
			return PurchaseHelper.skuNameSummer;
		case 18:
			return PurchaseHelper.skuNamePro;
		case 22:
			return PurchaseHelper.skuNameMaster;
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * Same mapping as getSKUName but to store text; sku 1 and unlisted ids give an empty string
	 * rather than null.
	 */
	public  String getSkuTitle() {
		switch (this.sku) {
		case 24:
			return this.context.getString(R.string.lovestore_bigtext_originals);
		case 19:
			return this.context.getString(R.string.lovestore_bigtext_ancient);
		case 20:
			return this.context.getString(R.string.lovestore_bigtext_summer);
		case 18:
			return this.context.getString(R.string.lovestore_bigtext_pro);
		case 22:
			return this.context.getString(R.string.lovestore_bigtext_master);
		default:
			break;
		}
		
		return "";
	}
	
	/**
	 * Orders by parsed year ascending: years "1999" and "2005" give 1999 - 2005 = -6, so this
	 * movie sorts first. A year that is not an integer, or null, throws NumberFormatException.
	 */
	@Override
	public int compareTo(Object otherMovie) {
		if (otherMovie instanceof Movie) {
			// Parses on each call, so sorting a list re-parses the years for every comparison.
			int otherYear = Integer.parseInt(((Movie)otherMovie).getYear());
			return Integer.parseInt(this.year) - otherYear;
		}
		
		// Also reached for null, since null is not an instance of Movie.
		throw new ClassCastException("A Movie object expected.");
	}

	/**
	 * The array instance loaded in the constructor, or null for an unhandled id.
	 */
	public int[] getPositionSequence() {
		return positionSequence;
	}
}
