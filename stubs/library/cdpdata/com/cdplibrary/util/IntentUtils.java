// Stand-in for the CDP data SDK (ID-card OCR, face liveness and face compare; not served by any registry):
// keeps the photo the liveness screen took and hands it back.
package library.cdpdata.com.cdplibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IntentUtils {
    private static String path;

    /** Called by the liveness screen: writes the photo to a file that getBimmapFromPath() reads. */
    public static void saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "liveness.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        path = file.getPath();
    }

    /** The last liveness photo, or null when none was taken. */
    public static Bitmap getBimmapFromPath() {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
