/*
 * Creates or edits one task inside a template. It reads templateId, templateTaskId and
 * parentTemplateTaskId from the intent, where a null templateTaskId means a new task. Loaded
 * values and dialog results go into shared fields (typeIndex, maxValue, weight, parentPosition,
 * originalTaskName), which the save handler writes through ProjectRepository and the back handler
 * compares with the stored task. The parent spinner lists "None" first and then the entries of
 * templateTasks, so every spinner position is one higher than the matching list index. Both saving
 * and deleting finish the activity.
 */
package com.sydanor.projectmanager.ui.template.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import io.realm.RealmResults;

import java.util.ArrayList;

public class NewTemplateTaskActivity extends ThemedActivity {

    TextInputEditText nameInput;
    Spinner parentSpinner;
    /**
     * Labels for the parent spinner; index 0 is "None" and index i+1 is the name of
     * templateTasks.get(i).
     */
    ArrayList<String> parentTaskNames;

    Spinner typeSpinner;
    /**
     * Zero-based type spinner position taken from the stored type (stored type minus 1), or 0 for
     * a new task; onBackPressed compares it with the current selection.
     */
    int typeIndex = 0;
    TextView maxValueView;
    private RelativeLayout maxRootLayout;
    private int defaultMaxValue = 25;
    /**
     * Counter maximum; 0 means not set, and the save handler refuses a Counter task while it is 0.
     */
    int maxValue = 0;

    private RelativeLayout weightRootLayout;
    TextView weightView;
    /**
     * Task weight, 1 for a new task; the weight dialog only accepts values of 1 or more.
     */
    int weight = 1;

    ProjectRepository repository;
    /**
     * Candidate parents from the repository for templateId; they are indexed one below the parent
     * spinner positions.
     */
    RealmResults<TemplateTaskRealmObject> templateTasks;

    /**
     * Loaded only when templateTaskId is non-null, so it stays null while a new task is being
     * created.
     */
    TemplateTaskRealmObject currentTask;
    String templateId, templateTaskId, parentTemplateTaskId;

    /**
     * Set by the exit dialog's Yes button so that the second onBackPressed call skips the prompt.
     */
    boolean exitConfirmed = false;
    /**
     * Parent spinner position chosen at load: the list index of parentTemplateTaskId plus one, or
     * 0 ("None") when no id was passed or none matched.
     */
    int parentPosition;
    /**
     * Task name as loaded, or "" for a new task; used only to detect a renamed task on back press.
     */
    private String originalTaskName;

    /**
     * Builds a vector icon drawable of the given color, with its size in dp; all icons on this
     * screen and in its dialogs come from here.
     */
    private Drawable createIcon(IIcon icon, int color, int size) {
        return new IconicsDrawable(this).icon(icon).color(color).sizeDp(size);
    }

    /**
     * Leaves directly when nothing changed, otherwise asks first. For a new task the null
     * templateTaskId short-circuits the check, so currentTask (null then) is never read. For an
     * existing task it compares parent position, name, type position, weight and counter maximum
     * with the values loaded in onCreate.
     */
    @Override
    public void onBackPressed() {

        // New tasks always ask before leaving; existing tasks only when something was changed
        boolean dataChanged = templateTaskId==null || ( parentPosition!=parentSpinner.getSelectedItemPosition() || !originalTaskName.equals(nameInput.getText().toString()) || typeIndex!=typeSpinner.getSelectedItemPosition() || weight!=currentTask.getWeight() || maxValue!=currentTask.getValueMax());
        if (!exitConfirmed && dataChanged)
        {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit without saving changes")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag must be set before re-entering onBackPressed, or the same
                            // dialog would open again instead of calling super.
                            exitConfirmed=true;
                            onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the layout, reads the intent extras, fills both spinners, loads an existing task's
     * values into the fields and views, and attaches the click handlers for the counter-maximum,
     * weight and help dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_template_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.category_Toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // These extras decide the mode: templateTaskId selects edit mode, and parentTemplateTaskId
        // only preselects the parent spinner.
        templateId = intent.getStringExtra("templateId");
        templateTaskId = intent.getStringExtra("templateTaskId");
        parentTemplateTaskId = intent.getStringExtra("parentTemplateTaskId");

        repository = new ProjectRepository();

        nameInput = (TextInputEditText) findViewById(R.id.textView_task_name);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapseToolbar_layout);
        collapsingToolbar.setTitle(" ");

        parentSpinner = (Spinner)findViewById(R.id.spinner_parent);
        typeSpinner = (Spinner)findViewById(R.id.spinner_type);

        ImageView parentIcon = (ImageView)findViewById(R.id.imageview_parent);
        ImageView typeIcon = (ImageView)findViewById(R.id.imageview_type);
        ImageView notesIcon = (ImageView)findViewById(R.id.imageview_notes);
        ImageView typeHowIcon = (ImageView)findViewById(R.id.imageview_type_how);

        maxRootLayout = (RelativeLayout)findViewById(R.id.type_max_root);
        maxValueView = (TextView)findViewById(R.id.text_view_type_max);
        ImageView typeMaxIcon = (ImageView)findViewById(R.id.imageview_type_max);

        weightRootLayout = (RelativeLayout)findViewById(R.id.weight_root);
        weightView = (TextView)findViewById(R.id.text_view_weight);
        ImageView weightIcon = (ImageView)findViewById(R.id.imageview_weight);
        ImageView weightHowIcon = (ImageView)findViewById(R.id.imageview_weight_how);

        parentIcon.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_subdirectory_arrow_right, Color.GRAY, 24));
        typeIcon.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_view_agenda, Color.GRAY, 24));
        typeMaxIcon.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_swap_vert, Color.GRAY, 24));
        typeHowIcon.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_help, Color.GRAY, 15));
        weightHowIcon.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_help, Color.GRAY, 15));
        weightIcon.setImageDrawable(createIcon(FontAwesome.Icon.faw_balance_scale, Color.GRAY, 24));

        parentTaskNames = new ArrayList<String>();
        // "None" takes position 0, so a selection of 0 means the task is saved without a parent.
        parentTaskNames.add("None");

        templateTasks = repository.findTemplateFoldersByTemplate(templateId);

        parentPosition = 0;
        // Fills the names and finds the preselected parent together; for example, if
        // parentTemplateTaskId matches templateTasks.get(2), parentPosition becomes 3, which is
        // that task's name after "None".
        for (int i=0;i<templateTasks.size();i++){
            if (parentTemplateTaskId!=null && templateTasks.get(i).getId().equals(parentTemplateTaskId))
            {
                parentPosition = i+1;
            }
            parentTaskNames.add(templateTasks.get(i).getTaskName());
        }
        ArrayAdapter<String> parentOptions = new ArrayAdapter<>(this, R.layout.spinner_single_layout, parentTaskNames);

        parentSpinner.setAdapter(parentOptions);
        parentSpinner.setSelection(parentPosition);

        // The order fixes the stored type codes: position 0, 1 and 2 are saved as types 1, 2 and 3
        // (see the save handler and the load below).
        ArrayList<String> taskTypes = new ArrayList<>();
        taskTypes.add("Checkbox");
        taskTypes.add("Progress");
        taskTypes.add("Counter");

        ArrayAdapter<String> typeOptions = new ArrayAdapter<>(this, R.layout.spinner_single_layout, taskTypes);
        typeSpinner.setAdapter(typeOptions);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is Counter, the only type whose maximum row is shown; for other types
                // the row is hidden but its text still tracks maxValue.
                if (position==2){
                    maxRootLayout.setVisibility(View.VISIBLE);
                    maxValueView.setText(Integer.toString(maxValue));
                }else{
                    maxRootLayout.setVisibility(View.GONE);
                    maxValueView.setText(""+maxValue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens a number dialog for the counter maximum, prefilled with the current maxValue;
        // Cancel leaves maxValue unchanged.
        maxRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewTemplateTaskActivity.this);
                final EditText input = new EditText(NewTemplateTaskActivity.this);
                // TYPE_CLASS_NUMBER without the signed flag brings up a digits-only keyboard, so
                // the keyboard offers no minus sign.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText(""+maxValue);
                input.setPaddingRelative(20, 10, 20, 10);
                builder.setMessage("Enter the maximum counter value: ");
                builder.setView(input);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String maxValueText = input.getText().toString().trim();
                        // An empty entry, or one too large for an int, is taken as 0, which the
                        // save handler then rejects for Counter tasks.
                        try {
                            maxValue = Integer.parseInt(maxValueText);
                        } catch (NumberFormatException e) {
                            maxValue = 0;
                        }
                        maxValueView.setText(""+maxValue);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Defaults for a new task, so the back-press comparison sees an empty original name and
        // the Checkbox position.
        originalTaskName = "";
        typeIndex = 0;
        if (templateTaskId != null)
        {
            currentTask = repository.getTemplateTaskById(templateTaskId);
            String taskName = currentTask.getTaskName();
            if (nameInput!=null)
            {
                nameInput.setText(taskName);
                // Puts the cursor after the loaded name rather than at its start.
                nameInput.setSelection(taskName.length());
                originalTaskName = taskName;
            }

            // Maps the stored type code to its spinner position; for example, a Counter task (type
            // 3) selects position 2, and the listener above then shows the maximum row.
            typeSpinner.setSelection(currentTask.getType()-1);
            typeIndex = currentTask.getType()-1;
            // Copying the stored maximum and weight into the fields lets onBackPressed detect
            // later edits by comparing against currentTask.
            maxValue = currentTask.getValueMax();
            maxValueView.setText(""+maxValue);

            weight = currentTask.getWeight();
            weightView.setText(""+currentTask.getWeight());

        }

        // Shows a help dialog that explains the three task types, each line with its own icon.
        typeHowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View custom_view = inflater.inflate(R.layout.task_type_how, null, false);
                TextView checkbox_help = (TextView) custom_view.findViewById(R.id.checkBox_help);
                TextView progress_help = (TextView) custom_view.findViewById(R.id.progress_help);
                TextView counter_help = (TextView) custom_view.findViewById(R.id.counter_help);

                SpannableString s1 = new SpannableString("Checkbox: Progress can be marked by clicking on checkbox. A checked checkbox implies task is complete.");
                SpannableString s2 = new SpannableString("Progress: Progressbar will be provided using which progress can be recorded manually from 0-100.");
                SpannableString s3 = new SpannableString("Counter: Progress can be added out of a maximum value.");

                // Make the type label before the colon bold
                s1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 8, 0);
                s2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 8, 0);
                // "Counter" has 7 letters, so its bold span ends at 7, while "Checkbox" and
                // "Progress" both end at 8.
                s3.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7, 0);
                checkbox_help.setText(s1);
                progress_help.setText(s2);
                counter_help.setText(s3);

                // Places each icon at the start (left) of its help line, at its intrinsic size.
                checkbox_help.setCompoundDrawablesWithIntrinsicBounds(createIcon(GoogleMaterial.Icon.gmd_check_circle, Color.GRAY, 20), null,null, null);
                progress_help.setCompoundDrawablesWithIntrinsicBounds(createIcon(GoogleMaterial.Icon.gmd_trending_up, Color.GRAY, 20), null,null, null);
                counter_help.setCompoundDrawablesWithIntrinsicBounds(createIcon(GoogleMaterial.Icon.gmd_swap_vert, Color.GRAY, 20), null,null, null);

                new AlertDialog.Builder(NewTemplateTaskActivity.this)
                        .setTitle("Task Type")
                        .setView(custom_view)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // Opens the weight dialog prefilled with the current weight, with the cursor at the end of
        // the text.
        weightRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.weight_input_layout, null);
                final EditText input = (EditText)customView.findViewById(R.id.editText_weight);
                input.setText(""+weight);
                input.setSelection(input.getText().length());

                final AlertDialog dialog = new AlertDialog.Builder(NewTemplateTaskActivity.this)
                        .setTitle("Set Task Weight")
                        .setView(customView)
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                // Asks for the soft keyboard to open with the dialog; any exception from getWindow
                // is ignored so the dialog is still shown.
                try {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }catch (Exception ex){}
                // show() has to come before getButton, because the dialog's buttons are not
                // created until the dialog is shown.
                dialog.show();

                // Validation happens here so the dialog stays open on invalid input
                Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String weightStr = input.getText().toString();
                        // An empty field, a number too large for an int or any value below 1 keeps
                        // the dialog open with a message, so "0" is rejected and "3" is stored.
                        int newWeight = 0;
                        try {
                            newWeight = Integer.parseInt(weightStr);
                        } catch (NumberFormatException e) {}
                        // When this is false the dialog stays open and weight is left unchanged.
                        if (newWeight<1) // not valid
                            Toast.makeText(getApplicationContext(), "Task weight should 1 or greater", Toast.LENGTH_SHORT).show();
                        else
                        {
                            weight = newWeight;
                            weightView.setText(weightStr);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // Shows a fixed explanation of task weight; it only offers an OK button.
        weightHowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(NewTemplateTaskActivity.this)
                        .setTitle("Task weight")
                        .setMessage("Progress calculations can be customised by giving weight to tasks and folders. By default for all tasks and folders weight is 1. Difficult tasks can be given more weight. The lower bound for weight is 1 and there is no upper bound.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
    /**
     * The delete action is hidden for a new task, since there is no stored task to delete yet; the
     * visible actions get white icons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_task_menu, menu);

        if (templateTaskId == null) {
            menu.findItem(R.id.action_task_delete).setVisible(false);
        }
        else
        {
            MenuItem delete = menu.findItem(R.id.action_task_delete);
            delete.setIcon(createIcon(GoogleMaterial.Icon.gmd_delete, Color.WHITE, 20));
        }

        MenuItem done = menu.findItem(R.id.action_task_done);
        done.setIcon(createIcon(GoogleMaterial.Icon.gmd_done, Color.WHITE, 20));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles delete, save (done) and the toolbar up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Delete is only visible in edit mode, so currentTask is loaded here; confirming
            // removes the task and its children through the repository, then closes the screen.
            case R.id.action_task_delete:
                new AlertDialog.Builder(this)
                        .setTitle("Delete Task")
                        .setMessage("Are you sure you want to delete \"" + currentTask.getTaskName() + "\" task?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                repository.deleteTemplateTaskAndChildren(templateTaskId);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Delete and done break out to the superclass call at the end instead of returning
                // true.
                break;

            case R.id.action_task_done:
                // The blank check uses the trimmed text, but the untrimmed text is what gets
                // saved.
                if(!nameInput.getText().toString().trim().equals("")){
                    TemplateTaskRealmObject parentTask = null;
                    // Converts spinner position to list index; for example, position 3 saves
                    // templateTasks.get(2) as parent, and position 0 saves a null parent.
                    if (parentSpinner.getSelectedItemPosition()!=0)
                        parentTask = templateTasks.get(parentSpinner.getSelectedItemPosition()-1);

                    // Spinner positions 0 to 2 become stored types 1 to 3, so type 3 is Counter.
                    int type = typeSpinner.getSelectedItemPosition()+1;
                    if (type==3)
                    {
                        // A Counter task is saved only with a positive maximum; otherwise a toast
                        // is shown and the screen stays open.
                        if(maxValue>0){
                            // An existing task is updated in place; a new one is created under the
                            // template looked up by templateId.
                            if (templateTaskId != null)
                                repository.updateTemplateTask(templateTaskId, nameInput.getText().toString(), parentTask, type, maxValue, weight);
                            else
                                repository.createTemplateTask(nameInput.getText().toString(), repository.getTemplateById(templateId), parentTask, type, maxValue, weight);
                            // finish() runs only after a successful save, so a rejected Counter
                            // keeps all entered values on screen.
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), "Maximum value of counter is missing", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Non-counter types are always saved with a maximum of 0, whatever
                        // maxValue holds.
                        if (templateTaskId != null)
                            repository.updateTemplateTask(templateTaskId, nameInput.getText().toString(), parentTask, type, 0, weight);
                        else
                            repository.createTemplateTask(nameInput.getText().toString(), repository.getTemplateById(templateId), parentTask, type, 0, weight);
                        finish();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Please enter a task name",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case android.R.id.home:
                // The up arrow goes through onBackPressed so the unsaved-changes prompt also
                // applies; returning true marks the event as handled.
                onBackPressed();
                return true;
        }
        // Reached after delete and done as well as for items not handled here.
        return super.onOptionsItemSelected(item);
    }
}
