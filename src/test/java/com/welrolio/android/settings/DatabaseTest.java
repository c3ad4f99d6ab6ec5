/*
 * Checks how the app sets up its SQLite file on start. One test copies the bundled database asset
 * under the older file name and writes user state into four tables there. It then starts the app
 * and reads both the new file directly and the ResourceManager lists, to confirm the state moved
 * over and the old file is gone. The other test runs a first install with a Korean configuration
 * and checks that the lists and the bold typeface follow that language.
 */
package com.welrolio.android.settings;

import static com.welrolio.android.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import com.welrolio.android.KamasutraApplication;
import com.welrolio.android.data.BaseModel;
import com.welrolio.android.data.PlaceModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** The bundled database, an older file's user state, and the per-language tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The bundled asset and the current database file share this name, so one string opens both
     * the asset stream and the database path.
     */
    private static final String DB = "SQLKamasutra6-00.mp3";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        // The JVM default locale outlives a single test, so it is restored after each one.
        Locale.setDefault(locale);
    }

    private String row(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                text.append(i == 0 ? "" : ",").append(cursor.getString(i));
            }
            return text.toString();
        } finally {
            db.close();
        }
    }

    @Test
    public void olderDbStateIsCarriedOver() throws Exception {
        // The older file is made from the current asset, so it has every column the UPDATE
        // statements below touch.
        File old = app.getDatabasePath("SQLKamasutra5-00.mp3");
        old.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open(DB); OutputStream out = new FileOutputStream(old)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the asset stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Each update marks one distinct row per table (stance id 1, place rowid 2, achievement
        // rowid 3, idea rowid 4); the loops below expect every other row to stay at 0.
        db.execSQL("UPDATE stance SET favorite = 1, done = 1, todo = 1, userNote = ? WHERE id = ?", new Object[] {"old note", 1});
        db.execSQL("UPDATE places SET tried = 1 WHERE rowid = ?", new Object[] {2});
        db.execSQL("UPDATE achievements SET tried = 1, todo = 0, favorite = 1 WHERE rowid = ?", new Object[] {3});
        db.execSQL("UPDATE ideas SET tried = 1, todo = 1, favorite = 0, userNote = ? WHERE rowid = ?", new Object[] {"idea note", 4});
        // Closed before start so the app can open the file and remove it.
        db.close();

        startHome();
        // The old file gone and FIRST_TIME false together show that this start took the upgrade
        // path, not a fresh install.
        assertFalse(old.exists());
        assertFalse(KamasutraApplication.FIRST_TIME);
        assertEquals("1,1,1,old note", row(DB, "SELECT favorite, done, todo, userNote FROM stance WHERE id = 1"));
        assertEquals("1", row(DB, "SELECT tried FROM places WHERE rowid = 2"));
        assertEquals("1,0,1", row(DB, "SELECT tried, todo, favorite FROM achievements WHERE rowid = 3"));
        assertEquals("1,1,0,idea note", row(DB, "SELECT tried, todo, favorite, userNote FROM ideas WHERE rowid = 4"));
        for (StanceModel stance : ResourceManager.getStanceList(app)) {
            assertEquals(stance.getId() == 1 ? 1 : 0, stance.getDone());
        }
        StanceModel first = ResourceManager.getStanceModelForID(app, 1);
        assertEquals("old note", first.getNote());
        assertEquals(1, first.getFavorite() & first.getTodo());
        for (PlaceModel place : ResourceManager.getPlacesList(app)) {
            assertEquals(place.getId() == 2 ? 1 : 0, place.getTried());
        }
        for (BaseModel achievement : ResourceManager.getAchievementList(app)) {
            assertEquals(achievement.getId() == 3 ? 1 : 0, achievement.getFavorite());
        }
    }

    /** A fresh install on a Korean device: its own tables, and the bold face for that script. */
    @Test
    @Config(qualifiers = "ko")
    public void firstInstallInKoreanReadsKoreanTables() throws Exception {
        startHome();
        // With no older file present, this start counts as a first install and creates the
        // database file from the asset.
        assertTrue(KamasutraApplication.FIRST_TIME);
        assertTrue(app.getDatabasePath(DB).exists());
        assertTrue(ResourceManager.getStanceList(app).size() > 0);
        // The Korean rows in the test data end in "(ko)", so the suffix shows which language's
        // table was read.
        assertTrue(ResourceManager.getStanceList(app).get(0).getName().endsWith("(ko)"));
        assertTrue(ResourceManager.getPlacesList(app).get(0).getName().endsWith("(ko)"));
        Typeface regular = ResourceManager.getGeorgia(app);
        // Not the platform default bold, so a face for the script was loaded; the regular face
        // returned twice is the same object, so it is cached.
        assertNotSame(Typeface.DEFAULT_BOLD, ResourceManager.getGeorgiaBold(app));
        assertSame(regular, ResourceManager.getGeorgia(app));
    }
}
