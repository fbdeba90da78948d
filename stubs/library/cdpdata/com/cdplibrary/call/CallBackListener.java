// Stand-in for the CDP data SDK (ID-card OCR, face liveness and face compare; not served by any registry):
// the answer callback of its remote calls.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String json);

    void onFailure(String msg);
}
