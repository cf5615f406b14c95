// Stand-in for MaterialSpinner (fr.ganfra.materialspinner.MaterialSpinner): a plain spinner, without
// the library's floating label. A hint set from the layout (ms_hint) is the first row, before the
// adapter's items; the listener then hears each item at its place in the adapter, and the hint as -1.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    private String hint;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ms_hint".equals(attrs.getAttributeName(i))) {
                // The raw attribute text is used, so a reference to a string resource is not
                // resolved; the library reads ms_hint through its styleable attributes and gets
                // the resolved string.
                hint = attrs.getAttributeValue(i);
            }
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(hint == null ? adapter : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (hint == null || listener == null) {
            super.setOnItemSelectedListener(listener);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** The hint row, then the items of the wrapped adapter. */
    private class HintAdapter implements SpinnerAdapter {

        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
        }

        private boolean isHintView(View view) {
            return view != null && view.getTag() == hint;
        }

        private View hintView(View convertView, ViewGroup parent, int layout) {
            TextView view = isHintView(convertView) ? (TextView) convertView
                    : (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setTag(hint);
            view.setText(hint);
            view.setTextColor(view.getHintTextColors());
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(convertView, parent, android.R.layout.simple_spinner_item);
            }
            return items.getView(position - 1, isHintView(convertView) ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(convertView, parent, android.R.layout.simple_spinner_dropdown_item);
            }
            return items.getDropDownView(position - 1, isHintView(convertView) ? null : convertView, parent);
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public boolean hasStableIds() {
            return items.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            items.unregisterDataSetObserver(observer);
        }
    }
}
