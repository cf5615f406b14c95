/*
 * Fixed locations for backup files under external storage, built once when the class loads; both
 * directory strings end in "/" so a file name can be appended directly.
 */
package com.sydanor.projectmanager.app;

import android.os.Environment;

import java.io.File;

public class BackupPaths {

    public static String backupDir = Environment.getExternalStorageDirectory() + File.separator + "Project Manager" + File.separator + "backup/";
    public static String restoreDir = Environment.getExternalStorageDirectory() + File.separator + "Project Manager" + File.separator + "restore/";
    public static String fileName = "project_manager_back";
    public static String fileExtension = ".ipm";
}
