/*
 * Base activity that applies the app-wide style from ProjectManager; setTheme runs before
 * super.onCreate so the style is in place before any views are created.
 */
package com.sydanor.projectmanager.common.theme;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydanor.projectmanager.app.ProjectManager;

public class ThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ProjectManager.getThemeStyle());
        super.onCreate(savedInstanceState);
    }
}
