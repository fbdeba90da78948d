/*
 * Checks the update server's newest version and downloads the apk into the app's files directory
 * when the server offers a higher version code than the installed one. getAppVersion parses the
 * reply, stores the server's code in SPHelper, and either chains into download or ends with an
 * empty path. download updates the host's progress dialog, writes the bytes to update.apk and
 * reports that file's path. Every outcome ends in complete, which reads the listener only when a
 * callback runs, so a listener that is still unset then gets nothing.
 */
package com.minevo.arepay.updatefir;

import android.app.Activity;

import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.SPHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Asks the update server for the newest version, stores its version code, downloads the apk when
 * it is newer than the running app and hands the file's path to the listener ("" when nothing was
 * downloaded).
 */
public class UpdateUtil {
    private static final String URL = "https://api.service.example/Api/Member.ashx?action=GetAppVersion";
    private final BaseActivity host;
    private final Activity activity;
    private DownCompleteListener listener;

    private UpdateUtil(BaseActivity host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    /**
     * Each call builds a new instance, so separate checks share no listener or state.
     */
    public static UpdateUtil getInstance(BaseActivity host, Activity activity) {
        return new UpdateUtil(host, activity);
    }

    public UpdateUtil getAppVersion() {
        HttpUtils.getInstance().executeGet(URL, new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // Any status other than "00", a missing field or a non-numeric versioncode
                    // ends in complete("") below.
                    if ("00".equals(reply.optString("status"))) {
                        JSONObject data = reply.getJSONObject("data");
                        int versionCode = Integer.parseInt(data.getString("versioncode"));
                        // Stored even when not newer, so SPHelper always holds the server's latest
                        // code.
                        SPHelper.setVersionCode(versionCode);
                        // Server 12 against installed 11 downloads; 12 against 12 reports "".
                        if (versionCode > CommonUtil.getVersionCode(activity)) {
                            download(data.getString("downloadurl"));
                            // Returning here stops a second, empty report; download reports on its
                            // own.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                complete("");
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                complete("");
            }
        });
        return this;
    }

    public void setCompleteListener(DownCompleteListener listener) {
        this.listener = listener;
    }

    private void download(String url) {
        host.showDownProgress("正在下载", activity);
        HttpUtils.getInstance().executeGet(url, new HttpUtils.HttpListener() {
            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                // An unknown length (0 or less) leaves the text unchanged and avoids dividing by
                // zero; 512 of 2048 bytes shows 25%.
                if (contentLength > 0) {
                    host.showDownProgress("正在下载 " + bytesRead * 100 / contentLength + "%", activity);
                }
            }

            @Override
            public void onHttpSuccess(byte[] bytes) {
                host.dismissDownProgress();
                // A fixed name, so each download overwrites the previous apk.
                File apk = new File(activity.getFilesDir(), "update.apk");
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    out.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns so the path of a partly written file is not reported.
                    complete("");
                    return;
                }
                complete(apk.getPath());
            }

            @Override
            public void onException(Throwable throwable) {
                host.dismissDownProgress();
                super.onException(throwable);
                complete("");
            }
        });
    }

    private void complete(String path) {
        if (listener != null) {
            listener.downComplete(path);
        }
    }

    public interface DownCompleteListener {
        void downComplete(String filepath);
    }
}
