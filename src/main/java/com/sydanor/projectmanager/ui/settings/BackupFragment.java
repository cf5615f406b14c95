/*
 * Shows the preference screen named by the "pref_type" argument and, on the local backup screen,
 * wires up the backup and restore items. A click first checks write-storage permission. If it is
 * granted, or the device is below API 23, the action runs at once. Otherwise a permission request
 * goes out under that action's own request code, and onRequestPermissionsResult resumes the same
 * action once the grant arrives. Backup goes through BackupManager and reports the outcome in a
 * toast. Restore opens a FileChooser, restores the picked file and restarts the app on success.
 */
package com.sydanor.projectmanager.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.common.utils.BackupManager;
import com.sydanor.projectmanager.common.utils.FileChooser;
import com.sydanor.projectmanager.common.utils.PermissionHelper;

import java.io.File;

public class BackupFragment extends PreferenceFragment {

    /**
     * These two codes tell onRequestPermissionsResult which action asked for permission, so they
     * must differ.
     */
    private int backupRequestCode = 400, restoreRequestCode = 450;

    private SharedPreferences prefs;

    /**
     * On API 23 and up this returns true only when WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise it starts the system request and returns false, so the caller skips the action for
     * now and the answer arrives later in onRequestPermissionsResult. Below API 23 permissions are
     * granted at install, so it returns true.
     */
    private Boolean checkStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)
                return true;
            else {
                requestStoragePermission(requestCode);
                return false;
            }

        } else
            return true;
    }

    /**
     * Called only for the local backup screen, whose XML holds both keys looked up here.
     */
    private void bindBackupPreferences() {

        Preference backupPref = findPreference("pref_key_local_backup");
        Preference restorePref = findPreference("pref_key_local_restore");


        backupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                    // When permission is missing, the backup is deferred to
                    // onRequestPermissionsResult under backupRequestCode rather than run here.
                    if(checkStoragePermission(backupRequestCode))
                        performBackup();
                // Returning false leaves the click unmarked as handled; the action has already run
                // or been deferred by this point.
                return false;
            }
        });

        restorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(checkStoragePermission(restoreRequestCode))
                    performRestore();
                return false;
            }
        });

    }

    private void performBackup() {

            BackupManager backupManager = new BackupManager(getActivity());
            // BackupManager reports success as a boolean, and the toast below is the only feedback
            // the user gets.
            boolean backupResult = backupManager.backup();

            if (backupResult)
                Toast.makeText(getActivity(), "Data backed up in Project Manager/backup folder", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), "Backup failed", Toast.LENGTH_LONG).show();
    }

    private void requestStoragePermission(int requestCode) {
        // The SDK check is repeated because requestPermissions on a framework Fragment exists only
        // from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    private void performRestore() {

        // The listener is attached before show, so a picked file always reaches onFileSelected.
        FileChooser filechooser = new FileChooser(getActivity(), 1, "ipm")
                .setFileListener(new FileChooser.OnFileSelectedListener() {
                    @Override
                    public void onFileSelected(File file) {
                        BackupManager backupManager = new BackupManager(getActivity());
                        // The chosen file is restored. On success the app is restarted through
                        // restartApp; on failure only a toast is shown.
                        if (backupManager.restore(file))
                            IconDrawableFactory.restartApp(getActivity());
                        else
                            Toast.makeText(getActivity(), "Restore failed", Toast.LENGTH_LONG).show();

                    }
                });
        filechooser.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The argument is an XML resource id; for example, PreferencesFragment.showSubPreferences
        // passes R.xml.local_backup_pref.
        int pref = bundle.getInt("pref_type");

        addPreferencesFromResource(pref);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Screens other than the local backup one get no click listeners.
        if (pref == R.xml.local_backup_pref)
            bindBackupPreferences();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // grantResults can be empty when the request is cancelled, hence the length check before
        // reading index 0.
        if(requestCode == restoreRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the grant, restore also needs PermissionHelper to accept "PERM_READ_WRITE"
                // under the same request code before the file chooser opens.
                PermissionHelper permHelper = new PermissionHelper(getActivity());
                if (permHelper.checkPermission("PERM_READ_WRITE", restoreRequestCode))
                    performRestore();
            } else {
                Toast.makeText(getActivity(), "Permission denied. Restore Failed", Toast.LENGTH_LONG).show();
            }
        } else if(requestCode == backupRequestCode) {
            // Backup needs only the single write grant, so it runs directly.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                performBackup();
            else
                Toast.makeText(getActivity(), "Permission denied. Backup Failed", Toast.LENGTH_LONG).show();
        }
    }
}
