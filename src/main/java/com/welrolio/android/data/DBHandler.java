/*
 * Keeps the app's SQLite content database: it copies a bundled asset file into the databases
 * directory, carries user flags and notes over from an earlier file if one is found, and reads and
 * writes four tables. initDB must run before the reads, since it creates the file they open; the
 * fromOldDb reads further need findExistingDb to have set currentDbIndex. Each read pairs a base
 * table holding ids, categories and user flags with a per-language text table chosen from the
 * default locale, walking both cursors row by row. Every public instance method is synchronized on
 * the single instance, and each read and save opens and closes its own connection.
 */
package com.welrolio.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.ui.activity.KamasutraHomeActivity;
import com.welrolio.android.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DBHandler {
	/**
	 * Serves both as the asset name and as the database name under the app's databases directory.
	 */
	private static final String dbFileName = "SQLKamasutra6-00.mp3";
	
	
	/**
	 * Earlier file names, searched in this order by findExistingDb; the first one present is the
	 * one migrated, so this order decides which file is used when several remain on disk.
	 */
	private static final String [] prevDbFileNames = {
		"DB3-02.sql",
		"DB3-03.sql",
		"SQLKamasutra4-02.sql",
		"SQLKamasutra4-04.mp3",
		"SQLKamasutra4-05.mp3",
		"SQLKamasutra5-00.mp3"
		};
	/**
	 * Index into prevDbFileNames of the file found by findExistingDb; it stays -1 until a search
	 * succeeds, and the fromOldDb reads index the array with it, so they need a successful search
	 * first.
	 */
	private static int currentDbIndex = -1;
	
	private static DBHandler instance = null;
	
	
	/**
	 * Created on the first call and reused afterwards, so the synchronized methods all lock on
	 * this one object.
	 */
	public static DBHandler getInstance() {
		if (instance == null) {
			instance = new DBHandler();
		}
		
		return instance;
	}


	/**
	 * Only tests whether a file exists at the context's database path for this name; it neither
	 * opens the file nor checks its contents.
	 */
	private boolean dbExists(Context ctx, String dbName) {
		File dbFile = ctx.getDatabasePath(dbName);
		DebugLog.d(dbFile.getPath());
		if (dbFile.exists()) {
			DebugLog.d("*********** !!! db exists");
			return true;
		}
		else {
			DebugLog.d("*********** !!! needs to copy db");
		}
		
		return false;		
	}
	

	/**
	 * Opening writable through the helper creates the database file if it is missing, and closing
	 * releases it; copyDbFromAssets calls this first so the file is in place before its bytes are
	 * overwritten.
	 */
	private synchronized void  prepareDb(Context ctx, String dbName) {
		OpenDB openDB = new OpenDB(ctx, dbName);
		openDB.getWritableDatabase();
		openDB.close();
	}


	/**
	 * Returns true only when the file existed and File.delete succeeded; a missing file also gives
	 * false, so the result alone does not tell a missing file from a failed delete.
	 */
	private synchronized boolean deleteDb(Context ctx, String dbName) {
		boolean res = false;
		File dbFile = ctx.getDatabasePath(dbName);		
		if (dbFile.exists()) {
			res = dbFile.delete();
			if (res == true)
				DebugLog.d("*********** !!! "  + dbName + " deleted");
			else
				DebugLog.d("*********** !!! "  + dbName + " was found, but could not be deleted");
			
		}
		else
			DebugLog.d("*********** !!!"  + dbName + " to delete was not found");
		return res;
	}

	
	/**
	 * Stops at the first listed name that exists and records its index; when none exist it returns
	 * false and leaves currentDbIndex unchanged.
	 */
	private boolean findExistingDb(Context ctx) {
		for (int i=0; i<prevDbFileNames.length; i++) {
			if (dbExists(ctx, prevDbFileNames[i])) {
				currentDbIndex = i;
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Runs the first-start path only when the current file is missing: copy the asset, then either
	 * migrate from an earlier file or mark the first launch. Once the current file exists, later
	 * calls do nothing, so migration happens at most once for that file.
	 */
	public synchronized void initDB(Context ctx) {
		if ( dbExists(ctx, dbFileName) ) {
			DebugLog.d("-- DB_Handler: current db exists");
		}
		else {
			// On a copy failure the unfinished file is removed and the migration skipped, so an
			// earlier file is not deleted with its user state.
			try {
				copyDbFromAssets(ctx, dbFileName);
				DebugLog.d("-- DB_Handler: copying current DB");
			} 
			catch (IOException e) {
				e.printStackTrace();
				DebugLog.d("-- DB_Handler: copy DB error:" + e.getMessage());
				// Removing the partly written file means the next start finds it missing and tries
				// the copy again.
				deleteDb(ctx, dbFileName);
				return;
			}			


			// Reads must come from the old file and writes go to dbFileName, so all four reads
			// happen before deleteDb removes the source.
			if (findExistingDb(ctx) == true) {
				// Each pair reads rows from the old file and writes their flags into the matching
				// rows of the new file, so rows found only in the old file are dropped and rows
				// found only in the new one keep their asset values.
				ArrayList<StanceModel> prevStances = getAllStances(ctx, true);
				saveToDB(ctx, prevStances);

				ArrayList<PlaceModel> prevPlaces = getAllPlaces(ctx, true);
				savePlacesToDB(ctx, prevPlaces);

				ArrayList<AchievementModel> prevAchievements = getAllAchievements(ctx, true);
				saveAchievementsToDB(ctx, prevAchievements);

				ArrayList<IdeaModel> prevIdeas = getAllIdeas(ctx, true);
				saveIdeasToDB(ctx, prevIdeas);

				DebugLog.d("*** saving old db com.welrolio.android.data to new db (current)");
				// Only the one file that was found is removed; any other listed earlier files stay
				// on disk.
				deleteDb(ctx, prevDbFileNames[currentDbIndex]);
				
				// After a migration the start counter goes back to zero and the rate prompt is
				// enabled again; commit writes the preferences synchronously.
				SharedPreferences settings = ctx.getSharedPreferences(KamasutraHomeActivity.PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(KamasutraHomeActivity.PREFS_STARTS, 0);
				editor.putBoolean(KamasutraHomeActivity.PREFS_SHOWRATE, true);
				editor.commit();				
			}
			else {
				// No earlier file means a fresh install; the flag is a static on the application
				// class for other code to read.
				KamasutraApplication.FIRST_TIME = true;
			}
		}
		
	}


	/**
	 * Builds one StanceModel per row of the stance table. In the current file the texts come from
	 * a locale table walked in step with it; in an old file the same cursor gives both, with texts
	 * at fixed positions. Errors are logged and the list built so far is returned, possibly empty.
	 */
	public synchronized ArrayList<StanceModel> getAllStances(Context ctx, boolean fromOldDb) {
		ArrayList<StanceModel> stances = new ArrayList<StanceModel>();	
		int id, catid, favorite, done, todo;
		int intimacy, complexity, strength;
		
		int idColumnIndex, nameColumnIndex, detailsColumnIndex;
		int longDetailsColumnIndex;
		int catidColumnIndex;
		int intimacyColumnIndex, complexityColumnIndex, strengthColumnIndex;
		int favoriteColumnIndex, doneColumnIndex, todoColumnIndex;
		String name, details, longDetails, userNote;
		
		String filePathName = dbFileName;
		if (fromOldDb == true) {
			filePathName = prevDbFileNames[currentDbIndex];
		} 
		
		OpenDB openDB = new OpenDB(ctx, filePathName);
		SQLiteDatabase database = openDB.getWritableDatabase();
		
		try {							
			Cursor cursor = database.rawQuery("SELECT * FROM stance", null);
			Cursor cursorTTS;
			cursor.moveToFirst();
			// Old files have no per-language tables, so the text cursor is the base cursor itself
			// and must not be advanced or closed separately.
			if (fromOldDb == true) {
				cursorTTS = cursor;
			}
			else {
				Locale current = Locale.getDefault();
				// Matches on the start of Locale.toString: fr_FR and fr_CA both give fr_stance,
				// while en_US or any unlisted language such as nl_NL falls through to en_stance.
				if(current.toString().startsWith("fr")){
					cursorTTS = database.rawQuery("SELECT * FROM fr_stance", null);
				} 
				else if(current.toString().startsWith("de")){
					cursorTTS = database.rawQuery("SELECT * FROM de_stance", null);
				} 
				else if(current.toString().startsWith("ko")){
					cursorTTS = database.rawQuery("SELECT * FROM ko_stance", null);
				} 
				else if(current.toString().startsWith("it")){
					cursorTTS = database.rawQuery("SELECT * FROM it_stance", null);
				} 
				else if(current.toString().startsWith("ru")){
					cursorTTS = database.rawQuery("SELECT * FROM ru_stance", null);
				} 		
				else if(current.toString().startsWith("es")){
					cursorTTS = database.rawQuery("SELECT * FROM es_stance", null);
				} 	
				else if(current.toString().startsWith("pt")){
					cursorTTS = database.rawQuery("SELECT * FROM pt_stance", null);
				} 	
				else if(current.toString().startsWith("ja")){
					cursorTTS = database.rawQuery("SELECT * FROM ja_stance", null);
				} 					
				else{
					cursorTTS = database.rawQuery("SELECT * FROM en_stance", null);
				}				
			}
			
			cursor.moveToFirst();
			// Both cursors start at their first row; the loop pairs row n of stance with row n of
			// the text table, so the two tables need the same row count and order.
			cursorTTS.moveToFirst();


			idColumnIndex = cursorTTS.getColumnIndex("id");				
			if (fromOldDb == true) {
				// old databases keep the texts in fixed columns
				nameColumnIndex = 1;
				detailsColumnIndex = 2;
				longDetailsColumnIndex = 3;
			}
			else { 
				nameColumnIndex = cursorTTS.getColumnIndex("name");					
				detailsColumnIndex = cursorTTS.getColumnIndex("description");
				longDetailsColumnIndex = cursorTTS.getColumnIndex("longDescription");
			}
			
			catidColumnIndex = cursor.getColumnIndex("catid");
			intimacyColumnIndex = cursor.getColumnIndex("intimacy");
			complexityColumnIndex = cursor.getColumnIndex("complexity");	
			strengthColumnIndex = cursor.getColumnIndex("strength");
			favoriteColumnIndex = cursor.getColumnIndex("favorite");
			doneColumnIndex = cursor.getColumnIndex("done");
			todoColumnIndex = cursor.getColumnIndex("todo");
			int userNoteColumnIndex = cursor.getColumnIndex("userNote");

			StanceModel stance;
			// isFirst is false when a cursor is empty, so an empty table gives an empty list
			// without any column being read.
			if ( (cursor != null) && (cursorTTS != null)) {
				if(cursor.isFirst() && cursorTTS.isFirst()) {
					do {			
						id  		= cursor.getInt(idColumnIndex);
						catid  		= cursor.getInt(catidColumnIndex);
						name 		= cursorTTS.getString (nameColumnIndex);
						details 	= cursorTTS.getString (detailsColumnIndex);
						longDetails 	= cursorTTS.getString (longDetailsColumnIndex);
						intimacy  	= cursor.getInt(intimacyColumnIndex);
						complexity  = cursor.getInt(complexityColumnIndex);						
						strength  	= cursor.getInt(strengthColumnIndex);
						favorite  	= cursor.getInt(favoriteColumnIndex);
						done  		= cursor.getInt(doneColumnIndex);
						todo		= cursor.getInt(todoColumnIndex);
						userNote	= cursor.getString(userNoteColumnIndex);
						
						
						stance = new StanceModel(id, catid, name, details, longDetails,
								intimacy, complexity, strength, favorite, done, todo);
						stance.setNote(userNote);
						stances.add(stance);
						// In old files both names refer to one cursor, so advancing it here as
						// well would skip every other row.
						if (fromOldDb != true)
							cursorTTS.moveToNext();
						
					} while(cursor.moveToNext());	
				}
	
				cursor.deactivate();
				cursor.close();
				if (fromOldDb != true) {
					cursorTTS.deactivate();
					cursorTTS.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			 DebugLog.d("DBHandler: getAllStances error: sqlite exception:" + e.getMessage());
		}
		finally {
			if(database != null)
				database.close();
		}
		return stances;		
	}
	
	/**
	 * Same pairing as getAllStances for the places table, but no id column is read: each place
	 * gets its 1-based row position, so the third row gets id 3, which savePlacesToDB later
	 * matches against rowid.
	 */
	public synchronized ArrayList<PlaceModel> getAllPlaces(Context ctx, boolean fromOldDb) {
	
		
		ArrayList<PlaceModel> places = new ArrayList<PlaceModel>();		
		ResourceManager.hasSku(ctx, 21);
		PlaceModel place = null;

		String filePathName = dbFileName;
		if (fromOldDb == true) {
			filePathName = prevDbFileNames[currentDbIndex];
		} 

		OpenDB openDB = new OpenDB(ctx, filePathName);
		
		SQLiteDatabase database = openDB.getWritableDatabase();

		try {							
			Cursor cursor = database.rawQuery("SELECT * FROM places", null);
			Cursor cursorTTS;

			if (fromOldDb == true) {
				cursorTTS = cursor;
			}
			else {
				Locale current = Locale.getDefault();
				if(current.toString().startsWith("fr")){
					cursorTTS = database.rawQuery("SELECT * FROM fr_places", null);
				} 
				else if(current.toString().startsWith("de")){
					cursorTTS = database.rawQuery("SELECT * FROM de_places", null);
				} 
				else if(current.toString().startsWith("ko")){
					cursorTTS = database.rawQuery("SELECT * FROM ko_places", null);
				} 
				else if(current.toString().startsWith("it")){
					cursorTTS = database.rawQuery("SELECT * FROM it_places", null);
				} 
				else if(current.toString().startsWith("ru")){
					cursorTTS = database.rawQuery("SELECT * FROM ru_places", null);
				} 		
				else if(current.toString().startsWith("es")){
					cursorTTS = database.rawQuery("SELECT * FROM es_places", null);
				} 	
				else if(current.toString().startsWith("pt")){
					cursorTTS = database.rawQuery("SELECT * FROM pt_places", null);
				} 	
				else if(current.toString().startsWith("ja")){
					cursorTTS = database.rawQuery("SELECT * FROM ja_places", null);
				} 					
				else{
					cursorTTS = database.rawQuery("SELECT * FROM en_places", null);
				} 
			}

			cursor.moveToFirst();
			cursorTTS.moveToFirst();

			int nameColumnIndex;
			
			if (fromOldDb == true) {
				nameColumnIndex = 1;
			}
			else { 
				nameColumnIndex = cursorTTS.getColumnIndex("name");
			}
			
			int catidColumnIndex = cursor.getColumnIndex("catid");
			int triedColumnIndex = cursor.getColumnIndex("tried");
			int placeid = 0;
			int catid;
			String name;
			int tried;
			
			if ( (cursor != null) && (cursorTTS != null)) {
				if(cursor.isFirst() && cursorTTS.isFirst()) {
					do {
						placeid++;
						catid = cursor.getInt(catidColumnIndex);
						name = cursorTTS.getString (nameColumnIndex);
						tried = cursor.getInt(triedColumnIndex);
						place = new PlaceModel(placeid, catid, name, tried, true);
						// catid is 1-based here: catid 1 takes placesResourceIDs[0]; a catid of 0
						// or past the array's length throws, and the catch then returns only the
						// places added before that row.
						place.setSmallImageResourceID(ResourceManager.placesResourceIDs[catid-1]);
						places.add(place);
						if (fromOldDb != true) {
							cursorTTS.moveToNext();
						}

					} while(cursor.moveToNext());
				}
				cursor.deactivate();
				cursor.close();
				if (fromOldDb != true) {
					cursorTTS.deactivate();
					cursorTTS.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			DebugLog.d("DBHandler: getAllPlaces error: sqlite exception:" + e.getMessage());
		}
		finally {
			if (database != null) {
				database.close();
			}
		}

		return places;		
	}

	
	/**
	 * Same pairing for achievements, with ids again taken from 1-based row positions; errors are
	 * only printed, not written to DebugLog.
	 */
	public synchronized ArrayList<AchievementModel> getAllAchievements(Context ctx, boolean fromOldDb) {
	
		
		ArrayList<AchievementModel> achievements = new ArrayList<AchievementModel>();		
		int catid;
		int tried, todo, favorite;
		
		String filePathName = dbFileName;
		if (fromOldDb == true) {
			filePathName = prevDbFileNames[currentDbIndex];
		} 

		OpenDB openDB = new OpenDB(ctx, filePathName);
		
		SQLiteDatabase database = openDB.getWritableDatabase();

		try {							
			Cursor cursor = database.rawQuery("SELECT * FROM achievements", null);
			Cursor cursorTTS;

			if (fromOldDb == true) {
				cursorTTS = cursor;
			}
			else {
				Locale current = Locale.getDefault();
				if(current.toString().startsWith("fr")){
					cursorTTS = database.rawQuery("SELECT * FROM fr_achievements", null);
				} 
				else if(current.toString().startsWith("de")){
					cursorTTS = database.rawQuery("SELECT * FROM de_achievements", null);
				} 
				else if(current.toString().startsWith("ko")){
					cursorTTS = database.rawQuery("SELECT * FROM ko_achievements", null);
				} 
				else if(current.toString().startsWith("it")){
					cursorTTS = database.rawQuery("SELECT * FROM it_achievements", null);
				} 
				else if(current.toString().startsWith("ru")){
					cursorTTS = database.rawQuery("SELECT * FROM ru_achievements", null);
				} 		
				else if(current.toString().startsWith("es")){
					cursorTTS = database.rawQuery("SELECT * FROM es_achievements", null);
				} 	
				else if(current.toString().startsWith("pt")){
					cursorTTS = database.rawQuery("SELECT * FROM pt_achievements", null);
				} 	
				else if(current.toString().startsWith("ja")){
					cursorTTS = database.rawQuery("SELECT * FROM ja_achievements", null);
				} 					
				else{
					cursorTTS = database.rawQuery("SELECT * FROM en_achievements", null);
				} 
			}

			cursor.moveToFirst();
			cursorTTS.moveToFirst();

			int nameColumnIndex;
			int descriptionColumnIndex;
			
			if (fromOldDb == true) {
				nameColumnIndex = 1;
				descriptionColumnIndex = 2;
			}
			else { 
				nameColumnIndex = cursorTTS.getColumnIndex("name");
				descriptionColumnIndex = cursorTTS.getColumnIndex("description");
			}
			
			// Achievements and ideas name their category column catId, unlike catid in the stance
			// and places tables.
			int catidColumnIndex = cursor.getColumnIndex("catId");
			
			int triedColumnIndex = cursor.getColumnIndex("tried");
			int todoColumnIndex = cursor.getColumnIndex("todo");
			int favoriteColumnIndex = cursor.getColumnIndex("favorite");
			
			String name;
			String description;
			int ach_id = 0;
			AchievementModel achievement;
			
			if ( (cursor != null) && (cursorTTS != null)) {
				if(cursor.isFirst() && cursorTTS.isFirst()) {
					do {			
						ach_id++;
						
						catid = cursor.getInt(catidColumnIndex);
						name = cursorTTS.getString (nameColumnIndex);
						description = cursorTTS.getString (descriptionColumnIndex);
						tried = cursor.getInt(triedColumnIndex);
						favorite = cursor.getInt(favoriteColumnIndex);
						todo = cursor.getInt(todoColumnIndex);
						
						achievement = new AchievementModel(ach_id, catid, name, description, tried, todo, favorite);
						achievements.add(achievement);
						if (fromOldDb != true)
							cursorTTS.moveToNext();
						
					} while(cursor.moveToNext());
				}
	
				cursor.deactivate();
				cursor.close();
				if (fromOldDb != true) {
					cursorTTS.deactivate();
					cursorTTS.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (database != null) {
				database.close();
			}
		}

		return achievements;		
	}

	
	
	
	
	
	/**
	 * Overwrites the current file with a fresh copy of the asset, so all flags and notes stored in
	 * it are lost, then returns the stances in the current language. A failed copy is only
	 * printed, and the stances are still read from whatever file is left.
	 */
	public synchronized ArrayList<StanceModel> recreateDb(Context ctx) {	
		try {
			copyDbFromAssets(ctx, dbFileName);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		return getAllStances(ctx, false);
	}
	

	

	/**
	 * Creates the target through prepareDb first, then replaces its bytes with the asset in
	 * 1024-byte chunks; the asset is looked up under the same name as the database.
	 */
	private synchronized void copyDbFromAssets(Context ctx, String dbName) throws IOException {		

		prepareDb(ctx, dbName);
		String outfileName = ctx.getApplicationInfo().dataDir + "/databases/" + dbName;
		InputStream myInput = ctx.getAssets().open(dbName);
		OutputStream myOutput = new FileOutputStream(outfileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop; a zero-length read would
		// stop it as well.
		while ((length = myInput.read(buffer))>0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}



	public synchronized void saveToDB(Context ctx, ArrayList<StanceModel> stances) {
		
		OpenDB openDB = new OpenDB(ctx, dbFileName);
		SQLiteDatabase database = openDB.getWritableDatabase();
		
		DebugLog.d("------------------ saving to db");
		
		for (StanceModel stance : stances) {
			DebugLog.d("------------------ saving changed stance ID: " +stance.getId());
			String sql = "UPDATE stance SET favorite = " + stance.getFavorite() + ", done = " + stance.getDone() + 
					", todo = " + stance.getTodo() + ", userNote = ?  WHERE id = " + stance.getId();
			try {
				database.execSQL(sql, new Object[] { String.valueOf(stance.getNote()) });
			}
			catch(Exception e) {
				e.printStackTrace();
				DebugLog.d("DBHandler: saveToDB error: sqlite exception:" + e.getMessage());
			}
		}
		if (database != null) {
			database.close();
		}
	}
	
	
	/**
	 * Writes only tried and matches place ids against rowid, so it relies on the row-position ids
	 * getAllPlaces hands out; id 3, for example, updates rowid 3.
	 */
	public synchronized void savePlacesToDB(Context ctx, ArrayList<PlaceModel> places) {
		OpenDB openDB = new OpenDB(ctx, dbFileName);
		SQLiteDatabase database = openDB.getWritableDatabase();		
		DebugLog.d("------------------ saving to db");		
		for (PlaceModel place : places) {
			DebugLog.d("------------------ saving changed place ID: " +place.getId());
			String sql = "UPDATE places SET tried = " + place.getTried() + "  WHERE rowid = " + place.getId();
			try {
				database.execSQL(sql);
			}
			catch(Exception e) {
				e.printStackTrace();
				DebugLog.d("DBHandler: savePlacesToDB error: sqlite exception:" + e.getMessage());
			}
		}
		if (database != null) {
			database.close();
		}
	}


	public synchronized void saveAchievementsToDB(Context ctx, ArrayList<AchievementModel> achievements) {
		OpenDB openDB = new OpenDB(ctx, dbFileName);
		SQLiteDatabase database = openDB.getWritableDatabase();		
		for (AchievementModel achievement : achievements) {
			String sql = "UPDATE achievements SET favorite = " + achievement.getFavorite() + ", tried = " + achievement.getTried() +
					", todo = " + achievement.getTodo() + " WHERE rowid = " + achievement.getId();
			try {
				database.execSQL(sql);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (database != null) {
			database.close();
		}
	}


	/**
	 * Same pairing for ideas, reading the user note from the base table; ids are 1-based row
	 * positions, matched by rowid in saveIdeasToDB.
	 */
	public synchronized ArrayList<IdeaModel> getAllIdeas(Context ctx, boolean fromOldDb) {
		
		ArrayList<IdeaModel> ideas = new ArrayList<IdeaModel>();		
		IdeaModel idea;
		int todoIndex, catId, tried, todo, favorite;
		String name, description, userNote;
		
		int ideaId = 0;
		String filePathName = dbFileName;
		if (fromOldDb == true) {
			filePathName = prevDbFileNames[currentDbIndex];
		} 

		OpenDB openDB = new OpenDB(ctx, filePathName);
		
		SQLiteDatabase database = openDB.getWritableDatabase();

		try {							
			Cursor cursor = database.rawQuery("SELECT * FROM ideas", null);
			Cursor cursorTTS;

			if (fromOldDb == true) {
				cursorTTS = cursor;
			}
			else {
				Locale current = Locale.getDefault();
				if(current.toString().startsWith("fr")){
					cursorTTS = database.rawQuery("SELECT * FROM fr_ideas", null);
				} 
				else if(current.toString().startsWith("de")){
					cursorTTS = database.rawQuery("SELECT * FROM de_ideas", null);
				} 
				else if(current.toString().startsWith("ko")){
					cursorTTS = database.rawQuery("SELECT * FROM ko_ideas", null);
				} 
				else if(current.toString().startsWith("it")){
					cursorTTS = database.rawQuery("SELECT * FROM it_ideas", null);
				} 
				else if(current.toString().startsWith("ru")){
					cursorTTS = database.rawQuery("SELECT * FROM ru_ideas", null);
				} 		
				else if(current.toString().startsWith("es")){
					cursorTTS = database.rawQuery("SELECT * FROM es_ideas", null);
				} 	
				else if(current.toString().startsWith("pt")){
					cursorTTS = database.rawQuery("SELECT * FROM pt_ideas", null);
				} 	
				else if(current.toString().startsWith("ja")){
					cursorTTS = database.rawQuery("SELECT * FROM ja_ideas", null);
				} 					
				else{
					cursorTTS = database.rawQuery("SELECT * FROM en_ideas", null);
				} 
			}

			cursor.moveToFirst();
			cursorTTS.moveToFirst();

			int nameColumnIndex;
			int descriptionColumnIndex;
			
			if (fromOldDb == true) {
				nameColumnIndex = 1;
				descriptionColumnIndex = 2;
			}
			else { 
				nameColumnIndex = cursorTTS.getColumnIndex("name");
				descriptionColumnIndex = cursorTTS.getColumnIndex("description");
			}
			
			int catidIndex = cursor.getColumnIndex("catId");
			int triedIndex = cursor.getColumnIndex("tried");
			todoIndex = cursor.getColumnIndex("todo");
			int favoriteIndex = cursor.getColumnIndex("favorite");
			int userNoteIndex = cursor.getColumnIndex("userNote");
			
			if ( (cursor != null) && (cursorTTS != null)) {
				if(cursor.isFirst() && cursorTTS.isFirst()) {
					do {			
						ideaId++;
						catId = cursor.getInt(catidIndex);
						name = cursorTTS.getString(nameColumnIndex);
						description = cursorTTS.getString(descriptionColumnIndex);
						tried = cursor.getInt(triedIndex);
						favorite = cursor.getInt(favoriteIndex);
						todo = cursor.getInt(todoIndex);
						userNote = cursor.getString(userNoteIndex);
						
						idea = new IdeaModel(ideaId, catId, name, description,
								tried, todo, favorite, userNote);
						
						ideas.add(idea);
						if (fromOldDb != true)
							cursorTTS.moveToNext();						
					} while(cursor.moveToNext());	
				}
				
				cursor.deactivate();
				cursor.close();
				if (fromOldDb != true) {
					cursorTTS.deactivate();
					cursorTTS.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (database != null) {
				database.close();
			}
		}
		return ideas;		
	}
	
	
	/**
	 * Same kind of write as saveToDB, for ideas, matched by rowid, with the note bound as an
	 * argument and a null note stored as the text null.
	 */
	public synchronized void saveIdeasToDB(Context ctx, ArrayList<IdeaModel> ideas) {
		
		OpenDB openDB = new OpenDB(ctx, dbFileName);
		SQLiteDatabase database = openDB.getWritableDatabase();		
		for (IdeaModel idea : ideas) {
			String sql = "UPDATE ideas SET favorite = " + idea.getFavorite() + ", tried = " + idea.getTried() +
					", todo = " + idea.getTodo() + ", userNote = ?  WHERE rowid = " + idea.getId();
			try {
				database.execSQL(sql, new Object[] { String.valueOf(idea.getUserNote()) });
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (database != null) {
			database.close();
		}
	}


	// opens the prepared database files as they are; no schema is created or upgraded here
	public class OpenDB extends SQLiteOpenHelper {
		private File databaseFile;

		/**
		 * Version 1 is passed with onCreate and onUpgrade left empty, so opening never changes any
		 * table; the schema comes entirely from the copied asset.
		 */
		OpenDB(Context ctx, String dbName) {
			super(ctx, dbName, null, 1);
			databaseFile = ctx.getDatabasePath(dbName);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}
	}
}
