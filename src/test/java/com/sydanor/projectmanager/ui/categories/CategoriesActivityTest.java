/*
 * Walks one category through its life on the categories screen. It is created from the floating
 * button, recoloured from its row swatch, renamed from its row name, and deleted together with a
 * project that belongs to it. The screen is reached through the main toolbar menu. Each dialog
 * step is followed by idle() so that posted work runs before the next assertion. Colours are
 * checked against ColorPalette, both in the stored category and in the IconicsDrawable shown on
 * the preview and on the row.
 */
package com.sydanor.projectmanager.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerPalette;
import com.mikepenz.iconics.IconicsDrawable;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.ColorPalette;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    /**
     * Runs everything queued on the main looper, since Robolectric holds posted tasks such as
     * showing a dialog until asked to run them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps swatch number index of the open colour dialog, then OK. */
    private static void pickColor(int index) {
        // The palette is treated as rows of four swatches, so index 5 is row 1, column 1, and
        // index 9 is row 2, column 1. The swatch must report itself selected before OK confirms
        // the pick.
        AlertDialog picker = latestDialog();
        ColorPickerPalette palette = findPalette(picker.getWindow().getDecorView());
        ViewGroup row = (ViewGroup) palette.getChildAt(index / 4);
        row.getChildAt(index % 4).performClick();
        assertTrue(((ViewGroup) palette.getChildAt(index / 4)).getChildAt(index % 4).isSelected());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches the view tree depth-first and returns the first ColorPickerPalette found, or null
     * when the subtree has none.
     */
    private static ColorPickerPalette findPalette(View view) {
        if (view instanceof ColorPickerPalette) return (ColorPickerPalette) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerPalette found = findPalette(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createRecolourAndDeleteCategoryWithItsProjects() {
        // Stores firstRun as false with commit(), which writes before returning, so the flag is
        // already saved when MainActivity is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstRun", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_categories, 0);
        // Robolectric only records the intent the menu action starts, so CategoriesActivity is
        // built from that same intent.
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ColorPalette palette = new ColorPalette(activity);
        ProjectRepository repository = new ProjectRepository();
        RecyclerView list = activity.findViewById(R.id.recyclerview_categories);

        activity.findViewById(R.id.floatingActionButton_category).performClick();
        idle();
        AlertDialog create = latestDialog();
        // A blank name keeps the dialog open.
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast text is the only feedback for the rejected blank name, and the same create
        // dialog must still be open.
        assertEquals("Please enter a category name", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());

        ((EditText) create.findViewById(R.id.editText_category_name)).setText("Work");
        ImageView preview = create.findViewById(R.id.color_picker_category);
        preview.performClick();
        idle();
        // The preview click opened the colour picker on top of create, and pickColor works on that
        // latest dialog.
        pickColor(5);
        // The preview icon takes the chosen colour before anything is saved.
        assertEquals(palette.getColors()[5], ((IconicsDrawable) preview.getDrawable()).getColor());
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!create.isShowing());

        // Once OK is pressed, the repository holds the category with colour 5 and the light
        // variant of that same palette index.
        CategoryRealmObject category = repository.findAllCategories().get(0);
        assertEquals("Work", category.getCategoryName());
        assertEquals(palette.getColors()[5], category.getCategoryColor());
        assertEquals(palette.getLightColor(5), category.getCategoryColorLite());
        // A RecyclerView creates its row views only when measured and laid out; without these
        // calls getChildAt(0) would have no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Work", ((TextView) row.findViewById(R.id.textview_category)).getText().toString());
        ImageView swatch = row.findViewById(R.id.color_picker_category);
        assertEquals(palette.getColors()[5], ((IconicsDrawable) swatch.getDrawable()).getColor());

        // Recolour from the row's swatch.
        swatch.performClick();
        idle();
        pickColor(9);
        // category is a Realm-managed object, so it shows the new colour without being fetched
        // again.
        assertEquals(palette.getColors()[9], category.getCategoryColor());
        assertEquals(palette.getLightColor(9), category.getCategoryColorLite());
        // Laying out again rebinds the row so its swatch reflects the recolour.
        list.layout(0, 0, 480, 800);
        assertEquals(palette.getColors()[9], ((IconicsDrawable) ((ImageView) list.getChildAt(0)
                .findViewById(R.id.color_picker_category)).getDrawable()).getColor());

        // Rename from the row's name.
        list.getChildAt(0).findViewById(R.id.textview_category).performClick();
        idle();
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.editText_category_name)).setText("Home");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Home", category.getCategoryName());

        // Delete takes the category's projects along, after the confirmation.
        ProjectRealmObject project = repository.createProject("House", null, category, "", true, null, null);
        // The id is read while the project still exists, because a deleted Realm object can no
        // longer be read.
        String projectId = project.getId();
        list.getChildAt(0).findViewById(R.id.delete_category_button).performClick();
        idle();
        // The latest dialog here is the delete confirmation, and its positive button carries out
        // the delete.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, repository.findAllCategories().size());
        // The project went with its category, so looking up its saved id gives null.
        assertEquals(null, repository.getProjectById(projectId));
        list.layout(0, 0, 480, 800);
        // No rows remain after the list is laid out again.
        assertEquals(0, list.getChildCount());
    }
}
