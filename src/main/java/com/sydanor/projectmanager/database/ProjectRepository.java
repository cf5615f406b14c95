/*
 * Stores and edits categories, projects, project tasks, templates with their template tasks, and a
 * log of task changes, all in one Realm instance. Tasks form a tree through their parent link, and
 * type 0 tasks are the ones whose children are walked when deleting or duplicating. Each write
 * opens and commits its own transaction, so callers must not already be inside one when they call
 * any public method. A change to a task's progress or weight is logged, and updateProgressUpwards
 * then recomputes every ancestor and finally the project, copying the project's new progress into
 * that log entry. Templates and projects convert into each other through id maps that make sure a
 * parent copy exists before its children.
 */
package com.sydanor.projectmanager.database;

import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskLogRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;

import io.realm.OrderedRealmCollectionSnapshot;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public class ProjectRepository {
    // Taken from the default configuration when the repository is built, and used by every query
    // and write here; Realm instances are confined to their thread, so the repository must stay on
    // the thread that created it.
    public Realm realm = Realm.getDefaultInstance();

    // Return number from 0-100 representing percent complete
    private float computeWeightedProgress(RealmResults<TaskRealmObject> subtasks) {
        // Add weighted averages of all subtasks
        int totalWeight = 0;
        // The running sum is an int, so each step truncates and the final division is integer
        // division; for progress 50 weight 2 and progress 100 weight 1 the sum is 200, the weight
        // is 3, and 200 / 3 gives 66.
        int weightedCompletion = 0;
        for (TaskRealmObject subtask : subtasks) {
            weightedCompletion = (int)(weightedCompletion + subtask.getProgress() * subtask.getWeight());
            // Sum the weights of all subtasks
            totalWeight += subtask.getWeight();
        }

        if (subtasks.size() > 0) {
            return weightedCompletion / totalWeight;
        }
        return 0;
    }

    // Returns every task of the project, type 0 included, in no set order; used to export a
    // project into a template.
    private RealmResults<TaskRealmObject> findTasksByProject(String projectId) {
        RealmQuery<TaskRealmObject> taskQuery = realm.where(TaskRealmObject.class);
        taskQuery.equalTo("project.id", projectId);
        return taskQuery.findAll();
    }

    private RealmResults<TemplateTaskRealmObject> findTemplateTasksByTemplate(String templateId) {
        RealmQuery<TemplateTaskRealmObject> taskQuery = realm.where(TemplateTaskRealmObject.class);
        taskQuery.equalTo("template.id", templateId);
        return taskQuery.findAll();
    }

    // Copies name, type, valueMax, weight and order into a new template task with a fresh id;
    // progress, value, notes and dates are not carried over.
    private TemplateTaskRealmObject copyTaskToTemplateTask(TaskRealmObject from, TemplateRealmObject template, TemplateTaskRealmObject parent) {
        String id = UUID.randomUUID().toString();
        final TemplateTaskRealmObject task = new TemplateTaskRealmObject(id, from.getTaskName(), template, parent,
                from.getType(), from.getValueMax(), from.getWeight(), from.getOrder());
        realm.beginTransaction();
        TemplateTaskRealmObject managedTask = realm.copyToRealm(task);
        realm.commitTransaction();
        return managedTask;
    }

    // exportedIds maps project task ids to the ids of their template copies, and the recursion
    // copies a missing parent before the child; for a chain A, B, C with nothing exported,
    // exporting C creates A', then B' under A', then C' under B', and adds all three to the map.
    private TemplateTaskRealmObject exportTaskToTemplateTask(HashMap<String, String> exportedIds, TemplateRealmObject template, TaskRealmObject task) {
        TemplateTaskRealmObject parent = null;
        if (task.getParent() != null) {
            if (exportedIds.containsKey(task.getParent().getId())) {
                parent = getTemplateTaskById(exportedIds.get(task.getParent().getId()));
            } else {
                // If we didn't find the parent in our list of exported IDs, we'd better export it
                parent = exportTaskToTemplateTask(exportedIds, template, task.getParent());
            }
        }
        TemplateTaskRealmObject retTask = copyTaskToTemplateTask(task, template, parent);
        // Recording the id after the copy lets later siblings and the caller's loop find this task
        // in the map instead of copying it again.
        exportedIds.put(task.getId(), retTask.getId());
        return retTask;
    }

    // Action codes used here are 0 on create, 1 on a progress or weight change, and 2 on delete;
    // the task may be null, as it is for deletes. The returned id lets updateProgressUpwards fill
    // in the project progress afterwards.
    private String createTaskLog(TaskRealmObject task, ProjectRealmObject project, int action, float progress) {
        String id = UUID.randomUUID().toString();
        final TaskLogRealmObject taskLog = new TaskLogRealmObject(id, project, task, action, progress, new Date());
        realm.beginTransaction();
        TaskLogRealmObject managedLog = realm.copyToRealm(taskLog);
        realm.commitTransaction();
        return managedLog.getId();
    }

    // Recomputes the task from its direct children, commits, then moves to its parent, so each
    // level reads the values just written by the level below; when the walk passes the top it
    // recomputes the project from its top-level tasks.
    private void updateProgressUpwards(TaskRealmObject task, ProjectRealmObject project, String logId) {
        if (task != null) {
            // Calculate this task's weighted progress and update it
            RealmResults<TaskRealmObject> subtasks = realm.where(TaskRealmObject.class).equalTo("parent.id", task.getId()).findAll();
            float progress = computeWeightedProgress(subtasks);
            realm.beginTransaction();
            task.setProgressWithCompletion(progress);
            realm.commitTransaction();
            // Recursively update all parent tasks
            updateProgressUpwards(task.getParent(), project, logId);
        } else {
            // Top-level tasks are those with no parent; the project filter is needed because
            // parentless tasks from every project share that null.
            RealmResults<TaskRealmObject> subtasks = realm.where(TaskRealmObject.class).equalTo("project.id", project.getId()).isNull("parent").findAll();
            float progress = computeWeightedProgress(subtasks);
            realm.beginTransaction();
            project.setProjectProgress(progress);
            realm.commitTransaction();

            // Only the project-level result is written to the log; a null logId recomputes without
            // touching any entry.
            if (logId != null) {
                updateTaskLogProjectProgress(logId, progress);
            }
        }
    }

    // The transaction is opened and committed even when no log has that id, in which case nothing
    // changes.
    private void updateTaskLogProjectProgress(String logId, float progress) {
        TaskLogRealmObject log = realm.where(TaskLogRealmObject.class).equalTo("id", logId).findFirst();
        realm.beginTransaction();
        if (log != null) {
            log.setProjectProgress(progress);
        }
        realm.commitTransaction();
    }

    // Deletes only this one task; its children are handled by deleteTaskAndChildren, and no
    // progress is recomputed here.
    private void deleteTask(String id) {
        TaskRealmObject taskToDelete = realm.where(TaskRealmObject.class).equalTo("id", id).findFirst();
        realm.beginTransaction();
        if (taskToDelete != null) {
            taskToDelete.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    // Next order among the task's siblings is the highest existing order plus one, or 0 when there
    // are none, because max returns null on an empty match; siblings ordered 0, 1 and 4 give 5.
    public int getNextTaskOrder(TaskRealmObject parent, ProjectRealmObject project) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        if (parent != null) {
            q.equalTo("parent.id", parent.getId());
        } else {
            q.isNull("parent");
            // Parentless tasks are scoped to the project, so top-level ordering restarts in every
            // project; project must not be null on this branch.
            q.equalTo("project.id", project.getId());
        }
        Number num = q.max("order");
        return (num == null) ? 0 : num.intValue() + 1;
    }

    // Appends a project to the end of its category, by the same max-plus-one rule; category must
    // not be null.
    public int getNextProjectCategoryOrder(CategoryRealmObject category) {
        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("category.id", category.getId());

        Number num = q.max("categoryOrder");
        return (num == null) ? 0 : num.intValue() + 1;
    }

    // Template counterpart of getNextTaskOrder, with top-level tasks scoped to the template.
    public int getNextTemplateTaskOrder(TemplateTaskRealmObject parent, TemplateRealmObject template) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        if (parent != null) {
            q.equalTo("parent.id", parent.getId());
        } else {
            q.isNull("parent");
            q.equalTo("template.id", template.getId());
        }
        Number num = q.max("order");
        return (num == null) ? 0 : num.intValue() + 1;
    }

    // Both lookups run before the write, then the tasks and the project are removed in one
    // transaction; the project must exist.
    public void deleteProject(String projectId) {
        // Have to delete all child tasks in addition to the project itself
        RealmQuery<TaskRealmObject> tasks = realm.where(TaskRealmObject.class);
        tasks.equalTo("project.id", projectId);
        RealmResults<TaskRealmObject> tasksResults = tasks.findAll();

        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("id", projectId);
        ProjectRealmObject projectToDelete = q.findFirst();
        realm.beginTransaction();
        tasksResults.deleteAllFromRealm();
        projectToDelete.deleteFromRealm();
        realm.commitTransaction();
    }

    // Each project is removed through deleteProject in its own transaction, and only afterwards is
    // the category deleted in a further one.
    public void deleteCategory(String categoryId) {
        // First delete all child projects
        RealmQuery<ProjectRealmObject> projects = realm.where(ProjectRealmObject.class);
        projects.equalTo("category.id", categoryId);
        RealmResults<ProjectRealmObject> projectResults = projects.findAll();
        for (ProjectRealmObject project : projectResults) {
            deleteProject(project.getId());
        }

        RealmQuery<CategoryRealmObject> q = realm.where(CategoryRealmObject.class);
        q.equalTo("id", categoryId);
        CategoryRealmObject categoryToDelete = q.findFirst();
        realm.beginTransaction();
        categoryToDelete.deleteFromRealm();
        realm.commitTransaction();
    }

    // Counts tasks that are not type 0 and have progress below 100.
    public long countIncompleteTasks(String projectId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("project.id", projectId);
        q.notEqualTo("type", 0);
        q.lessThan("progress", 100f);
        return q.count();
    }

    // Removes all of the template's tasks and the template itself in one transaction; the template
    // must exist.
    public void deleteTemplate(String templateId) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("template.id", templateId);
        RealmResults<TemplateTaskRealmObject> tasks = q.findAll();

        RealmQuery<TemplateRealmObject> templateQ = realm.where(TemplateRealmObject.class);
        templateQ.equalTo("id", templateId);
        TemplateRealmObject template = templateQ.findFirst();
        realm.beginTransaction();
        tasks.deleteAllFromRealm();
        template.deleteFromRealm();
        realm.commitTransaction();
    }

    // Deletes only this template task; a missing id results in an empty commit.
    private void deleteTemplateTask(String taskId) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("id", taskId);
        TemplateTaskRealmObject taskToDelete = q.findFirst();

        realm.beginTransaction();
        if (taskToDelete != null) {
            taskToDelete.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    // Each getXById below returns the first match for the id, or null when there is none.
    public TemplateRealmObject getTemplateById(String templateId) {
        RealmQuery<TemplateRealmObject> q = realm.where(TemplateRealmObject.class);
        q.equalTo("id", templateId);
        return q.findFirst();
    }

    public TaskRealmObject getTaskById(String taskId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("id", taskId);
        return q.findFirst();
    }

    public TemplateTaskRealmObject getTemplateTaskById(String taskId) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("id", taskId);
        return q.findFirst();
    }

    public CategoryRealmObject getCategoryById(String categoryId) {
        RealmQuery<CategoryRealmObject> q = realm.where(CategoryRealmObject.class);
        q.equalTo("id", categoryId);
        return q.findFirst();
    }

    public ProjectRealmObject getProjectById(String projectId) {
        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("id", projectId);
        return q.findFirst();
    }

    // Projects of one category in the order set by categoryOrder.
    public RealmResults<ProjectRealmObject> findProjectsByCategory(String categoryId) {
        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("category.id", categoryId);
        q.sort("categoryOrder");
        return q.findAll();
    }

    // Only the direct type 0 children of the given parent, sorted by their sibling order.
    public RealmResults<TaskRealmObject> findFoldersByParent(String projectId, String parentId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("project.id", projectId);
        q.equalTo("parent.id", parentId);
        q.equalTo("type", 0);
        q.sort("order");
        return q.findAll();
    }

    public RealmResults<TaskRealmObject> findFoldersByProject(String projectId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("project.id", projectId);
        q.equalTo("type", 0);
        return q.findAll();
    }

    // Logs come back oldest first by created time, with delete entries (action 2) always left out.
    public RealmResults<TaskLogRealmObject> findTaskLogs(String projectId, boolean progressOnly) {
        RealmQuery<TaskLogRealmObject> q = realm.where(TaskLogRealmObject.class);
        q.equalTo("project.id", projectId);
        if (progressOnly) {
            // Just retrieve logs that have contributed to the overall progress ... i.e. they have
            // a non-zero projectProgress
            q.notEqualTo("projectProgress", 0f);
        }
        // Skip delete entries
        q.notEqualTo("action", 2);
        q.sort("created", Sort.ASCENDING);
        return q.findAll();
    }

    // Every task except type 0 in the project, sorted by order; order counts within each parent,
    // so tasks from different parents interleave.
    public RealmResults<TaskRealmObject> findTasksByProjectSorted(String projectId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("project.id", projectId);
        q.notEqualTo("type", 0);
        q.sort("order");
        return q.findAll();
    }

    public RealmResults<ProjectRealmObject> findActiveProjectsByStartDate() {
        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("active", true);
        q.sort("startDate");
        return q.findAll();
    }

    public RealmResults<ProjectRealmObject> findActiveProjectsByActiveOrder() {
        RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
        q.equalTo("active", true);
        q.sort("activeOrder");
        return q.findAll();
    }

    // A null or "All" projectId drops the project filter, but only tasks of active projects are
    // ever returned; sortParam is passed to sort as a field name.
    public RealmResults<TaskRealmObject> findActiveTasksSorted(String projectId, String sortParam, boolean ascending) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.notEqualTo("type", 0);
        if (projectId != null && !projectId.equals("All")) {
            q.equalTo("project.id", projectId);
        }
        q.equalTo("project.active", true);
        if (ascending) {
            q.sort(sortParam);
        } else {
            q.sort(sortParam, Sort.DESCENDING);
        }

        return q.findAll();
    }

    // Every type 0 template task of the template, in no set order.
    public RealmResults<TemplateTaskRealmObject> findTemplateFoldersByTemplate(String templateId) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("template.id", templateId);
        q.equalTo("type", 0);
        return q.findAll();
    }

    // Direct children of one template task, sorted by their sibling order.
    public RealmResults<TemplateTaskRealmObject> findTemplateTasksByParent(String templateId, String parentId) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("template.id", templateId);
        q.equalTo("parent.id", parentId);
        q.sort("order");
        return q.findAll();
    }

    public RealmResults<CategoryRealmObject> findAllCategories() {
        RealmQuery<CategoryRealmObject> q = realm.where(CategoryRealmObject.class);
        q.sort("order");
        return q.findAll();
    }

    public RealmResults<TemplateRealmObject> findAllTemplates() {
        RealmQuery<TemplateRealmObject> q = realm.where(TemplateRealmObject.class);
        return q.findAll();
    }

    // taskType is taken from the caller, not read from the stored task, and decides how value is
    // read.
    public void updateTaskProgress(
            int taskType,
            String id,
            float value) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("id", id);
        TaskRealmObject task = q.findFirst();
        realm.beginTransaction();
        float valuePercent = value;
        if (task != null) {
            // Number tasks store the raw value and derive the percentage from valueMax
            if (taskType == 3) {
                // For type 3 the value is a raw count turned into a percent of valueMax; value 3
                // with valueMax 12 gives 25, and the stored value becomes 3 after the int cast.
                valuePercent = (value * 100) / task.getValueMax();
                task.setValue((int)value);
                task.setProgressWithCompletion(valuePercent);
            } else {
                task.setProgressWithCompletion(value);
            }
        }
        realm.commitTransaction();

        // With no matching task the transaction commits empty and no log or walk follows.
        if (task != null) {
            // put an entry in the tasklog
            String logId = createTaskLog(task, task.getProject(), 1, valuePercent);
            // The walk starts at the parent, because this task's own progress was set directly
            // above.
            updateProgressUpwards(task.getParent(), task.getProject(), logId);
        }
    }

    // Creates and stores an empty template with a fresh id; tasks are added separately.
    public TemplateRealmObject createTemplate(String name, String description) {
        String id = UUID.randomUUID().toString();
        final TemplateRealmObject template = new TemplateRealmObject(id, name, description);
        realm.beginTransaction();
        TemplateRealmObject managedTemplate = realm.copyToRealm(template);
        realm.commitTransaction();
        return managedTemplate;
    }

    // Mirrors exportTaskToTemplateTask in the other direction, with importedIds mapping template
    // task ids to the new project task ids.
    private TaskRealmObject importTemplateTask(HashMap<String, String> importedIds, ProjectRealmObject project, TemplateTaskRealmObject task) {
        TaskRealmObject parent = null;
        if (task.getParent() == null) {
            // leave null
        } else if (importedIds.containsKey(task.getParent().getId())) {
            parent = getTaskById(importedIds.get(task.getParent().getId()));
        } else {
            // If we didn't find the parent in our list of imported IDs, we'd better import it
            parent = importTemplateTask(importedIds, project, task.getParent());
        }
        // Template order values are not reused; createTask appends each task to its parent, so
        // sibling order follows the order in which tasks are imported. updateProgress is false, so
        // no log entry is written and nothing is recomputed.
        TaskRealmObject retTask = createTask(task.getTaskName(), project, parent, task.getType(), task.getValueMax(), task.getWeight(), null, null, null, false);
        importedIds.put(task.getId(), retTask.getId());
        return retTask;
    }

    // The task is appended after its existing siblings. With updateProgress set, a create log
    // (action 0) is written and the walk starts at the parent, since a new child changes the
    // parent's weighted average.
    @SuppressWarnings("SameParameterValue")
    public TaskRealmObject createTask(String taskName, ProjectRealmObject project, TaskRealmObject parent, int taskType, int valueMax, int weight, String notes, Date projectedStartDate, Date projectedEndDate, boolean updateProgress) {
        String id = UUID.randomUUID().toString();
        int order = getNextTaskOrder(parent, project);
        final TaskRealmObject taskToCreate = new TaskRealmObject(id, taskName, project, parent, taskType, valueMax, weight, notes, order, projectedStartDate, projectedEndDate);
        realm.beginTransaction();
        TaskRealmObject managedTask = realm.copyToRealm(taskToCreate);
        realm.commitTransaction();

        if (updateProgress) {
            // put an entry in the tasklog
            String logId = createTaskLog(managedTask, project, 0, 0f);
            updateProgressUpwards(parent, project, logId);
        }

        return managedTask;
    }

    // Same as createTask except that the caller supplies the order instead of getting the next
    // free one.
    @SuppressWarnings("SameParameterValue")
    public TaskRealmObject createTaskWithOrder(String taskName, ProjectRealmObject project, TaskRealmObject parent, int taskType, int valueMax, int weight, String notes, Date projectedStartDate, Date projectedEndDate, boolean updateProgress, int order) {
        String id = UUID.randomUUID().toString();
        final TaskRealmObject taskToCreate = new TaskRealmObject(id, taskName, project, parent, taskType, valueMax, weight, notes, order, projectedStartDate, projectedEndDate);
        realm.beginTransaction();
        TaskRealmObject managedTask = realm.copyToRealm(taskToCreate);
        realm.commitTransaction();

        if (updateProgress) {
            // put an entry in the tasklog
            String logId = createTaskLog(managedTask, project, 0, 0f);
            updateProgressUpwards(parent, project, logId);
        }

        return managedTask;
    }

    // Template task appended after its siblings; templates keep no progress, so nothing is logged
    // or recomputed.
    public TemplateTaskRealmObject createTemplateTask(String taskName, TemplateRealmObject template, TemplateTaskRealmObject parent, int taskType, int valueMax, int weight) {
        String id = UUID.randomUUID().toString();
        int order = getNextTemplateTaskOrder(parent, template);
        final TemplateTaskRealmObject taskToCreate = new TemplateTaskRealmObject(id, taskName, template, parent, taskType, valueMax, weight, order);
        realm.beginTransaction();
        TemplateTaskRealmObject managedTask = realm.copyToRealm(taskToCreate);
        realm.commitTransaction();
        return managedTask;
    }

    // New categories go after the last one by order.
    public CategoryRealmObject createCategory(String categoryName, int categoryColor, int categoryColorLite) {
        String id = UUID.randomUUID().toString();
        int order = getNextCategoryOrder();
        final CategoryRealmObject categoryToCreate = new CategoryRealmObject(id, categoryName, categoryColor, categoryColorLite, order);
        realm.beginTransaction();
        CategoryRealmObject managedCategory = realm.copyToRealm(categoryToCreate);
        realm.commitTransaction();
        return managedCategory;
    }

    // The project is committed first so imported template tasks can link to the stored object; a
    // null templateId leaves it without tasks.
    public ProjectRealmObject createProject(String projectName, String templateId, CategoryRealmObject category, String description, boolean active, Date startDate, Date endDate) {
        String id = UUID.randomUUID().toString();
        int categoryOrder = getNextProjectCategoryOrder(category);
        final ProjectRealmObject projectToCreate = new ProjectRealmObject(id, projectName, description, category, active, categoryOrder, 0, startDate, endDate);
        realm.beginTransaction();
        ProjectRealmObject newProject = realm.copyToRealm(projectToCreate);
        realm.commitTransaction();

        if (templateId != null) {
            applyTemplateToProject(newProject, templateId);
        }

        return newProject;
    }

    // Tasks already imported as another task's ancestor are skipped, so each template task
    // produces exactly one project task.
    public void applyTemplateToProject(ProjectRealmObject project, final String templateId) {
        // Import every template task; missing parents are imported on demand by the importer
        RealmResults<TemplateTaskRealmObject> tasks = findTemplateTasksByTemplate(templateId);
        HashMap<String, String> importedIds = new HashMap<>();
        for (TemplateTaskRealmObject task : tasks) {
            if (!importedIds.containsKey(task.getId())) {
                importTemplateTask(importedIds, project, task);
            }
        }
    }

    // Sets each task's order to its list index, so the list [B, A, C] gives B 0, A 1 and C 2; a
    // missing id is skipped but still uses up its index. Each element gets its own transaction.
    public void updateTaskOrder(ArrayList<TaskRealmObject> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
            q.equalTo("id", tasks.get(i).getId());
            TaskRealmObject task = q.findFirst();

            realm.beginTransaction();
            if (task != null) {
                task.setOrder(i);
            }
            realm.commitTransaction();
        }
    }

    // Template counterpart of updateTaskOrder, with the same index-as-order rule.
    public void updateTemplateTaskOrder(ArrayList<TemplateTaskRealmObject> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
            q.equalTo("id", tasks.get(i).getId());
            TemplateTaskRealmObject task = q.findFirst();

            realm.beginTransaction();
            if (task != null) {
                task.setOrder(i);
            }
            realm.commitTransaction();
        }
    }

    // activeOrder becomes the list index, the value findActiveProjectsByActiveOrder sorts on.
    public void updateProjectActiveOrder(ArrayList<ProjectRealmObject> projects) {
        for (int i = 0; i < projects.size(); i++) {
            ProjectRealmObject project = projects.get(i);
            RealmQuery<ProjectRealmObject> q = realm.where(ProjectRealmObject.class);
            q.equalTo("id", project.getId());

            realm.beginTransaction();
            ProjectRealmObject theProject = q.findFirst();
            if (theProject != null) {
                theProject.setActiveOrder(i);
            }
            realm.commitTransaction();
        }
    }

    // Copies each id under the same parent; HashSet iteration order is unspecified, but the
    // copies' orders come from the originals, not from the loop.
    public void duplicateTasks(String projectId, String parentId, HashSet<String> taskIds) {
        for (String taskId : taskIds) {
            duplicateTask(projectId, parentId, taskId);
        }
    }

    // The copy goes into projectId under parentId, which can differ from where the original sits.
    // Its order is (original order + 1) * 100, so an original at order 2 gets 300. Progress and
    // value are not copied.
    public void duplicateTask(String projectId, String parentId, String taskId) {
        ProjectRealmObject project = getProjectById(projectId);
        TaskRealmObject parent = null;
        if (parentId != null) {
            parent = getTaskById(parentId);
        }
        TaskRealmObject task = getTaskById(taskId);

        // A type 0 task is copied first, and then each of its children is copied recursively under
        // the new copy.
        if (task.getType() == 0) {
            // create a snapshot of the current top level of this index so that we don't loop infinitely
            OrderedRealmCollectionSnapshot<TaskRealmObject> indexTasks = findChildTasksOrdered(task.getProject().getId(), taskId).createSnapshot();
            // updateProgress is true, so every copy, child copies included, writes a create log
            // and walks up its ancestors.
            final TaskRealmObject newIndex = createTaskWithOrder(task.getTaskName(), project, parent, task.getType(), task.getValueMax(), task.getWeight(), task.getNotes(), task.getProjectedStartDate(), task.getProjectedEndDate(), true, (task.getOrder() + 1) * 100);
            for (TaskRealmObject indexTask : indexTasks) {
                duplicateTask(projectId, newIndex.getId(), indexTask.getId());
            }
        } else {
            createTaskWithOrder(task.getTaskName(), project, parent, task.getType(), task.getValueMax(), task.getWeight(), task.getNotes(), task.getProjectedStartDate(), task.getProjectedEndDate(), true, (task.getOrder() + 1) * 100);
        }
    }

    // Direct children of one task in one project, sorted by order; also the source of the snapshot
    // in duplicateTask.
    public RealmResults<TaskRealmObject> findChildTasksOrdered(String projectId, String parentId) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("project.id", projectId);
        q.equalTo("parent.id", parentId);
        q.sort("order");
        return q.findAll();
    }

    // Overwrites name, parent, type, weight and valueMax in one transaction, leaving order as it
    // is; the template task must exist.
    @SuppressWarnings("ConstantConditions")
    public void updateTemplateTask(String taskId, String taskName, TemplateTaskRealmObject parent, int taskType, int valueMax, int weight) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("id", taskId);
        TemplateTaskRealmObject task = q.findFirst();

        realm.beginTransaction();
        task.setTaskName(taskName);
        task.setParent(parent);
        task.setType(taskType);
        task.setWeight(weight);
        task.setValueMax(valueMax);
        realm.commitTransaction();
    }

    // The template must exist; name and description are overwritten together.
    public void updateTemplate(String templateId, String name, String description) {
        RealmQuery<TemplateRealmObject> q = realm.where(TemplateRealmObject.class);
        q.equalTo("id", templateId);
        TemplateRealmObject template = q.findFirst();
        realm.beginTransaction();
        template.setName(name);
        template.setDescription(description);
        realm.commitTransaction();
    }

    // The task must exist. Progress is kept unless the type, the weight or, for type 3, valueMax
    // changes, and the log and recompute run only when something that affects progress changed.
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    public void updateTask(String taskId, String taskName, TaskRealmObject parent, int taskType, int valueMax, int weight, String notes, Date projectedStartDate, Date projectedEndDate) {
        RealmQuery<TaskRealmObject> taskQ = realm.where(TaskRealmObject.class);
        taskQ.equalTo("id", taskId);
        TaskRealmObject task = taskQ.findFirst();
        // newProgress starts equal to the old progress, so unchanged settings keep it as it is.
        float oldProgress = task.getProgress();
        float newProgress = task.getProgress();
        int oldWeight = task.getWeight();
        TaskRealmObject oldParent = task.getParent();
        // Moved is true when exactly one of the two parents is null, or both exist with different
        // ids; null to null or the same id is no move.
        boolean moved = oldParent == null ? parent != null : parent == null || !oldParent.getId().equals(parent.getId());
        // Clear the progress when the type or the weight changes
        if (task.getType() != taskType || oldWeight != weight) {
            newProgress = 0;
        }

        // Number tasks also clear the progress when their maximum changes
        if (taskType == 3) {
            if (task.getValueMax() != valueMax) {
                newProgress = 0;
            }
        } else {
            // Only type 3 keeps a maximum, so any other type stores 0.
            valueMax = 0;
        }

        realm.beginTransaction();
        task.setTaskName(taskName);
        task.setParent(parent);
        // The progress is set before the type changes. The stored value is cleared only with the
        // progress.
        task.setProgressWithCompletion(newProgress);
        task.setType(taskType);
        // value is zeroed only when progress was cleared, so an edit that keeps progress keeps the
        // raw count of a type 3 task.
        if (newProgress != oldProgress) {
            task.setValue(0);
        }
        task.setValueMax(valueMax);
        task.setWeight(weight);
        task.setNotes(notes);
        task.setProjectedStartDate(projectedStartDate);
        task.setProjectedEndDate(projectedEndDate);
        realm.commitTransaction();

        // A log entry and an upward recompute happen only when the progress or the weight changed,
        // or the task moved. The walk starts at the parent passed in, after the old parent's.
        if (oldProgress != newProgress || oldWeight != weight || moved) {
            // put an entry in the tasklog
            String logId = createTaskLog(task, task.getProject(), 1, newProgress);
            // A task that was at the top needs no walk of its own: the project is recomputed
            // below.
            if (moved && oldParent != null) {
                // The old parent chain is recomputed first with no log id, so the later walk along
                // the new chain is the one that sets the project's final value and writes it into
                // the log.
                updateProgressUpwards(oldParent, task.getProject(), null);
            }
            updateProgressUpwards(parent, task.getProject(), logId);
        }
    }

    // Overwrites the listed fields in one transaction; the project must exist.
    public void updateProject(String projectId, String name, CategoryRealmObject category, String description, boolean active, Date startDate, Date endDate) {
        RealmQuery<ProjectRealmObject> projectQ = realm.where(ProjectRealmObject.class);
        projectQ.equalTo("id", projectId);
        ProjectRealmObject project = projectQ.findFirst();
        realm.beginTransaction();
        project.setProjectName(name);
        project.setCategory(category);
        project.setProjectDescription(description);
        project.setActive(active);
        project.setStartDate(startDate);
        project.setEndDate(endDate);
        realm.commitTransaction();
    }

    // A missing id commits an empty transaction; template tasks have no progress to recompute.
    public void updateTemplateTaskNameAndWeight(String taskId, String name, int weight) {
        RealmQuery<TemplateTaskRealmObject> taskQ = realm.where(TemplateTaskRealmObject.class);
        taskQ.equalTo("id", taskId);
        TemplateTaskRealmObject task = taskQ.findFirst();

        realm.beginTransaction();
        if (task != null) {
            task.setTaskName(name);
            task.setWeight(weight);
        }
        realm.commitTransaction();
    }

    // Renames and reweights a task, recomputing ancestors only when the weight really changed.
    public void updateTaskNameAndWeight(String taskId, String name, int weight) {
        RealmQuery<TaskRealmObject> taskQ = realm.where(TaskRealmObject.class);
        taskQ.equalTo("id", taskId);
        TaskRealmObject task = taskQ.findFirst();

        realm.beginTransaction();
        int oldWeight = 0;
        if (task != null) {
            oldWeight = task.getWeight();
            task.setTaskName(name);
            task.setWeight(weight);
        }
        realm.commitTransaction();

        // oldWeight stays 0 when the task is missing, so nothing is logged; a change from 2 to 3
        // writes an action 1 log with progress 0 and walks up from the parent.
        if (oldWeight > 0 && oldWeight != weight) {
            if (task != null) {
                // put an entry in the tasklog and update all parent calculations
                String logId = createTaskLog(task, task.getProject(), 1, 0f);
                updateProgressUpwards(task.getParent(), task.getProject(), logId);
            }
        }
    }

    public void updateCategory(String categoryId, String name, int color, int colorLite) {
        RealmQuery<CategoryRealmObject> q = realm.where(CategoryRealmObject.class);
        q.equalTo("id", categoryId);
        CategoryRealmObject category = q.findFirst();
        realm.beginTransaction();
        category.setCategoryName(name);
        category.setCategoryColor(color);
        category.setCategoryColorLite(colorLite);
        realm.commitTransaction();
    }

    // Highest category order plus one, or 0 with no categories.
    public int getNextCategoryOrder() {
        Number num = realm.where(CategoryRealmObject.class).max("order");
        return (num == null) ? 0 : num.intValue() + 1;
    }

    // The template is created before any task is copied; tasks already copied as ancestors are
    // skipped, so each project task yields one template task with its order kept.
    public void createTemplateFromProject(String name, String description, String projectId) {
        // Maps project task ids to the ids of their copies in the new template
        HashMap<String, String> exportedIds = new HashMap<>();

        TemplateRealmObject template = createTemplate(name, description);
        RealmResults<TaskRealmObject> tasks = findTasksByProject(projectId);
        for (TaskRealmObject task : tasks) {
            if (!exportedIds.containsKey(task.getId())) {
                exportTaskToTemplateTask(exportedIds, template, task);
            }
        }
    }

    // Callers pass depth 0; the recursion passes depth + 1 so that only the outermost call logs
    // and recomputes. Children of type 0 are deleted recursively, and other children are deleted
    // on their own.
    public void deleteTaskAndChildren(String taskId, int depth) {
        RealmQuery<TaskRealmObject> q = realm.where(TaskRealmObject.class);
        q.equalTo("parent.id", taskId);
        RealmResults<TaskRealmObject> tasks = q.findAll();
       for (TaskRealmObject task : tasks) {
            if (task.getType() == 0) {
                deleteTaskAndChildren(task.getId(), depth + 1);
            } else {
                deleteTask(task.getId());
            }
        }

        if (depth == 0) {
            RealmQuery<TaskRealmObject> taskQ = realm.where(TaskRealmObject.class);
            taskQ.equalTo("id", taskId);
            TaskRealmObject deletedTask = taskQ.findFirst();
            // Parent and project are read before deleteTask, since the deleted object can no
            // longer be read afterwards; the task must exist.
            TaskRealmObject parent = deletedTask.getParent();
            ProjectRealmObject project = deletedTask.getProject();
            deleteTask(taskId);
            // Log this delete
            String logId = createTaskLog(null, project, 2, 0f);
            // Update the progress of the remaining ancestors and the project
            updateProgressUpwards(parent, project, logId);
        } else {
            // Nested folders are deleted quietly, because the outer call recomputes once for the
            // whole subtree.
            deleteTask(taskId);
        }
    }

    // Same walk as deleteTaskAndChildren for template tasks, without a depth, log or recompute.
    public void deleteTemplateTaskAndChildren(String id) {
        RealmQuery<TemplateTaskRealmObject> q = realm.where(TemplateTaskRealmObject.class);
        q.equalTo("parent.id", id);
        RealmResults<TemplateTaskRealmObject> tasks = q.findAll();
        for (TemplateTaskRealmObject task : tasks) {
            if (task.getType() == 0) {
                deleteTemplateTaskAndChildren(task.getId());
            } else {
                deleteTemplateTask(task.getId());
            }
        }
        // The given task is deleted last, after all of its descendants.
        deleteTemplateTask(id);
    }
}
