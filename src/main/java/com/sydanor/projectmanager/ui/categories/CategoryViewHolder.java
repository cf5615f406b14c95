/*
 * Holds one category row's views. It looks up the name text, the color swatch and the delete icon
 * once by id when the row is created, so bindCategoryHolder can reach them on every bind without
 * new lookups.
 */
package com.sydanor.projectmanager.ui.categories;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.projectmanager.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private TextView categoryText;

    private ImageView colorPicker;

    private ImageView deleteButton;


    /**
     * Each id must exist in the row layout; otherwise findViewById gives null and the matching
     * getter returns null.
     */
    public CategoryViewHolder(View itemView){
        super(itemView);

        this.categoryText = (TextView) itemView.findViewById(R.id.textview_category);
        this.colorPicker = (ImageView) itemView.findViewById(R.id.color_picker_category);
        this.deleteButton = (ImageView) itemView.findViewById(R.id.delete_category_button);
    }

    public TextView getCategoryText(){
        return this.categoryText;
    }

    public ImageView getColorPicker(){
        return this.colorPicker;
    }

    public ImageView getDeleteButton(){
        return this.deleteButton;
    }
}
