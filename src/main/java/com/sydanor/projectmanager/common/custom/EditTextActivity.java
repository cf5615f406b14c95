/*
 * A full-screen single-field text editor. It reads initial text from the "text" extra and uses the
 * "title" extra as both hint and toolbar title. It returns the edited string under "editTextValue"
 * with RESULT_OK. The done action, the toolbar home button and the system back key all go through
 * onBackPressed, so the result is set on each of these exits.
 */
package com.sydanor.projectmanager.common.custom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class EditTextActivity extends ThemedActivity {

    private EditText editText;

    /**
     * The result must be set before super.onBackPressed finishes the activity, or the caller would
     * not receive it.
     */
    public void returnResult() {
        Intent data = new Intent();
        data.putExtra("editTextValue", editText.getText().toString());
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
        // Runs after finishing so the exit uses the app's slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);

        // Setup toolbar and content view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        editText = (EditText) findViewById(R.id.edit_text);

        // Setup actionbar back button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Check if existing is present
        Intent intent = getIntent();
        String existing = intent.getStringExtra("text");
        String hint = intent.getStringExtra("title");
        editText.setHint(hint);
        if (existing != null) {
            editText.setText(existing);
            // Puts the cursor after the existing text so typing appends to it.
            editText.setSelection(editText.getText().length());
        }

        // Request focus and show IME
        if (editText.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        ab.setTitle(hint);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);

        // Add done icon to actionbar
        MenuItem item = menu.findItem(R.id.action_done);
        item.setIcon(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_done)
                .color(Color.WHITE)
                .sizeDp(20));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Done and home share one branch with no break, so both end in onBackPressed; the super
        // call still runs afterwards.
        switch (id) {
            case R.id.action_done:
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
