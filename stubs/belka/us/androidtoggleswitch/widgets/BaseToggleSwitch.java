// Stand-in for the android-toggle-switch library, which no registry serves: the row of buttons
// shared by ToggleSwitch and MultipleToggleSwitch, one Button per label, checked ones in the
// active colour and white text, the others light grey with dark text, and their listener.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class BaseToggleSwitch extends LinearLayout {

    /** Called on a tap or setCheckedTogglePosition with the position and its new state. */
    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int INACTIVE_BG = Color.parseColor("#E0E0E0");
    private static final int INACTIVE_TEXT = Color.parseColor("#424242");

    final TreeSet<Integer> checked = new TreeSet<>();
    final ArrayList<Button> buttons = new ArrayList<>();
    private int activeBgColor = Color.parseColor("#3F51B5");
    OnToggleSwitchChangeListener listener;

    BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Rebuilds the buttons; checked positions still within the labels stay checked. */
    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        buttons.clear();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            Button button = new Button(getContext());
            button.setText(labels.get(i));
            button.setAllCaps(false);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap(position);
                }
            });
            // Each button as wide as its label and a little apart, so labels do not wrap and
            // neighbouring checked buttons stay told apart.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd((int) (2 * getResources().getDisplayMetrics().density));
            addView(button, lp);
            buttons.add(button);
        }
        checked.tailSet(labels.size()).clear();
        refresh();
    }

    public void setActiveBgColor(int color) {
        activeBgColor = color;
        refresh();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    abstract void onTap(int position);

    void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            boolean on = checked.contains(i);
            buttons.get(i).setBackgroundColor(on ? activeBgColor : INACTIVE_BG);
            buttons.get(i).setTextColor(on ? Color.WHITE : INACTIVE_TEXT);
        }
    }

    void notifyListener(int position, boolean isChecked) {
        if (listener != null) listener.onToggleSwitchChangeListener(position, isChecked);
    }
}
