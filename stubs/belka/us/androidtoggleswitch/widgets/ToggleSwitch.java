// Stand-in for ToggleSwitch (belka.us.androidtoggleswitch.widgets.ToggleSwitch): one checked label
// at a time; a click checks it and tells the listener.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    private int checkedTogglePosition = -1;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCheckedTogglePosition() {
        return checkedTogglePosition;
    }

    public void setCheckedTogglePosition(int position, boolean notifyListener) {
        checkedTogglePosition = position;
        showChecked(position);
        if (notifyListener) {
            notifyOnToggleChange(position);
        }
    }

    @Override
    protected void onClickOnToggleSwitch(int position) {
        setCheckedTogglePosition(position, true);
    }

    @Override
    protected boolean isActive(int position) {
        return position == checkedTogglePosition;
    }
}
