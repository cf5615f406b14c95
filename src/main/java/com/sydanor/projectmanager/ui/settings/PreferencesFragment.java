/*
 * Top-level settings screen built from R.xml.main_pref. The theme item starts ThemeActivity for a
 * result under code 232, and onActivityResult hands the returned code to the hosting
 * SettingsActivity to recolor its toolbar. The backup item retitles the action bar and swaps a
 * BackupFragment into pref_frame via showSubPreferences. The host must be a SettingsActivity with
 * a pref_frame container.
 */
package com.sydanor.projectmanager.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.sydanor.projectmanager.R;

public class PreferencesFragment extends PreferenceFragment {

    /**
     * Any exception here, such as a missing action bar, is swallowed, so the title just stays
     * unchanged.
     */
    private void setActionBarTitle(String title) {
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.main_pref);


        Preference themeChanger = findPreference("pref_key_theme");
        Preference backupRestore = findPreference("pref_key_local_backup_restore");

        themeChanger.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ThemeActivity.class);
                // 232 must match the code checked in onActivityResult.
                startActivityForResult(intent, 232);
                return true;
            }
        });

        backupRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setActionBarTitle("Local Backup/Restore");
                return showSubPreferences(R.xml.local_backup_pref);
            }
        });

    }

    /**
     * res travels as "pref_type" and BackupFragment loads it as its preference XML. The back stack
     * entry lets Back return to this screen. Returning true marks the click as handled.
     */
    public boolean showSubPreferences(int res) {

        Bundle bundle = new Bundle();
        bundle.putInt("pref_type", res);
        Fragment fragment = new BackupFragment();
        fragment.setArguments(bundle);

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.pref_frame, fragment)
                .addToBackStack(null).commit();

        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For this code the result is what ThemeActivity passed to setResult, the chosen theme
        // index (0 Default, 1 Dark).
        if(requestCode == 232) {
            SettingsActivity activity = (SettingsActivity) getActivity();
            activity.updateToolbarColor(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Nothing is handled here; the result goes straight to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
