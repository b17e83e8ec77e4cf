// Stand-in for the wallpaper picker library, which no registry serves: its EXIF reader, handing
// the work on to android.media.ExifInterface. Only the orientation tag (j) is known.
package com.lb.wallpaper_picker_library;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class i {

    /** The EXIF orientation tag, 0x0112. */
    public static final int j = 0x0112;

    private ExifInterface exif;

    public i() {
    }

    public void a(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    public void a(InputStream in) throws IOException {
        exif = new ExifInterface(in);
    }

    /** The value of the tag, or null when nothing was read or the tag is missing or unknown. */
    public Integer c(int tag) {
        if (exif == null || tag != j) return null;
        int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return value < 0 ? null : value;
    }

    /** EXIF orientation to clockwise degrees: 1 → 0, 3 → 180, 6 → 90, 8 → 270, others 0. */
    public static int b(short orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
