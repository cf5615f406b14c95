/*
 * Application setup that runs before any activity: it registers the Realm default configuration
 * and loads the saved theme choice into static fields that activities read.
 */
package com.sydanor.projectmanager.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ProjectManager extends MultiDexApplication {

    private static SharedPreferences preferences;
    /**
     * Theme choice as stored in the "theme" preference; THEME_STYLE holds the matching style
     * resource and stays 0 until onCreate sets it.
     */
    private static int THEME = 0;
    private static int THEME_STYLE;

    public static int getTHEME() {
        return THEME;
    }

    /**
     * Changes only the in-memory values; nothing here writes the preference, so onCreate restores
     * the stored choice on the next launch.
     */
    public static void setTHEME(int newTheme, int newStyle) {
        THEME = newTheme;
        THEME_STYLE = newStyle;
    }

    public static int getThemeStyle() {
        return THEME_STYLE;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("disciplines.realm")
                .schemaVersion(4)
                .migration(new ProjectRealmMigration())
                .build());

        ProjectManager.preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());

        ProjectManager.THEME = ProjectManager.preferences.getInt("theme", 0);
        // theme value 1 selects the dark style
        ProjectManager.THEME_STYLE = ProjectManager.THEME == 1
                ? R.style.AppTheme_Dark : R.style.AppTheme;
    }
}
