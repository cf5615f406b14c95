// Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar, not served here): a seek
// bar of whole values 0-100, built on the platform SeekBar.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Extends the platform SeekBar, unlike the library's View-based widget.
 */
public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }
}
