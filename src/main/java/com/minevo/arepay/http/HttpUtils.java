/*
 * Sends form-encoded and multipart POST requests and GET requests to a payment API through OkHttp,
 * and hands each result to an HttpListener on the Android main thread. Callers chain calls on one
 * shared instance: getInstance, then optionally setActivity and method, then params, then an
 * execute call. Method, parameters and activity are held in shared fields until a request is
 * built. Building a request clears the parameters, but the method and activity stay. After a POST,
 * the JSON reply is checked for a changed device id and for status "01", which leads to a dialog
 * or a toast through the current BaseActivity.
 */
package com.minevo.arepay.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.identify.merchant.UploadMerImageActivity;
import com.minevo.arepay.ui.intellectpay.AddTaskActivity;
import com.minevo.arepay.ui.quickpay.QuickPayActivity;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.LogDebug;
import com.minevo.arepay.utils.ParamsSignUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.minevo.arepay.base.BaseActivity.mThis;

/**
 * <p>网络请求类</p>
 *
 * 1. 初始化一个HttpUtils
 *    HttpUtils  httpUtils = HttpUtils.getInstance();
 *
 * 2. 封装参数
 *    HttpUtils.RequestParam params = new HttpUtils.RequestParam();<br>
 *    params.add("key", "value");<br>
 *    ...
 *
 * 3. 执行post请求
 *    httpUtils.method("method").params(params).executePost(new HttpUtils.HttpListener() {//method是方法名参数<BR>
 *    public void onHttpSuccess(String str) {//默认处理服务器返回的 string，需要处理其他类型，重写相关onHttpSuccess方法<BR>
 *    ... ...<BR>
 *    }<BR>

 * 4. 执行get请求
 *    httpUtils.method("method").params(params).executeGet(new HttpUtils.HttpListener() {//method是方法名参数<BR>
 *    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {//非必须重写<BR>
 *    ... ...<BR>
 *    public void onHttpSuccess(String str) {//默认处理服务器返回的 string，需要处理其他类型，重写相关onHttpSuccess方法<BR>
 *    ... ...<BR>
 *    }<BR>
 * 5.发送文件
 *     params.add("name", file);
 *     httpUtils.method("method").params(params).executePost(listener);
 */
public class HttpUtils {
    /**
     * Log tag used for every request URL, response body and progress line written by this class.
     */
    private static final String HTTP = "tag_http";
    /**
     * Built once by the constructor and shared by all POSTs; executeGet derives a per-call client
     * from it.
     */
    private static OkHttpClient mClient;
    /**
     * The singleton that each chaining method returns in place of this.
     */
    public static HttpUtils mUtils;
    /**
     * Parameters waiting for the next build; each params-based build resets this to null, so
     * params must be called again before every request.
     */
    private RequestParam params;
    /**
     * Not reset after a request, so a later request that skips method() reuses the last name.
     */
    private String method;
    private Activity activity;
    /**
     * Message for the Throwable passed to onException when isJson rejects a body; the default
     * onException finds none of its checked phrases and no "stream" in it, so it shows "请求失败".
     */
    private String error = "JSON格式错误";

    /**
     * Returns the singleton rather than this, so chained calls keep working on the shared
     * instance. Each execute call keeps the activity for deciding between a dialog and a toast
     * for status "01".
     */
    public HttpUtils setActivity(Activity activity){
        this.activity = activity;
        return mUtils;
    }
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, not on the OkHttp dispatcher thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by each executePost; executeGet leaves it unchanged.
     */
    public static HttpListener commonlistener;

    /**
     * Connect times out after 30 s, read and write after 60 s, and OkHttp may retry a failed
     * connection once more on its own.
     */
    private HttpUtils() {
        OkHttpClient.Builder builder = getOkHttpClientBuilder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        mClient = builder.build();
    }


    /**
     * 使用系统默认的证书校验
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        // -Darepay.server=http://host:port sends every request there, path and query unchanged.
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            // If the property does not parse as an http or https URL, HttpUrl.parse returns null
            // and the request goes out unchanged.
            HttpUrl server = HttpUrl.parse(System.getProperty("arepay.server", ""));
            if (server == null) return chain.proceed(chain.request());
            // Only scheme, host and port are swapped; if the property names no port, HttpUrl
            // supplies the scheme's default (80 for http).
            return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
        });
    }

    /**
     * Synchronized so two threads cannot both see null and build two clients; it rebuilds when
     * either static field is null.
     */
    public static synchronized HttpUtils getInstance() {
        if (mUtils == null || mClient == null) {
            mUtils = new HttpUtils();
        }
        return mUtils;
    }

    /**
     * 设置请求方法
     */
    public synchronized HttpUtils method(String method) {
        // Stored for the next build and captured by executePost for the status "01" check.
        this.method = method;
        return mUtils;
    }

    /*
     *设置请求参数
     */
    public synchronized HttpUtils params(RequestParam params) {
        // The sign is computed after usercode and timeSpan are added, so it covers them and every
        // add(String,String) pair, but not itself, file parts or addNotSignString values. Passing
        // null, as the build methods do, skips this block and only clears the field.
        if(params != null) {
            params.add("usercode","100001");
            params.add("timeSpan", TimeUtil.getCurrentTime());
            params.add("sign", params.getSignString());
        }
        this.params = params;
        return mUtils;
    }
    /**
     * Stores the parameters as they are, with no usercode, timeSpan or sign added.
     */
    public synchronized HttpUtils paramsDefault(RequestParam params) {
        this.params = params;
        return mUtils;
    }

    /*
     *构建Post请求
     */
    private synchronized Request buildPostRequest(HttpListener listener) {
        // With parameters present, every part goes into a multipart form body; with no parameters
        // or an empty list, an empty form-encoded body is posted instead.
        try {
            Request.Builder builder = new Request.Builder();
            // The method is concatenated into the query without encoding, so a method name must
            // already be URL-safe.
            String url="https://api.pay.example/Api/Member.ashx?action=" + method;
            StringBuilder log = new StringBuilder(url + "&");

                if (this.params != null) {
                    ArrayList<ParamKV> paramKVs = this.params.getParams();
                    if(paramKVs.size()>0){
                        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                        multipartBodyBuilder.setType(MultipartBody.FORM);

                        for (ParamKV paramKV : paramKVs) {
                            if(paramKV.getTag() == ParamKV.STRING){
                                multipartBodyBuilder.addFormDataPart(paramKV.getKey(), paramKV.getValue());
                                log.append(paramKV.getKey());
                                log.append("=");
                                log.append(paramKV.getValue());
                                log.append("&");
                            }else if(paramKV.getTag() == ParamKV.FILE){
                                String name = paramKV.getFile().getName();
                                // Each file part is labelled image/jpeg whatever its content and
                                // keeps the file's own name as the part's filename.
                                multipartBodyBuilder.addFormDataPart(paramKV.getKey(),name,RequestBody.create(MediaType.parse("image/jpeg"), paramKV.getFile()));
                                log.append(paramKV.getKey());
                                log.append("=");
                                log.append(paramKV.getFile().getName());
                                log.append("&");
                            }
                        }
                        builder.post(multipartBodyBuilder.build()).url(url);
                    }else{
                        FormBody.Builder b = new FormBody.Builder();
                        builder.post(b.build()).url(url);
                    }
                } else {
                    FormBody.Builder b = new FormBody.Builder();
                    builder.post(b.build()).url(url);
                }
                // Clears the consumed parameters through params(null), which skips signing when
                // given null.
                params(null);
            LogDebug.d(HTTP, log.toString());
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building threw; executePost then sends nothing and the listener gets
        // no callback.
        return null;
    }

    /**
     * Same body rules as the other POST builder, but the caller supplies the base URL: with url
     * "base/" and method "Login" the request goes to "base/Login"; a null or empty method leaves
     * the URL unchanged.
     */
    private synchronized Request buildPostRequest(String url,HttpListener listener) {
        try {
            Request.Builder builder = new Request.Builder();
            if(!TextUtils.isEmpty(method)){
                url=url + method;
            }
            // Only the log line starts with the URL plus "&"; the request itself uses url alone.
            StringBuilder log = new StringBuilder(url + "&");

            if (this.params != null) {
                ArrayList<ParamKV> paramKVs = this.params.getParams();
                if(paramKVs.size()>0){
                    MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                    multipartBodyBuilder.setType(MultipartBody.FORM);

                    for (ParamKV paramKV : paramKVs) {
                        if(paramKV.getTag() == ParamKV.STRING){
                            multipartBodyBuilder.addFormDataPart(paramKV.getKey(), paramKV.getValue());
                            log.append(paramKV.getKey());
                            log.append("=");
                            log.append(paramKV.getValue());
                            log.append("&");
                        }else if(paramKV.getTag() == ParamKV.FILE){
                            String name = paramKV.getFile().getName();
                            multipartBodyBuilder.addFormDataPart(paramKV.getKey(),name,RequestBody.create(MediaType.parse("image/jpeg"), paramKV.getFile()));
                            log.append(paramKV.getKey());
                            log.append("=");
                            log.append(paramKV.getFile().getName());
                            log.append("&");
                        }
                    }
                    builder.post(multipartBodyBuilder.build()).url(url);
                }else{
                    FormBody.Builder b = new FormBody.Builder();
                    builder.post(b.build()).url(url);
                }
            } else {
                FormBody.Builder b = new FormBody.Builder();
                builder.post(b.build()).url(url);
            }
            // Clears the parameters here too, so they are used by one request only.
            params(null);
            LogDebug.d(HTTP, log.toString());

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>构建Get请求</p>
     */
    private synchronized Request buildGetRequest() {

        try {
            Request.Builder builder = new Request.Builder();
            // The base URL ends with "action=" plus method; with parameters an "&" follows it and
            // each parameter is appended after that. With method "Login" and one parameter a=1 the
            // log reads "...action=Login&a=1&", and the trailing "&" is cut off when building the
            // URL.
            StringBuilder log = new StringBuilder("https://api.pay.example/Api/Member.ashx?action=" + method );
            if(params!=null){
                log.append("&");
                // Only each pair's value string is put into the query; a file pair contributes
                // only its key and a null value.
                ArrayList<ParamKV> paramKVs = this.params.getParams();
                for (ParamKV paramKV : paramKVs) {
                    log.append(paramKV.getKey());
                    log.append("=");
                    log.append(paramKV.getValue());
                    log.append("&");
                }
                // substring drops only the last character, an "&" (with an empty RequestParam, the
                // one after method).
                builder.get().url(log.substring(0, log.length() - 1));
            }else {
                builder.get().url(log.toString());
            }
            // Runs after the URL is fixed, so clearing the parameters does not change this
            // request.
            params(null);
            LogDebug.d(HTTP, log.toString());
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the URL exactly as given; the stored method and parameters are neither read nor
     * cleared.
     */
    private synchronized Request buildGetRequest(String url) {
        try {
            Request.Builder builder = new Request.Builder().get().url(url);
            LogDebug.d(HTTP, url);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步Post
     */
    public synchronized void executePost(String url,final HttpListener listener) {
        // commonlistener keeps only the most recent listener, so with overlapping requests it
        // refers to whichever executePost ran last. The method and activity are kept per request
        // for the status "01" handling below.
        commonlistener = listener;
        // Copied into finals before the call is queued, because later calls on the singleton can
        // change the shared fields before the reply arrives.
        final String method = this.method;
        final Activity activity = this.activity;

        Request request = buildPostRequest(url,new HttpListener() {
            @Override
            public void onRequestProgress(long bytesWritted, long contentLength, boolean done) {
                super.onRequestProgress(bytesWritted, contentLength, done);
                LogDebug.d(HTTP, "requestprogress--" + bytesWritted + "/" + contentLength + "|isdone=" + done);
                listener.onRequestProgress(bytesWritted, contentLength, done);
            }
        });
        if (request != null) {
            // enqueue runs the call on OkHttp's dispatcher thread; the callbacks below also start
            // there and hop to the main thread through mMainHandler.
            Call call = mClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Logged on the dispatcher thread; the listener then receives the IOException
                    // on the main thread.
                    LogDebug.e(e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read into memory on the background thread; new String uses
                    // the platform default charset.
                    final byte[] bytes = response.body().bytes();
                    final String str = new String(bytes);
                    LogDebug.d(HTTP, str);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The overloads always run in this order: Response, bytes, then the
                            // String only when isJson accepts it. The body has already been read,
                            // so an onHttpSuccess(Response) override should use status and
                            // headers, not the body.
                            listener.onHttpSuccess(response);
                            listener.onHttpSuccess(bytes);
                            if(isJson(str)){
                                listener.onHttpSuccess(str);
                                ResponseResult mResponseResult = GsonUtil.GsonToBean(str,ResponseResult.class);

                                try {
                                    // A quit dialog appears when the reply carries a non-empty
                                    // device id that differs from the stored login device id,
                                    // unless the saved quit-confirm flag is "1".
                                    if(mResponseResult.getDeviceid()!=null&&!TextUtils.isEmpty(mResponseResult.getDeviceid())&&!mResponseResult.getDeviceid().equals(SPHelper.getLoginData().getDeviceid())&&!"1".equals(SPHelper.getQuitConfirm())){
                                        mThis.showQuitDialog();
                                    }
                                    // Status "01" first closes all open dialogs, then shows the
                                    // message as a dialog tied to the activity for the listed
                                    // activity and method pairs, and as a toast otherwise.
                                    if("01".equals(mResponseResult.getStatus())){
                                        if(activity instanceof QuickPayActivity&& method.equals("QuickPay")||(activity instanceof AddTaskActivity&&method.equals("PreviewPlan"))||(activity instanceof CardListActivity&&method.equals("DeleteCardInfo"))) {
                                            mThis.canclAllDialog();
                                            mThis.showCommonDialog(mResponseResult.getMsg(),activity);
                                        }else{
                                            mThis.canclAllDialog();
                                            mThis.showToast(mResponseResult.getMsg());
                                        }
                                    }
                                }catch (Exception e){

                                }
                            }else {
                                // A body that Gson cannot map to ResponseResult reaches the
                                // listener as a failure, and the String overload is not called.
                                listener.onException(new Throwable(error));
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * 异步Post
     */
    public synchronized void executePost(final HttpListener listener) {
        // Same flow as the URL overload above; the URL comes from buildPostRequest's fixed base
        // plus method.
        commonlistener = listener;
        final String method = this.method;
        final Activity activity = this.activity;

        Request request = buildPostRequest(new HttpListener() {
            @Override
            public void onRequestProgress(long bytesWritted, long contentLength, boolean done) {
                super.onRequestProgress(bytesWritted, contentLength, done);
                LogDebug.d(HTTP, "requestprogress--" + bytesWritted + "/" + contentLength + "|isdone=" + done);
                listener.onRequestProgress(bytesWritted, contentLength, done);
            }
        });
        if (request != null) {
            Call call = mClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    LogDebug.e(e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] bytes = response.body().bytes();
                    final String str = new String(bytes);
                    LogDebug.d(HTTP, str);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(response);
                            listener.onHttpSuccess(bytes);
                            if(isJson(str)){
                                listener.onHttpSuccess(str);
                                ResponseResult mResponseResult = GsonUtil.GsonToBean(str,ResponseResult.class);

                                try {
                                    if(mResponseResult.getDeviceid()!=null&&!TextUtils.isEmpty(mResponseResult.getDeviceid())&&!mResponseResult.getDeviceid().equals(SPHelper.getLoginData().getDeviceid())&&!"1".equals(SPHelper.getQuitConfirm())){
                                        mThis.showQuitDialog();
                                    }
                                    if("01".equals(mResponseResult.getStatus())){
                                        // This overload also shows a dialog for
                                        // MerchantCertification from UploadMerImageActivity.
                                        if((activity instanceof QuickPayActivity&& method.equals("QuickPay"))||(activity instanceof AddTaskActivity&&method.equals("PreviewPlan"))||(activity instanceof CardListActivity&&method.equals("DeleteCardInfo"))||(activity instanceof UploadMerImageActivity &&method.equals("MerchantCertification"))) {
                                            mThis.canclAllDialog();
                                            mThis.showCommonDialog(mResponseResult.getMsg(),activity);
                                        }else{
                                            mThis.canclAllDialog();
                                            mThis.showToast(mResponseResult.getMsg());
                                        }
                                    }
                                }catch (Exception e){

                                }
                            }else {
                                listener.onException(new Throwable(error));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 异步Get
     */
    public synchronized void executeGet(final HttpListener listener) {

        // Replaces the response body with a ProgressResponseBody whose progress callbacks are
        // logged and then posted to the caller's listener on the main thread.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), new HttpListener() {
                            @Override
                            public void onResponseProgress(final long bytesRead, final long contentLength, final boolean done) {
                                super.onResponseProgress(bytesRead, contentLength, done);
                                LogDebug.d(HTTP, "responseprogress--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResponseProgress(bytesRead, contentLength, done);
                                    }
                                });
                            }
                        }))
                        .build();
            }
        };
        // newBuilder keeps the shared client's connection pool and dispatcher and adds the
        // progress interceptor only for this call; as a network interceptor it runs after the
        // server-override interceptor.
        OkHttpClient client = mClient.newBuilder().addNetworkInterceptor(interceptor).build();
        Request request = buildGetRequest();
        if (request != null) {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    LogDebug.e(e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }

                    });
                    // Cancels the call after its failure has already been reported.
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] bytes = response.body().bytes();
                    final String str = new String(bytes);
                    LogDebug.d(HTTP, str);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(response);
                            listener.onHttpSuccess(bytes);
                            // The String is delivered only for a body isJson accepts; unlike
                            // executePost, no device id or status check follows.
                            if(isJson(str)){
                                listener.onHttpSuccess(str);

                            }else {
                                listener.onException(new Throwable(error));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 异步Get
     */
    public synchronized void executeGet(String url,final HttpListener listener) {

        // Same progress wiring as the other executeGet, for a caller-supplied URL.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), new HttpListener() {
                            @Override
                            public void onResponseProgress(final long bytesRead, final long contentLength, final boolean done) {
                                super.onResponseProgress(bytesRead, contentLength, done);
                                LogDebug.d(HTTP, "responseprogress--" + bytesRead + "/" + contentLength + "|isdone=" + done);
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResponseProgress(bytesRead, contentLength, done);
                                    }
                                });
                            }
                        }))
                        .build();
            }
        };
        OkHttpClient client = mClient.newBuilder().addNetworkInterceptor(interceptor).build();
        // Builds from url alone, so stored parameters stay pending for the next request.
        Request request = buildGetRequest(url);
        if (request != null) {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    LogDebug.e(e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }

                    });
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] bytes = response.body().bytes();
                    final String str = new String(bytes);
                    LogDebug.d(HTTP, str);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpSuccess(response);
                            listener.onHttpSuccess(bytes);
                            // This overload passes the String on without the isJson check, so
                            // non-JSON bodies reach onHttpSuccess(String) and onException is never
                            // called for them.
                            listener.onHttpSuccess(str);
                        }
                    });
                }
            });
        }
    }

    /**
     * 判断字符串是否能转换成json
     */
    private static synchronized boolean isJson(String gsonString) {

        // Returns false only when Gson throws while mapping the text to ResponseResult; the
        // failure is logged.
        try {
            Gson gson = new Gson();
            gson.fromJson(gsonString, new TypeToken<ResponseResult>(){}.getType());
            return true;

        }catch (Exception e){

            LogDebug.e(e);

            return false;
        }
    }

    /**
     * 封装RequestParams中的单个参数
     */
    private static class ParamKV implements Serializable {
        /**
         * The build methods branch on these tags: STRING pairs become text fields, FILE pairs
         * become file parts.
         */
        static final int STRING = 1;
        static final int FILE = 0;
        private File file;
        /**
         * Both constructors overwrite this default, so the tag always matches the constructor
         * used.
         */
        private int tag = 1;
        private String key;
        private String value;
        ParamKV(String key,File file){
            super();
            tag = FILE;
            setKey(key);
            setFile(file);
        }
        ParamKV(String key, String value) {
            super();
            tag = STRING;
            setKey(key);
            setValue(value);
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


    }

    /**
     * 封装请求参数
     */
    public static class RequestParam implements Serializable {
        /**
         * mParams keeps every pair in insertion order for sending; map holds only signed pairs and
         * feeds getSignString.
         */
        private ArrayList<ParamKV> mParams = new ArrayList<>();
        private Map<String, String> map = new HashMap<>();

        /**
         * A null value is dropped entirely, neither sent nor signed. A repeated key is sent once
         * per add, but map keeps only the last value for the sign.
         */
        public void add(String key, String value) {
            if(value != null) {
                mParams.add(new ParamKV(key, value));
                map.put(key,value);
            }
        }

        /**
         * Sent like any other text pair but left out of map, so it does not affect the sign.
         */
        public void addNotSignString(String key, String value) {
            if(value != null)
            mParams.add(new ParamKV(key, value));
        }
        /**
         * The file is stored without a null check; a null file makes the POST builders throw, so
         * they return null and nothing is sent.
         */
        public void add(String key, File file) {
            mParams.add(new ParamKV(key, file));
        }

        /**
         * Built by ParamsSignUtil from map alone, so it reflects only pairs added through
         * add(String,String) up to this call.
         */
        public String getSignString(){
            return ParamsSignUtil.toAscIIMd5String(map, true);
        }

        /**
         * Returns the live list, not a copy.
         */
        public ArrayList<ParamKV> getParams() {
            return mParams;
        }
    }

    /**
     * All callbacks default to doing nothing except onException; callers subclass it and override
     * only what they need. The execute methods call every callback on the main thread.
     */
    public static class HttpListener {

        /**
         * 将okhttp回来的Response,交给自定义的CallBAck去处理
         */
        public void onHttpSuccess(Response response) {

        }

        public void onHttpSuccess(byte[] bytes) {

        }

        public void onHttpSuccess(String json) {

        }

        /**
         * 服务器返回的数据进度
         */
        public void onResponseProgress(long bytesRead, long contentLength,
                                          boolean done) {

        }

        /**
         * 上传数据进度
         */
        public void onRequestProgress(long bytesWritted, long contentLength,
                                         boolean done) {

        }
        public void onClickCommonDialog() {

        }


        /**
         * 网络请求失败
         */
        public void onException(Throwable throwable) {
            // Closes all dialogs on the current activity, then shows at most one toast chosen by
            // the message. A null or empty message, or one containing "stream", shows no toast;
            // any exception here is only printed.
            try {
            mThis.canclAllDialog();
            String error = throwable.getMessage();
            if (!TextUtils.isEmpty(error)) {
                // A host lookup failure shows a check-network hint, a message containing
                // "SocketTimeoutException" shows a timeout toast, and other messages show the
                // generic failure toast.
                if (error.contains("No address associated with hostname")) {
                        mThis.showToast("请检查网络设置");
                } else if(error.contains("SocketTimeoutException")){
                        mThis.showToast("请求超时");
                }else if(!error.contains("stream")){
                        mThis.showToast("请求失败");
                }
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
