package com.sydanor.projectmanager.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.ui.wbs.ProjectFilterItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;

/**
 * Spinner rows of the project filter: the project's name after a dot in its category colour. An
 * item with colour -1 ("All") has no dot.
 */
public class ProjectFilterAdapter extends ArrayAdapter<ProjectFilterItem> {

    public ProjectFilterAdapter(Context context, ArrayList<ProjectFilterItem> items) {
        super(context, R.layout.project_filter_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.project_filter_item, parent, false);
        ProjectFilterItem item = getItem(position);
        ((TextView) view.findViewById(R.id.project_filter_name)).setText(item.getName());
        ImageView colorView = (ImageView) view.findViewById(R.id.project_filter_color);
        if (item.getColor() == -1) {
            colorView.setVisibility(View.GONE);
        } else {
            colorView.setImageDrawable(IconDrawableFactory.createIcon(getContext(), GoogleMaterial.Icon.gmd_lens, item.getColor(), 16));
            colorView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
