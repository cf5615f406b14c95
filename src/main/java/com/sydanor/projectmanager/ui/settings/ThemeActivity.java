/*
 * Lets the user pick between two themes shown in a RecyclerView, with a check mark on the current
 * one. A tap saves the row position under "theme" in the default SharedPreferences, applies it
 * through ProjectManager.setTHEME, returns it as the activity result, recolors the toolbar and
 * redraws the list. The row index is the theme id shared with applyTheme and
 * SettingsActivity.updateToolbarColor (0 Default, 1 Dark), so the order of the themes.add calls
 * matters.
 */
package com.sydanor.projectmanager.ui.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.app.ProjectManager;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;

import java.util.ArrayList;

public class ThemeActivity extends ThemedActivity {

    private Toolbar toolbar;
    private ArrayList<ThemeOption> themes;
    /**
     * Read from preferences in onCreate and changed by row clicks; the adapter compares each row
     * position against it.
     */
    int selectedTheme;
    private SharedPreferences prefs;

    private ThemeAdapter adapter;

    /**
     * Inner class, so it reads the activity's themes list and selectedTheme directly.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            bindThemeViewHolder(holder, position);
        }

        public ThemeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final View view = getLayoutInflater().inflate(R.layout.viewholder_theme_single, parent, false);

            return new ThemeViewHolder(view);
        }

        /**
         * Only the row whose position equals selectedTheme shows the red check. Every other row
         * sets it GONE explicitly, so a recycled view never keeps a stale check.
         */
        public void bindThemeViewHolder(final ThemeViewHolder holder, int position) {
            final ThemeOption theme = themes.get(position);

            holder.getImage().setImageDrawable(IconDrawableFactory.createIcon(getApplicationContext(), FontAwesome.Icon.faw_circle2, theme.getColor(), 24));
            holder.getNameView().setText(theme.getLabel());
            if (selectedTheme == position) {
                holder.getSelectedIcon().setImageDrawable(IconDrawableFactory.createIcon(getApplicationContext(), FontAwesome.Icon.faw_check, Color.RED, 24));
                holder.getSelectedIcon().setVisibility(View.VISIBLE);
            } else
                holder.getSelectedIcon().setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

    }

    /**
     * color is an already resolved color int, not a resource id.
     */
    private class ThemeOption {
        int color;
        String label;

        public ThemeOption(int color, String label) {
            this.color = color;
            this.label = label;
        }

        public int getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The holder is its own click listener for the whole row.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image, selectedIcon;
        private TextView nameView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.viewholder_theme_image);
            selectedIcon = (ImageView) itemView.findViewById(R.id.viewholder_theme_selected);
            nameView = (TextView) itemView.findViewById(R.id.viewholder_theme_name);

            itemView.setOnClickListener(this);
        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getSelectedIcon() {
            return selectedIcon;
        }

        public TextView getNameView() {
            return nameView;
        }

        @Override
        public void onClick(View view) {

            // commit writes synchronously, so the choice is stored before the theme is applied and
            // the result set.
            SharedPreferences.Editor editor = prefs.edit();

            // The row position is the stored value; tapping "Dark" stores 1.
            editor.putInt("theme", getAdapterPosition());
            editor.commit();

            selectedTheme = getAdapterPosition();
            applyTheme();

            // PreferencesFragment.onActivityResult receives this index as resultCode and passes it
            // to updateToolbarColor.
            setResult(selectedTheme);

            if (selectedTheme == 1)
                toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_Dark));
            else if (selectedTheme == 0)
                toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));

            // Every row is rebound so the check mark moves to the new selection.
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Index 1 maps to AppTheme_Dark and every other index to AppTheme; both the index and the
     * style go to ProjectManager.
     */
    private void applyTheme() {
        int theme;

        if (selectedTheme != 1)
            theme = R.style.AppTheme;
        else
            theme = R.style.AppTheme_Dark;


        ProjectManager.setTHEME(selectedTheme, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        themes = new ArrayList<>();


        // Position 0 is Default and position 1 is Dark, matching the indexes checked elsewhere.
        themes.add(new ThemeOption(ContextCompat.getColor(getApplicationContext(), R.color.primary), "Default"));
        themes.add(new ThemeOption(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_Dark), "Dark"));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Falls back to 0 (Default) when no theme has been saved yet.
        selectedTheme = prefs.getInt("theme", 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.theme_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The divider follows the layout manager's orientation, vertical by default.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider_item));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts like Back and returns to the caller with whatever result was last set.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
