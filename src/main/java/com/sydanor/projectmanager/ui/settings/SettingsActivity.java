/*
 * Hosts the settings screens. It sets the toolbar as action bar with an Up arrow and places
 * PreferencesFragment in pref_frame. Activity results are forwarded to whichever fragment
 * currently fills that frame. updateToolbarColor recolors the toolbar for a theme index and sets
 * result 234 for this activity's caller.
 */
package com.sydanor.projectmanager.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;

public class SettingsActivity extends ThemedActivity {

    private Toolbar toolbar;

    /**
     * Index 1 gives the dark primary color and 0 the default primary; any other value keeps the
     * current color. Result 234 is set on every call.
     */
    public void updateToolbarColor(int themeIndex) {
        if (themeIndex == 1)
                toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_Dark));
        else if(themeIndex == 0)
                    toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));

        setResult(234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is PreferencesFragment, or BackupFragment after showSubPreferences swapped it in;
        // with no fragment in the frame the result is dropped.
        Fragment f = getFragmentManager().findFragmentById(R.id.pref_frame);
        if (f != null)
            f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment = new PreferencesFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace rather than add, so the frame holds just this one fragment.
        fragmentTransaction.replace(R.id.pref_frame, fragment);
        fragmentTransaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts like Back, so a BackupFragment on the back stack is popped before the activity
        // closes.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
