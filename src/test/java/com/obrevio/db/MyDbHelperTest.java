/*
 * Checks that MyDbHelper yields a database at version 2 holding both the NameMaps and PicturePath
 * tables. It does so whether the file is new or was left at version 1 with only NameMaps. Each
 * test reaches the database through MyDbHelper.getHelper after setUp clears the static helper
 * field, and counts the two tables with a query on sqlite_master.
 */
package com.obrevio.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Cleared before every test so getHelper starts from a null static field rather than from
        // one set by an earlier test.
        MyDbHelper.helper = null;
    }

    /**
     * Returns 0, 1 or 2: how many of the two names appear as tables in sqlite_master.
     */
    private static int tables(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table'"
                + " AND name IN ('NameMaps','PicturePath')", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void newDatabaseHasBothTables() {
        SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
        assertEquals(2, tables(db));
        // The insert shows that PicturePath has the four columns named here, not just that a table
        // of that name exists.
        db.execSQL("INSERT INTO PicturePath(processtype, startpath, flag, endpath) VALUES (1, 'a', 1, 'b')");
        assertEquals(2, db.getVersion());
    }

    @Test
    public void versionOneDatabaseGainsPicturePath() {
        // A version 1 file is written by hand at the path the helper opens, so opening it through
        // the helper must run the upgrade from version 1.
        File file = context.getDatabasePath(MyDbHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT, realname String, showname String)");
        old.execSQL("INSERT INTO NameMaps(realname, showname) VALUES ('a-1', 'a:1')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = MyDbHelper.getHelper(context).getWritableDatabase();
        assertEquals(2, tables(db));
        // The row written before the upgrade must come through it unchanged.
        try (Cursor c = db.rawQuery("SELECT showname FROM NameMaps WHERE realname = ?", new String[]{"a-1"})) {
            c.moveToFirst();
            assertEquals("a:1", c.getString(0));
        }
    }
}
