// Stand-in for the wallpaper picker library, which no registry serves: its EXIF reader, handing
// the work on to android.media.ExifInterface. Only the orientation tag is known.
package com.lb.wallpaper_picker_library;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

    /** The EXIF orientation tag, 0x0112. */
    public static final int TAG_ORIENTATION = 0x0112;

    private android.media.ExifInterface exif;

    public ExifInterface() {
    }

    public void readExif(String path) throws IOException {
        exif = new android.media.ExifInterface(path);
    }

    public void readExif(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    /** The value of the tag, or null when nothing was read or the tag is missing or unknown. */
    public Integer getTagIntValue(int tag) {
        if (exif == null || tag != TAG_ORIENTATION) return null;
        int value = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, -1);
        return value < 0 ? null : value;
    }

    /** EXIF orientation to clockwise degrees: 1 → 0, 3 → 180, 6 → 90, 8 → 270, others 0. */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
