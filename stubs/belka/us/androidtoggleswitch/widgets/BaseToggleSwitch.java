// Stand-in for ToggleSwitch (belka.us.androidtoggleswitch.widgets.BaseToggleSwitch): a row of labels
// taken from the layout attributes textToggleLeft and textToggleRight; the checked one is highlighted.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String name : new String[]{"textToggleLeft", "textToggleRight"}) {
            for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    addToggle(attrs.getAttributeValue(i));
                }
            }
        }
    }

    private void addToggle(String label) {
        final TextView toggle = new TextView(getContext());
        toggle.setText(label);
        toggle.setGravity(Gravity.CENTER);
        toggle.setPadding(24, 12, 24, 12);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOnToggleSwitch(indexOfChild(toggle));
            }
        });
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        showChecked(-1);
    }

    protected abstract void onClickOnToggleSwitch(int position);

    protected abstract boolean isActive(int position);

    protected void showChecked(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView toggle = (TextView) getChildAt(i);
            toggle.setBackgroundColor(i == position ? 0xFF0099CC : 0xFFE0E0E0);
            toggle.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }

    protected void notifyOnToggleChange(int position) {
        if (listener != null) {
            listener.onToggleSwitchChangeListener(position, isActive(position));
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
