/*
 * Checks ProjectRepository against a real Realm store. Each test starts from the Work category and
 * the App project made in setUp, builds a small tree through the helpers, calls one repository
 * operation and reads the result back through the repository's own finders. Child order is
 * compared as name/order strings, so one assertEquals covers both names and positions. The last
 * test writes an old-format file under the open store and checks migration and persistence across
 * a restart.
 */
package com.sydanor.projectmanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskLogRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

// Robolectric creates ProjectManager from the manifest, which sets up Realm as the app does.
@RunWith(RobolectricTestRunner.class)
public class ProjectRepositoryTest {
    private ProjectRepository repo;
    private CategoryRealmObject category;
    private ProjectRealmObject project;

    @Before
    public void setUp() {
        repo = new ProjectRepository();
        category = repo.createCategory("Work", 1, 2);
        project = repo.createProject("App", null, category, "", true, null, null);
    }

    /**
     * Shortcut for createTask in the setUp project. Every argument except name, parent, type and
     * weight is the same for all tasks.
     */
    private TaskRealmObject task(String name, TaskRealmObject parent, int type, int weight) {
        return repo.createTask(name, project, parent, type, 4, weight, null, null, null, true);
    }

    /**
     * Each task becomes name/order; for example, a task named Design with order 0 gives Design/0.
     */
    private List<String> names(List<TaskRealmObject> tasks) {
        String[] names = new String[tasks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tasks.get(i).getTaskName() + "/" + tasks.get(i).getOrder();
        }
        return Arrays.asList(names);
    }

    @Test
    public void createProjectWithTemplateCopiesItsTree() {
        TemplateRealmObject template = repo.createTemplate("Web", "site");
        TemplateTaskRealmObject design = repo.createTemplateTask("Design", template, null, 0, 0, 1);
        repo.createTemplateTask("Logo", template, design, 1, 0, 2);
        repo.createTemplateTask("Launch", template, null, 1, 0, 1);

        // Passing the template id makes createProject copy the template's tree into the new
        // project.
        ProjectRealmObject web = repo.createProject("Site", template.getId(), category, "d", true, null, null);

        // Two projects now share the category: App from setUp and Site.
        assertEquals(2, repo.findProjectsByCategory(category.getId()).size());
        List<TaskRealmObject> top = repo.findChildTasksOrdered(web.getId(), null);
        // The two root template tasks become root tasks with orders 0 and 1, in creation order.
        assertEquals(Arrays.asList("Design/0", "Launch/1"), names(top));
        TaskRealmObject logo = repo.findChildTasksOrdered(web.getId(), top.get(0).getId()).get(0);
        assertEquals("Logo", logo.getTaskName());
        // The weight 2 comes over from the template task, and the copy belongs to the new project.
        assertEquals(2, logo.getWeight());
        assertEquals(web.getId(), logo.getProject().getId());
    }

    @Test
    public void progressRollsUpByWeightWithTaskLog() {
        // Plan's progress comes from its two children weighted 1 and 2, and the counter sits at
        // the root beside Plan.
        TaskRealmObject folder = task("Plan", null, 0, 0);
        TaskRealmObject slider = task("Spec", folder, 2, 1);
        TaskRealmObject check = task("Review", folder, 1, 2);
        TaskRealmObject counter = task("Screens", null, 3, 1);

        repo.updateTaskProgress(2, slider.getId(), 50);
        repo.updateTaskProgress(1, check.getId(), 100);
        repo.updateTaskProgress(3, counter.getId(), 3);

        // (50 * 1 + 100 * 2) / 3 = 83 truncated; then (83 + 75) / 2 = 79
        assertEquals(83f, repo.getTaskById(folder.getId()).getProgress(), 0);
        // The counter keeps its raw count of 3 as its value, apart from the percentage it
        // contributes.
        assertEquals(3, counter.getValue());
        // Both root tasks have weight 1 here, so the project's progress is the plain mean of Plan
        // and the counter.
        assertEquals(79f, repo.getProjectById(project.getId()).getProjectProgress(), 0);
        float[] logged = new float[3];
        List<TaskLogRealmObject> logs = repo.findTaskLogs(project.getId(), true);
        for (int i = 0; i < logs.size(); i++) {
            logged[i] = logs.get(i).getProjectProgress();
        }
        // the creations left the project at 0, so only the three updates count
        assertEquals(3, logs.size());
        // Trace: the slider at 50 makes Plan 50 / 3 = 16 truncated and the project (16 + 0) / 2 =
        // 8. The checkbox then makes Plan 83 and the project (83 + 0) / 2 = 41. The counter's 75
        // gives 79.
        assertEquals("[8.0, 41.0, 79.0]", Arrays.toString(logged));
        // the folder (83) is not counted, the slider (50) and the counter (75) are
        assertEquals(2, repo.countIncompleteTasks(project.getId()));
    }

    @Test
    public void editingACounterMovesItsProgressToTheNewFolderAndKeepsItsValue() {
        TaskRealmObject from = task("Plan", null, 0, 1);
        TaskRealmObject to = task("Build", null, 0, 1);
        TaskRealmObject counter = task("Screens", from, 3, 1);
        // Two steps give the counter 50, and Plan, its only child's parent, follows at 50.
        repo.updateTaskProgress(3, counter.getId(), 2);

        // updateTask renames the counter and moves it under Build, keeping type 3.
        repo.updateTask(counter.getId(), "Pages", to, 3, 4, 1, "notes", null, null);

        assertEquals(2, counter.getValue());
        assertEquals(50f, counter.getProgress(), 0);
        // Plan has no children left and drops to 0, while Build takes the counter's 50.
        assertEquals(0f, from.getProgress(), 0);
        assertEquals(50f, to.getProgress(), 0);
    }

    @Test
    public void deleteFolderRemovesItsChildren() {
        TaskRealmObject folder = task("Plan", null, 0, 1);
        TaskRealmObject sub = task("Steps", folder, 0, 1);
        TaskRealmObject deep = task("Step", sub, 1, 1);
        TaskRealmObject done = task("Done", null, 1, 1);
        repo.updateTaskProgress(1, done.getId(), 100);
        // The Plan subtree has no progress and Done is complete, so with equal weights the project
        // is (0 + 100) / 2 = 50.
        assertEquals(50f, project.getProjectProgress(), 0);

        // Deleting Plan must also remove Steps and the Step two levels below it.
        repo.deleteTaskAndChildren(folder.getId(), 0);

        assertNull(repo.getTaskById(folder.getId()));
        assertNull(repo.getTaskById(sub.getId()));
        assertNull(repo.getTaskById(deep.getId()));
        // Done keeps its order 1; the gap left at 0 is not closed up.
        assertEquals(Arrays.asList("Done/1"), names(repo.findChildTasksOrdered(project.getId(), null)));
        // With Plan gone, Done alone makes up the project, so its progress is recomputed to 100.
        assertEquals(100f, project.getProjectProgress(), 0);
        // A single log entry with action 2 records the delete, even though three tasks were
        // removed.
        assertEquals(1, repo.realm.where(TaskLogRealmObject.class).equalTo("action", 2).count());
    }

    @Test
    public void duplicateTasksCopiesFoldersUnderAnotherFolder() {
        TaskRealmObject folder = task("Plan", null, 0, 1);
        task("Idea", folder, 1, 3);
        TaskRealmObject sub = task("Steps", folder, 0, 1);
        task("Step", sub, 2, 1);
        TaskRealmObject target = task("Archive", null, 0, 1);

        // Only Plan's id is in the set; its children must come along without being listed.
        repo.duplicateTasks(project.getId(), target.getId(), new HashSet<>(Arrays.asList(folder.getId())));

        List<TaskRealmObject> copies = repo.findChildTasksOrdered(project.getId(), target.getId());
        // Copies get orders in steps of 100 within their new parent, so Plan becomes 100 and its
        // children 100 and 200.
        assertEquals(Arrays.asList("Plan/100"), names(copies));
        List<TaskRealmObject> inner = repo.findChildTasksOrdered(project.getId(), copies.get(0).getId());
        assertEquals(Arrays.asList("Idea/100", "Steps/200"), names(inner));
        assertEquals(3, inner.get(0).getWeight());
        // Steps' own child is copied too, which makes a third level.
        assertEquals(1, repo.findChildTasksOrdered(project.getId(), inner.get(1).getId()).size());
        // The original Plan still has its two children, so duplicating copies rather than moves.
        assertEquals(2, repo.findChildTasksOrdered(project.getId(), folder.getId()).size());
    }

    @Test
    public void createTemplateFromProjectKeepsTheTree() {
        TaskRealmObject folder = task("Plan", null, 0, 1);
        task("Idea", folder, 1, 3);

        repo.createTemplateFromProject("Plan template", "from App", project.getId());

        // get(0) relies on the new template being first in the list.
        TemplateRealmObject template = repo.findAllTemplates().get(0);
        assertEquals("Plan template", template.getName());
        // Root template tasks are looked up with a null parent, just like root tasks in a project.
        TemplateTaskRealmObject top = repo.findTemplateTasksByParent(template.getId(), null).get(0);
        assertEquals("Plan", top.getTaskName());
        TemplateTaskRealmObject child = repo.findTemplateTasksByParent(template.getId(), top.getId()).get(0);
        assertEquals("Idea", child.getTaskName());
        assertEquals(3, child.getWeight());
    }

    @Test
    public void nextOrderFollowsTheMaximum() {
        TaskRealmObject folder = task("Plan", null, 0, 1);
        // An empty folder starts at order 0.
        assertEquals(0, repo.getNextTaskOrder(folder, project));
        // Forcing order 4 on the first child shows that the next order is the maximum plus one, 5,
        // and not the child count.
        repo.createTaskWithOrder("Late", project, folder, 1, 0, 1, null, null, null, false, 4);
        task("Next", folder, 1, 1);
        assertEquals(Arrays.asList("Late/4", "Next/5"), names(repo.findChildTasksOrdered(project.getId(), folder.getId())));
        // At the root only Plan exists, with order 0, so the next order is 1.
        assertEquals(1, repo.getNextTaskOrder(null, project));
    }

    @Test
    public void versionZeroFileIsMigratedAndSurvivesRestart() throws Exception {
        String pkg = "com.sydanor.projectmanager.database.RealmObjects.";
        // A version 0 file written with single quotes that are swapped for double quotes
        // afterwards, so the string needs no escaping. It holds one category, one project and one
        // task, linked by the ids c, p and t, and has no weight field.
        String v0 = ("{'schemaVersion':0,'classes':["
                + "{'name':'" + pkg + "CategoryRealmObject','fields':{'id':'String','categoryName':'String',"
                + "'categoryColor':'int','categoryColorLite':'int','order':'int'},"
                + "'rows':[{'id':'c','categoryName':'Home','categoryColor':1,'categoryColorLite':2,'order':0}]},"
                + "{'name':'" + pkg + "ProjectRealmObject','fields':{'id':'String','projectName':'String',"
                + "'category':'" + pkg + "CategoryRealmObject','active':'boolean','projectProgress':'float'},"
                + "'rows':[{'id':'p','projectName':'House','category':'c','active':true,'projectProgress':40.0}]},"
                + "{'name':'" + pkg + "TaskRealmObject','fields':{'id':'String','taskName':'String',"
                + "'project':'" + pkg + "ProjectRealmObject','parent':'" + pkg + "TaskRealmObject',"
                + "'type':'int','order':'int','progress':'float'},"
                + "'rows':[{'id':'t','taskName':'Roof','project':'p','parent':null,'type':2,'order':0,'progress':40.0}]}"
                + "]}").replace('\'', '"');
        // Like restoring an old backup: the file is replaced under the open store.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "disciplines.realm");
        Files.write(file.toPath(), v0.getBytes(StandardCharsets.UTF_8));

        // A repository created after the write opens the replaced file, which migrates it.
        ProjectRepository restored = new ProjectRepository();
        // The setUp project is gone, which shows the store was read again from the file.
        assertNull(restored.getProjectById(project.getId()));
        // The file is parsed back to check what migration wrote: the version is now 4, and the
        // task class, third in the list, has gained a weight of 1.
        JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(4, saved.get("schemaVersion").getAsInt());
        assertEquals(1, saved.getAsJsonArray("classes").get(2).getAsJsonObject()
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("weight").getAsInt());
        // These changes after migration must also reach the file for the restart check below.
        restored.updateTaskProgress(2, "t", 60);
        restored.createTemplateFromProject("House template", null, "p");

        // A new process reads the saved file afresh.
        Realm.init(RuntimeEnvironment.getApplication());
        // After Realm is initialised again, a new repository sees only what the file now holds.
        ProjectRepository restarted = new ProjectRepository();
        TaskRealmObject roof = restarted.getTaskById("t");
        assertEquals(60f, roof.getProgress(), 0);
        assertEquals("Home", roof.getProject().getCategory().getCategoryName());
        // The project's progress follows its only task from 40 to 60, and that update is the
        // single log entry.
        assertEquals(60f, roof.getProject().getProjectProgress(), 0);
        assertEquals(1, restarted.findTaskLogs("p", true).size());
        TemplateRealmObject template = restarted.findAllTemplates().get(0);
        assertEquals("House template", template.getName());
        assertEquals("Roof", restarted.findTemplateTasksByParent(template.getId(), null).get(0).getTaskName());
    }
}
