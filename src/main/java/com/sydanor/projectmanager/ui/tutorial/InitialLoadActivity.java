/*
 * Runs the first-launch introduction: five tutorial slides are shown while a background task
 * writes a sample category, project and task tree, and the finish button stays disabled until that
 * task ends. The task checks and then clears a "firstRun" flag in the default shared preferences,
 * so the sample data is written only while the flag is absent or true. Finishing the intro opens
 * MainActivity and closes this screen.
 */
package com.sydanor.projectmanager.ui.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.ColorPalette;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.ui.main.MainActivity;

/**
 * The intro screen built on AppIntro2; onCreate both adds the slides and starts the sample-data
 * task.
 */
public class InitialLoadActivity extends AppIntro2 {

    /**
     * Uses commit rather than apply so the flag is written to disk before the method returns; this
     * runs on the background thread, so the blocking write is off the UI thread.
     */
    private void markFirstRunDone() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();
    }

    // Task to load initial data
    private class InitialLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // A recreated intro starts this task again. AsyncTask runs one task at a time, so that
            // one finds the flag cleared and writes nothing.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("firstRun", true)) {
                //Creating sample data
                insertSampleData();

                //Run the app next time without loading initial data
                markFirstRunDone();
            }

            // The returned string is ignored by onPostExecute; only the fact that the task
            // finished matters.
            return "Executed";
        }

        /**
         * Runs on the UI thread after doInBackground returns, so the finish button becomes usable
         * only once the sample data and the flag are written.
         */
        @Override
        protected void onPostExecute(String result) {
            //enable the button to go to main Activity
            InitialLoadActivity.this.setProgressButtonEnabled(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds one project under a new category, then 15 tasks. Each child call passes a
     * TaskRealmObject returned by an earlier call, so parents must be created before their
     * children. The tree is two top-level folders: the first holds two subfolders with 3 and 1
     * tasks, and the second holds 3 tasks. Four more tasks are created with a null parent.
     */
    private void insertSampleData() {
        ProjectRepository projectRepository = new ProjectRepository();
        ColorPalette colorPalette = new ColorPalette(this);

        // Create sample project inside a sample category
        ProjectRealmObject project = projectRepository.createProject("Sample Project", null,
                projectRepository.createCategory("Sample Category", colorPalette.getColors()[0], colorPalette.getLightColor(0)),
                null, true, null,null);

        // Create sample tasks under project
        TaskRealmObject parentFolder_1 = projectRepository.createTask("Plan App", project, null, 0, 1, 0, null,null,null, true);
        // Creating child folders
        TaskRealmObject subFolder_1 = projectRepository.createTask("Plan step 1", project, parentFolder_1, 0, 1, 0, null,null,null, true);
        TaskRealmObject subFolder_2 = projectRepository.createTask("Plan step 2", project, parentFolder_1, 0, 1, 0, null,null,null, true);
        // Creating sub tasks
        projectRepository.createTask("Plan step 1 -1 ", project, subFolder_1, 2, 1, 0, null,null,null, true);
        projectRepository.createTask("Plan step 1 -2 ", project, subFolder_1, 2, 1, 0, null,null,null, true);
        projectRepository.createTask("Plan step 1 -3 ", project, subFolder_1, 2, 1, 0, null,null,null, true);
        projectRepository.createTask("Plan step 2 - 1 ", project, subFolder_2, 1, 1, 0, null,null,null, true);
        // Second parent folder
        TaskRealmObject parentFolder_2 = projectRepository.createTask("Design App", project, null, 0, 1, 0, null,null,null, true);
        // Creating child tasks
        projectRepository.createTask("Design step 1 ", project, parentFolder_2, 1, 1, 0, null,null,null, true);
        projectRepository.createTask("Design step 2 ", project, parentFolder_2, 1, 1, 0, null,null,null, true);
        projectRepository.createTask("Design step 3 ", project, parentFolder_2, 1, 1, 0, null,null,null, true);

        // Individual Standalone tasks
        projectRepository.createTask("Prototype", project, null, 1, 1, 0, null,null,null, true);
        projectRepository.createTask("Implement", project, null, 1, 1, 0, null,null,null, true);
        projectRepository.createTask("Test", project, null, 1, 1, 0, null,null,null, true);
        projectRepository.createTask("Publish", project, null, 1, 1, 0, null,null,null, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each slide pairs a title, a description, a drawable and a background colour; only the
        // first slide sets a font and uses AppIntroFragment.
        super.onCreate(savedInstanceState);

        addSlide(AppIntroFragment.newInstance("A Simple Project Manager",
                "sans-serif-thin",
                "Most things we do can be considered as a project. Project manager helps to keep track the progress of all your projects. Swipe to see a quick tutorial",
                null,
                R.drawable.icon,
                Color.parseColor("#e53935"), 0, 0));

        addSlide(AppIntro2Fragment.newInstance("Add Category",
                null,
                "Start by adding a category to classify your project such as Apps or Studies",
                null,
                R.drawable.ic_category_tutorial,
                Color.parseColor("#ff9c00"), 0, 0));

        addSlide(AppIntro2Fragment.newInstance("Add Projects",
                null,
                "Add your projects according to the category.",
                null,
                R.drawable.ic_new_project_tutorial,
                Color.parseColor("#D81B60"), 0, 0));

        addSlide(AppIntro2Fragment.newInstance("Add Folders and Tasks",
                null,
                "Inside project you can create unlimited tasks and folders, and it can go deep to any level.",
                null,
                R.drawable.ic_folders_tutorial,
                Color.parseColor("#0277BD"), 0, 0));

        addSlide(AppIntro2Fragment.newInstance("Track progress easily",
                null,
                "Dashboard will show each project's progress so you can track them easily",
                null,
                R.drawable.ic_start_tutorial,
                Color.parseColor("#00aa88"), 0, 0));

        // With skip hidden and the progress button disabled, the user cannot leave the intro until
        // onPostExecute enables the button.
        showSkipButton(false);
        setProgressButtonEnabled(false);

        // Blends each slide's background colour into the next while swiping.
        setColorTransitionsEnabled(true);

        // Running asynchronous task to load initial data
        new InitialLoadTask().execute("");
    }

    @Override
    public void onDonePressed(androidx.fragment.app.Fragment currentFragment) {
        //starting main activity
        super.onDonePressed(currentFragment);
        // finish() after starting MainActivity removes the intro from the back stack, so Back does
        // not return to it.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

}
