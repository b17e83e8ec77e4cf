// Stand-in for the android-toggle-switch library, which no registry serves: a row of buttons
// each checked on its own; a tap toggles one and reports its new state, setCheckedTogglePosition
// checks one and reports it as checked.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;
import java.util.TreeSet;

public class MultipleToggleSwitch extends BaseToggleSwitch {

    public MultipleToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedTogglePosition(int position) {
        checked.add(position);
        refresh();
        notifyListener(position, true);
    }

    /** The checked positions in ascending order (a copy). */
    public Set<Integer> getCheckedTogglePositions() {
        return new TreeSet<>(checked);
    }

    @Override
    void onTap(int position) {
        boolean nowChecked = !checked.remove(position);
        if (nowChecked) checked.add(position);
        refresh();
        notifyListener(position, nowChecked);
    }
}
