/*
 * A bottom sheet for choosing where a set of tasks, given by ID in the arguments, is duplicated.
 * The user first sees active projects and then drills into folder tasks. selectedProjectId and
 * selectedTask hold the current location. A null project means the project list is shown, a
 * project with a null task means its top-level folders, and otherwise the children of selectedTask
 * are shown. Tapping a row descends through loadItems, while the back button and the system back
 * key climb one level through navigateUp. Paste duplicates into the current location, dismisses
 * the sheet, and notifies the parent fragment only when the target is the calling project.
 */
package com.sydanor.projectmanager.common.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import io.realm.RealmResults;

import java.util.HashSet;

public class CopyBottomSheet extends BottomSheetDialogFragment {

    /**
     * Null while the project list is shown; set when a project row is tapped and cleared again by
     * navigating up from a project's top level.
     */
    private String selectedProjectId;
    /**
     * Project the copy started from; paste compares it with the target to decide whether the
     * caller is notified.
     */
    private String callingProjectId;

    /**
     * IDs of the tasks to duplicate, read from the "copyIds" argument.
     */
    private HashSet<String> copyIds ;
    /**
     * Folder the user has entered inside the selected project; null means the project's top level.
     */
    private TaskRealmObject selectedTask;

    private ImageView noDataImage;
    private RelativeLayout noDataParent;
    private CopyItemAdapter adapter;
    private ProjectRepository projectRepository;

    /**
     * Stays null when the parent fragment is absent or does not implement the listener, because
     * the failing cast is caught in onAttach.
     */
    private CopyBottomSheetListener callback;

    public interface CopyBottomSheetListener {
        void onPasteComplete();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Override default BottomSheetDialog
        return new BottomSheetDialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (selectedProjectId == null) {
                    super.onBackPressed();
                } else {
                    navigateUp();
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A parent fragment that does not implement the listener throws a ClassCastException
            // here, which is swallowed and leaves callback null.
            callback = (CopyBottomSheetListener) getParentFragment();
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get IDs to be copied
        copyIds = (HashSet<String>) getArguments().getSerializable("copyIds");
        callingProjectId = getArguments().getString("callingProjectId");

        projectRepository=new ProjectRepository();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize view
        View v = inflater.inflate(R.layout.copy_bottom_sheet, container, false);
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.copy_sheet_recyclerview);
        noDataParent = (RelativeLayout) v.findViewById(R.id.copy_sheet_no_data_parent);
        noDataImage = (ImageView) v.findViewById(R.id.copy_sheet_no_data);
        final Button backButton = (Button) v.findViewById(R.id.back_button);
        final Button pasteButton = (Button) v.findViewById(R.id.paste_button);

        // Set up icons
        backButton.setCompoundDrawablesWithIntrinsicBounds(IconDrawableFactory.createIcon(getActivity(),
                        FontAwesome.Icon.faw_arrow_left, Color.WHITE, 20),
                null, null, null);
        pasteButton.setCompoundDrawablesWithIntrinsicBounds(IconDrawableFactory.createIcon(getActivity(),
                        FontAwesome.Icon.faw_paste, Color.WHITE, 20),
                null, null, null);
        noDataImage.setImageDrawable(IconDrawableFactory.createIcon(getActivity(),
                        FontAwesome.Icon.faw_info_circle, Color.GRAY, 30));
        // Layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter must be created before loadItems, because loadItems hands its results
        // straight to the adapter.
        adapter = new CopyItemAdapter();
        recyclerView.setAdapter(adapter);

        // The sheet always opens at the project list.
        loadItems(null, null);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation()));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A location can only be pasted into once a project is chosen; at the project list
                // the user only gets a toast.
                if (selectedProjectId == null) {
                    Toast.makeText(getActivity(), "Cannot paste as project", Toast.LENGTH_SHORT).show();
                } else {
                    // A null parent ID pastes at the project's top level; otherwise the tasks go
                    // inside the folder being viewed.
                    if (selectedTask == null)
                        projectRepository.duplicateTasks(selectedProjectId, null, copyIds);
                    else
                        projectRepository.duplicateTasks(selectedProjectId, selectedTask.getId(), copyIds);
                    Toast.makeText(getActivity(), "Paste Successful", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // The listener fires only when pasting into the project that opened the sheet,
                    // so the caller can reload its own list.
                    if (callingProjectId!=null && selectedProjectId.equals(callingProjectId))
                        callback.onPasteComplete();
                }
            }
        });

        return v;
    }

    /**
     * Each call climbs one level. From folder B inside folder A in project P, the first call shows
     * A's children and sets selectedTask to A. The next call finds no parent, shows P's top-level
     * folders and clears selectedTask. The third call shows the project list and clears
     * selectedProjectId. At the project list, the call reloads the same list.
     */
    private void navigateUp() {
        // Go up one level
        if (selectedTask == null) {
            loadItems(null, null);
            selectedProjectId = null;
        } else {
            TaskRealmObject parentTask = selectedTask.getParent();
            if (parentTask != null) {
                loadItems(selectedProjectId, parentTask.getId());
                selectedTask = parentTask;
            } else {
                loadItems(selectedProjectId, null);
                selectedTask = null;
            }
        }
    }

    /**
     * A null projectId loads active projects in their active order; otherwise it loads folders
     * under the given task, and callers pass a null taskId for a project's top level.
     */
    private void loadItems(String projectId, String taskId) {
        // Get info to set in adapter
        if (projectId == null) {
            adapter.showProjects(projectRepository.findActiveProjectsByActiveOrder());
        } else {
            adapter.showTasks(projectRepository.findFoldersByParent(projectId, taskId));
        }
    }

    private void setNoDataVisible(boolean visible) {
        noDataParent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds either the project list or the folder list, never both; showingProjects decides which
     * list bindItem and getItemCount read.
     */
    private class CopyItemAdapter extends RecyclerView.Adapter<CopyItemViewHolder> {

        public RealmResults<ProjectRealmObject> projects;
        public RealmResults<TaskRealmObject> tasks;
        public boolean showingProjects = true;

        public void showProjects(RealmResults<ProjectRealmObject> projects) {
            showingProjects = true;
            this.projects = projects;
            tasks = null;
            notifyDataSetChanged();
            // The no-data panel is hidden for the project list even when no active projects exist.
            setNoDataVisible(false);
        }

        public void showTasks(RealmResults<TaskRealmObject> tasks) {
            showingProjects = false;
            this.tasks = tasks;
            projects = null;
            notifyDataSetChanged();
            // An empty folder shows the no-data panel instead of a blank list.
            setNoDataVisible((tasks.size() == 0));
        }

        public void bindItem(CopyItemViewHolder holder, int position) {
            if (showingProjects) {
                holder.getIconView().setImageDrawable(IconDrawableFactory.createIcon(getActivity(),
                        GoogleMaterial.Icon.gmd_local_parking, ContextCompat.getColor(getActivity(),
                                R.color.primary), 24));
                holder.getTextView().setText(projects.get(position).getProjectName());
            } else {
                holder.getIconView().setImageDrawable(IconDrawableFactory.createIcon(getActivity(),
                        GoogleMaterial.Icon.gmd_folder, ContextCompat.getColor(getActivity(),
                                R.color.accent), 24));
                holder.getTextView().setText(tasks.get(position).getTaskName());
            }
        }


        @Override
        public CopyItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new CopyItemViewHolder(getLayoutInflater()
                    .inflate(R.layout.copy_sheet_view_holder, parent, false));
        }


        @Override
        public void onBindViewHolder(CopyItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // A list that is not loaded yet counts as zero rows.
            if (showingProjects) {
                return (projects == null) ? 0 : projects.size();
            } else {
                return (tasks == null) ? 0 : tasks.size();
            }
        }
    }

    private class CopyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView iconView;

        public CopyItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.copy_sheet_view_holder_text);
            iconView = (ImageView) itemView.findViewById(R.id.copy_sheet_view_holder_image);
            this.itemView.setOnClickListener(this);
        }

        public TextView getTextView() {
            return this.textView;
        }

        public ImageView getIconView() {
            return iconView;
        }


        /**
         * Row taps descend one level. A project row resets selectedTask and shows that project's
         * top-level folders. A folder row becomes selectedTask and shows its children.
         * getAdapterPosition indexes into whichever list the adapter currently holds.
         */
        @Override
        public void onClick(View v) {
            if (adapter.showingProjects) {
                selectedProjectId = adapter.projects.get(getAdapterPosition()).getId();
                selectedTask = null;
                loadItems(selectedProjectId, null);
            } else {
                selectedTask = adapter.tasks.get(getAdapterPosition());
                loadItems(selectedProjectId, selectedTask.getId());
            }
        }
    }
}
