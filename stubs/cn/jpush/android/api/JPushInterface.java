// Stand-in for the JPush push-service SDK (not served by any registry): only the call the app makes, doing nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void stopPush(Context context) {
    }
}
