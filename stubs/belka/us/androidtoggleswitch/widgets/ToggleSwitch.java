// Stand-in for the android-toggle-switch library, which no registry serves: a row of buttons of
// which exactly one is checked; a tap or setCheckedTogglePosition checks that one and reports it
// to the listener as checked.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLabels(ArrayList<String> labels) {
        super.setLabels(labels);
        if (checked.isEmpty() && !labels.isEmpty()) {
            checked.add(0);
            refresh();
        }
    }

    public void setCheckedTogglePosition(int position) {
        checked.clear();
        checked.add(position);
        refresh();
        notifyListener(position, true);
    }

    @Override
    void onTap(int position) {
        setCheckedTogglePosition(position);
    }
}
