// Stand-in for the Testin crash-reporting SDK (not served by any registry): only the calls the app makes, doing nothing.
package cn.testin.analysis.bug;

import android.app.Activity;
import android.view.MotionEvent;

public class BugOutApi {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
