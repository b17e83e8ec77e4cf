// Stand-in for the android-toggle-switch library, which no registry serves: the holder of the
// toggle listener, under the short names the callers use.
package belka.us.androidtoggleswitch.widgets;

public final class a_2 {

    private a_2() {
    }

    /** Called on a tap or setCheckedTogglePosition with the position and its new state. */
    public interface b {
        void a(int position, boolean isChecked);
    }
}
