// Stand-in for the CDP data SDK (ID-card OCR, face liveness and face compare; not served by any registry).
// The remote service is not reachable, so answers are made here, on the main thread, in the JSON the app parses:
// {"code":"10000","msg":..,"data":{..}} on success, another code and no data on error.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {
    static final int REQUEST_LIVENESS = 1;
    // The one card the stand-in OCR reads; the compare matches a face only against this name and number.
    private static final String NAME = "张三";
    private static final String IDCARD = "110105194912310011";

    private static final CDPDataApi INSTANCE = new CDPDataApi();

    public static CDPDataApi getInstance() {
        return INSTANCE;
    }

    /** Reads both sides' fields at once: the stand-in cannot tell the front from the back. */
    public void callCardOcrGroupApi(Bitmap bitmap, CallBackListener listener) {
        if (bitmap == null) {
            answer(listener, error("图片为空"));
            return;
        }
        try {
            JSONObject data = new JSONObject()
                    .put("name", NAME)
                    .put("sex", "男")
                    .put("idcard", IDCARD)
                    .put("birthday", "19491231")
                    .put("timelimit", "2010.01.01-2030.01.01");
            answer(listener, ok(data));
        } catch (JSONException e) {
            answer(listener, error(e.getMessage()));
        }
    }

    public void callImageCompareGroupApi(String name, String idcard, Bitmap bitmap, int type, CallBackListener listener) {
        if (bitmap == null) {
            answer(listener, error("图片为空"));
            return;
        }
        try {
            double score = NAME.equals(name) && IDCARD.equals(idcard) ? 0.95 : 0.2;
            answer(listener, ok(new JSONObject().put("score", score)));
        } catch (JSONException e) {
            answer(listener, error(e.getMessage()));
        }
    }

    /** Opens the liveness screen; its result comes back to the activity's onActivityResult. */
    public void startInteractiveActivity(Activity activity, Context context) {
        activity.startActivityForResult(new Intent(context, LivenessActivity.class), REQUEST_LIVENESS);
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", "10000").put("msg", "成功").put("data", data).toString();
    }

    private static String error(String msg) {
        try {
            return new JSONObject().put("code", "10001").put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final CallBackListener listener, final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(json);
            }
        });
    }
}
