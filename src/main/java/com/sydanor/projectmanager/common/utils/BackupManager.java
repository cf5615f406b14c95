/*
 * Backs up and restores the Realm database through files in external storage. Each instance opens
 * the default Realm when built and closes it at the end of backup or restore, so one instance
 * serves one operation. backup moves the previous file to an "_old" name and writes a fresh Realm
 * copy. restore closes the Realm and streams a chosen file over the database in the app's files
 * directory.
 */
package com.sydanor.projectmanager.common.utils;

import android.app.Activity;
import android.content.Intent;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.sydanor.projectmanager.app.BackupPaths;

public class BackupManager {

    Realm realm;
    Activity activity;
    private int countLimit = 2;
    private int sizeLimit = 20;

    public BackupManager(Activity activity) {

        realm = Realm.getDefaultInstance();
        this.activity = activity;
    }

    /**
     * Returns false instead of throwing: any exception from creating the directory or writing the
     * copy is printed and swallowed.
     */
    private Boolean copyRealm(String path, String filename) {
        try {
            ensureDirectory(path);
            File outRealmFile = new File(path, filename);
            realm.writeCopyTo(outRealmFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void ensureDirectory(String path) {
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * destination is a name inside the app's files directory, not a path. The source is read in
     * 1024-byte chunks until read returns -1. On an IOException it starts a plain-text ACTION_SEND
     * carrying the exception message and returns false.
     */
    private boolean copyFile(String source, String destination) {
        File realmFile = new File(activity.getApplicationContext()
                .getFilesDir(), destination);
        // The source is opened first, so a source that can't be read leaves the database as it
        // is. Both streams are closed on every path.
        try (FileInputStream originalStream = new FileInputStream(new File(source));
             FileOutputStream outputStream = new FileOutputStream(realmFile)) {
            int length;
            byte[] buffer = new byte[1024];
            while ((length = originalStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Intent email = new Intent();
            email.setAction(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, "Project Manager Logs");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            email.putExtra(Intent.EXTRA_TEXT, e.getMessage() + "----");
            email.setType("text/plain");
            activity.startActivity(email);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // keeps the previous backup as "<name>_old" before a new one is written
    private void rotateOldBackup() {
        // With the default names this is backupDir plus "project_manager_back_old.ipm", so at most
        // one previous backup is kept.
        File old = new File(BackupPaths.backupDir + BackupPaths.fileName + "_old" + BackupPaths.fileExtension);
        if (old.exists()) {
            old.delete();
        }
        File latest = new File(BackupPaths.backupDir + BackupPaths.fileName + BackupPaths.fileExtension);
        if (latest.exists()) {
            latest.renameTo(old);
        }
    }

    public boolean backup() {
        rotateOldBackup();
        boolean copied = copyRealm(BackupPaths.backupDir, BackupPaths.fileName + BackupPaths.fileExtension);
        // Closed whether or not the copy succeeded.
        realm.close();
        return copied;
    }

    public boolean restore(File backup) {
        realm.close();
        // Copies the chosen backup over the database file named in the Realm configuration.
        return copyFile(backup.getAbsolutePath(), "disciplines.realm");
    }
}
