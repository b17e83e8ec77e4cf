// Stand-in for the wallpaper picker library, which no registry serves: its stream helper.
package com.lb.wallpaper_picker_library;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    /** Closes c, ignoring null and any IOException. */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // Nothing to do: the stream is finished with either way.
        }
    }
}
