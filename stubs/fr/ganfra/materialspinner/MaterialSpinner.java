// Stand-in for MaterialSpinner (fr.ganfra.materialspinner.MaterialSpinner): a plain spinner, without
// the library's floating label and hint row.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
