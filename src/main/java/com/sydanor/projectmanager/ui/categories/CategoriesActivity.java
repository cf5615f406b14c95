/*
 * Lists the stored categories and lets the user create, rename, recolor and delete them. Each
 * change goes through a ProjectRepository and is followed by a notify call on the RecyclerView
 * adapter. The palette from ColorPalette is loaded once into mColors. A color is always chosen by
 * index, so the same index can fetch the matching light color from colorProvider. The create flow
 * uses shared activity state: the floating button resets selectedColorIndex and points
 * colorPreview at its own dialog, and showColorPicker later writes both.
 */
package com.sydanor.projectmanager.ui.categories;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerPalette;
import com.android.colorpicker.ColorPickerSwatch;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.common.utils.ColorPalette;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import io.realm.RealmResults;

public class CategoriesActivity extends ThemedActivity {

    /**
     * Single repository for every query, create, update and delete on this screen.
     */
    ProjectRepository database;

    /**
     * Kept so a light variant can be looked up by the same index used in mColors.
     */
    ColorPalette colorProvider;

    /**
     * Index into mColors for the category being created. It is reset to 0 whenever the create
     * dialog opens and replaced only when the picker's OK is pressed.
     */
    int selectedColorIndex;
    /**
     * Preview icon inside the create dialog that is currently open. showColorPicker repaints it,
     * so it must be assigned before the picker can be opened.
     */
    ImageView colorPreview;

    /**
     * Assigned at the end of onCreate. The create dialog's handler reads it only after a click, by
     * which time it is set.
     */
    CategoryAdapter adapter;

    /**
     * Palette colors from colorProvider. The array must not be empty, because the create dialog
     * reads index 0 straight away.
     */
    int[] mColors;

    /**
     * Opens a four-column palette dialog for the create flow. Tapping a swatch only redraws the
     * palette with that color marked, and nothing is stored until OK is pressed. OK copies the
     * palette's selected position into selectedColorIndex and repaints colorPreview. Cancel leaves
     * the earlier choice in place.
     */
    private void showColorPicker(){
        ColorPickerPalette colorPickerPalette = (ColorPickerPalette) getLayoutInflater().inflate(R.layout.color_picker_palette, null);
        colorPickerPalette.init(mColors.length, 4, new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        colorPickerPalette.drawPalette(mColors, color);
                    }
                });
        // Marks the current choice, so reopening the picker shows the last color picked.
        colorPickerPalette.drawPalette(mColors, mColors[selectedColorIndex]);
        new AlertDialog.Builder(this)
                .setTitle("Pick Color")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The selected position is an index into mColors, the same array that
                        // drawPalette was given.
                        selectedColorIndex = colorPickerPalette.getSelectedPosition();
                        colorPreview.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_lens).sizeDp(20).color(mColors[selectedColorIndex]));

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setView(colorPickerPalette)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        setSupportActionBar((Toolbar) findViewById(R.id.category_Toolbar));

        database = new ProjectRepository();

        colorProvider = new ColorPalette(this);
        mColors = colorProvider.getColors();

        FloatingActionButton addCategoryButton = (FloatingActionButton) findViewById(R.id.floatingActionButton_category);
        addCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new category starts on the first palette color, whatever an earlier dialog
                // picked.
                selectedColorIndex = 0;
                View view = getLayoutInflater().inflate(R.layout.alertdialog_category_new, null);
                colorPreview = view.findViewById(R.id.color_picker_category);
                colorPreview.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_lens).sizeDp(20).color(mColors[selectedColorIndex]));
                colorPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showColorPicker();
                    }
                });
                EditText nameEdit = (EditText) view.findViewById(R.id.editText_category_name);
                // The positive button gets no listener here; a real one is attached in onShow. A
                // button set through the builder closes the dialog on every click, which would get
                // past the name check.
                final AlertDialog d = new AlertDialog.Builder(CategoriesActivity.this)
                        .setView(view)
                        .setTitle("Create New Category")
                        .setPositiveButton("Create", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog2) {
                        // The dialog's buttons are available once it is shown, so the listener
                        // replacing the default close behavior is attached here.
                        Button button = d.getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String categoryName = nameEdit.getText().toString();
                                // An empty or whitespace-only name is refused with a toast, and
                                // the dialog stays open. Otherwise the category is stored with the
                                // chosen color and the light color at the same index.
                                if (!categoryName.trim().equals("")) {
                                    database.createCategory(categoryName, mColors[selectedColorIndex], colorProvider.getLightColor(selectedColorIndex));
                                    // The adapter reads the RealmResults from findAllCategories,
                                    // so this rebind makes the new row appear.
                                    adapter.notifyDataSetChanged();
                                    d.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please enter a category name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                d.show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout collapseToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapseToolbar_category);
        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBarLayout_category);
        // Starts with a blank title, so nothing shows while the bar is expanded.
        collapseToolbar.setTitle(" ");
        // verticalOffset runs from 0 when the bar is expanded down to minus the total scroll range
        // when it is fully collapsed. With a range of 300, an offset of -300 sums to 0 and shows
        // the title. A later offset of -120 sums to 180 and blanks the title again, and isShow
        // makes that happen only once per switch.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read on the first callback and cached after that; -1 marks it as
                // not yet read.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapseToolbar.setTitle("Manage Categories");
                    isShow = true;
                } else if (isShow) {
                    collapseToolbar.setTitle(" ");
                    isShow = false;
                }
            }

        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter keeps the query results itself, so every later notify call rereads the
        // current categories.
        adapter = new CategoryAdapter(database.findAllCategories(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each category row to its name, a color swatch and a delete button, backed directly by
     * the RealmResults it was given. activity serves as the context for inflating the color picker
     * and drawing the swatch icons.
     */
    class CategoryAdapter extends RecyclerView.Adapter {
        private RealmResults<CategoryRealmObject> categories;
        private Activity activity;

        public CategoryAdapter(RealmResults<CategoryRealmObject> categories, Activity activity) {
            this.categories = categories;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // The row count follows the current size of the result set, so it reflects creations
            // and deletions once the adapter is notified.
            return this.categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return this.createCategoryHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryHolder((CategoryViewHolder) holder, position);
        }

        /**
         * Sets the row's name and swatch, then wires three listeners that each capture this row's
         * category object and position. Renaming keeps the stored colors, recoloring keeps the
         * stored name, and deleting asks for confirmation first.
         */
        public void bindCategoryHolder(CategoryViewHolder holder, int position) {
            CategoryRealmObject category = this.categories.get(position);

            holder.getCategoryText().setText(category.getCategoryName());
            holder.getCategoryText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the create-category layout but hides its color label and picker, so
                    // only the name can be changed here.
                    View dialogView = getLayoutInflater().inflate(R.layout.alertdialog_category_new, null);
                    EditText editText = dialogView.findViewById(R.id.editText_category_name);
                    TextView colorLabel = dialogView.findViewById(R.id.color_textview);
                    colorLabel.setVisibility(View.GONE);
                    ImageView colorButton = dialogView.findViewById(R.id.color_picker_category);
                    colorButton.setVisibility(View.GONE);
                    editText.setText(category.getCategoryName());

                    final AlertDialog d = new AlertDialog.Builder(CategoriesActivity.this)
                            .setView(dialogView)
                            .setTitle("Update Category Name")
                            .setPositiveButton("Update", null)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    // Same pattern as the create dialog: the Update button is rebound after the
                    // dialog shows, so an empty name keeps the dialog open and shows a toast.
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog2) {
                            Button button = d.getButton(DialogInterface.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String categoryName = editText.getText().toString();
                                    if(!categoryName.trim().equals("")){
                                        // Passes the existing color and light color back
                                        // unchanged, so only the name is replaced.
                                        database.updateCategory(category.getId(), categoryName, category.getCategoryColor(), category.getCategoryColorLite());
                                        adapter.notifyDataSetChanged();
                                        d.dismiss();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Please enter a category name", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    d.show();
                }
            });
            holder.getColorPicker().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the create flow, this picker starts with the category's stored color
                    // marked and writes no activity fields. The choice goes straight to the
                    // database when OK is pressed.
                    ColorPickerPalette colorPickerPalette = (ColorPickerPalette) LayoutInflater.from(activity).inflate(R.layout.color_picker_palette, null);

                    colorPickerPalette.init(mColors.length, 4, new ColorPickerSwatch.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    colorPickerPalette.drawPalette(mColors, color);
                                }
                            });

                    colorPickerPalette.drawPalette(mColors, category.getCategoryColor());
                    new AlertDialog.Builder(activity)
                            .setTitle("Pick Color")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The selected position indexes both mColors and the light
                                    // colors, so the pair written to the category always comes
                                    // from the same palette slot.
                                    int color = mColors[colorPickerPalette.getSelectedPosition()];
                                    notifyItemChanged(position);
                                    database.updateCategory(
                                            category.getId(),
                                            category.getCategoryName(),
                                            color,
                                            colorProvider.getLightColor(colorPickerPalette.getSelectedPosition()));
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setView(colorPickerPalette)
                            .create()
                            .show();
                }
            });
            // The swatch is redrawn on every bind, so it always shows the category's current
            // stored color.
            holder.getColorPicker().setImageDrawable(
                    new IconicsDrawable(activity)
                            .icon(GoogleMaterial.Icon.gmd_lens)
                            .color(category.getCategoryColor())
                            .sizeDp(20)
            );
            holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            // The dialog text warns that the category's projects are deleted too.
                            // On Delete the category is removed by id and the whole list is
                            // rebound, so every remaining row captures its new position.
                            new AlertDialog.Builder(CategoriesActivity.this)
                                    .setTitle("Delete Category")
                                    .setMessage("Are you sure you want to delete \""+category.getCategoryName()+"\" category? (All associated projects will be deleted)")
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            database.deleteCategory(category.getId());
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                }
            });
        }

        /**
         * Inflates one row without attaching it, because RecyclerView adds the view to its parent
         * itself.
         */
        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.category_holder_layout, parent, false);
            return new CategoryViewHolder(view);
        }

    }
}
