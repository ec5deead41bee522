package com.obrevio.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The backup settings in "TinyScanPro", under the keys the backup screen and service write.
 */
public class SPHelper {
    private static SPHelper instance;
    private final SharedPreferences preferences;

    private SPHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE);
    }

    public static synchronized SPHelper getInstance(Context context) {
        if (instance == null || instance.preferences != context.getApplicationContext()
                .getSharedPreferences("TinyScanPro", Context.MODE_PRIVATE)) {
            instance = new SPHelper(context);
        }
        return instance;
    }

    /** The backup provider: 0 none, 1 Google Drive. */
    public int getBackuptype() {
        return preferences.getInt("googledrive_onedrive_dropbox", 0);
    }

    public boolean isIs_autobackup() {
        return preferences.getBoolean("_is_autobackup", false);
    }

    public boolean isHasalarm() {
        return preferences.getBoolean("hasalarm", false);
    }

    public void setHasalarm(boolean hasalarm) {
        preferences.edit().putBoolean("hasalarm", hasalarm).commit();
    }

    /** Whether the user has been shown the backup offer. */
    public boolean isHasshowbackdialog() {
        return preferences.getBoolean("hasshowbackdialog", false);
    }

    public void setChangedataafterbackup(boolean changed) {
        preferences.edit().putBoolean("changedataafterbackup", changed).commit();
    }

    /** The date of the last backup, as getDateTostr1 writes it, or "" when there was none. */
    public String getLastbackups_date() {
        return preferences.getString("lastbackups_date1", "");
    }
}
