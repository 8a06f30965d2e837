/*
 * Central singleton for the app's network work: Glide image loads into ImageViews, xUtils file
 * downloads, and GET or JSON POST calls whose replies are parsed and routed to a JsonCallback.
 * Every request failure, and each unparsable reply that reaches a callback, first goes through
 * showNetworkError, which picks its toast from the current connectivity, and only then is the
 * caller told. The three JSON methods share one reply contract on an integer success field: 1
 * hands the payload to onSuccess, and any other value hands the code and errors text to onFailure.
 * Callbacks may be null, in which case results are dropped and replies are never parsed.
 */
package app.http;

import app.util.ToastUtil;

import android.widget.ImageView;

import cn.pelvibex.ximo.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import config.AppConfig;

/**
 * 网络请求工具类
 */
public class HttpClient {
    /**
     * 定义一个volatile变量，接受初始化的静态变量
     */
    private static volatile HttpClient instance = null;

    /***
     * 私有化构造方法，让外部无法用new来创建实例
     */
    private HttpClient(){
    }

    /***
     * 返回操作类实例对象的方法
     * @return 类实例对象
     */
    public static HttpClient getInstance() {
        // 第一重判断
        if (instance == null) {
            // 锁定代码块
            synchronized (HttpClient.class) {
                // 第二重判断
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from each creating an instance, and volatile makes the fully
                    // built object visible to threads that skip the lock.
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 提示网络错误
     */
    private void showNetworkError() {
        // getNetworkType yields -1 when no Wi-Fi or mobile network is connected, and a connected
        // network of any other type also gives -1; only then does the toast ask the user to check
        // the connection, otherwise the remote interface is blamed.
        int nType = NetworkUtils.getNetworkType(x.app());
        if (nType == -1) {
            ToastUtil.showToast("网络异常，请检查是否联接网络！");
        }else{
            ToastUtil.showToast("远程接口异常！");
        }
    }

    /**
     * 加载net图片
     * @param url
     * @param defres
     * @param imageView
     */
    public void loadImage(String url, int defres, ImageView imageView){
        // The circle-crop option is what sets this apart from loadImageSimple, which runs the same
        // chain without it. defres is shown while loading and again if the load fails, so a failed
        // load still leaves the default image in place.
        RequestOptions requestOptions = RequestOptions.circleCropTransform();
        // Binding to the application instance rather than an Activity means the request is not
        // tied to a screen's lifecycle.
        Glide.with(MyApplication.getInstance())
                .load(url)
                .placeholder(defres)
                .error(defres)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * 加载net图片
     * @param url
     * @param defres
     * @param imageView
     */
    public void loadImageSimple(String url, int defres, ImageView imageView){
        Glide.with(MyApplication.getInstance())
                .load(url)
                .placeholder(defres)
                .error(defres)
                .into(imageView);
    }

    /**
     * download
     * @param url
     * @param path
     * @param callback
     */
    public void download(String url, String path, final DownloadCallback callback){
        RequestParams params = new RequestParams(url);
        //自动为文件命名
        params.setAutoRename(true);
        // With auto-rename the saved file name may differ from path. The File passed to callback.onSuccess
        // is the one actually written.
        params.setSaveFilePath(path);
        // Only onLoading, onSuccess, onError and onFinished reach the caller; started, waiting and
        // cancelled events stop here.
        org.xutils.x.http().get(params, new Callback.ProgressCallback<File>(){

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast appears before the caller hears of the error, and it appears even when
                // callback is null.
                showNetworkError();
                if(callback!=null){
                    callback.onError(ex, isOnCallback);
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancellation, so it is the caller's
                // one place for cleanup and its only signal that a cancelled download ended.
                if(callback!=null){
                    callback.onFinished();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total and current are passed through unchanged, so the caller works out any
                // percentage itself, e.g. 512 of 2048 is 25%.
                if(callback!=null){
                    callback.onLoading(total, current, isDownloading);
                }
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onSuccess(File result) {
                if(callback!=null){
                    callback.onSuccess(result);
                }
            }
        });
    }

    /***
     * 发送异步GET请求
     * @param url
     * @param arg
     */
    public Callback.Cancelable getWithParams(String url, Map<String, String> arg, final JsonCallback callback){
        RequestParams params = new RequestParams(url);
        // A null or empty map adds no parameters; each entry becomes one query pair, e.g. {page=2}
        // sends the request to url?page=2.
        if(arg!=null&&!arg.isEmpty()){
            for (Map.Entry<String, String> entry : arg.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        // The returned Cancelable lets the caller abort. A cancelled request reaches neither
        // callback.onSuccess nor callback.onError.
        return org.xutils.x.http().get(params, new Callback.CommonCallback<String> (){
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                showNetworkError();
                if(callback!=null){
                    callback.onError(arg0, arg1);
                }
            }

            @Override
            public void onFinished() {

            }

            // Expects JSON with an integer "success". A value of 1 delivers "data", falling back
            // to "rows". Any other value delivers "errors" to onFailure. Non-JSON bodies and
            // missing keys throw and end in callback.onError.
            @Override
            public void onSuccess(String str) {
                // With no callback the body is never parsed, so even a failure reply shows no
                // toast.
                if(callback!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int success = jsonObject.getInt("success");
                        if(success==1){
                            String data;
                            if(jsonObject.has("data")) {
                                data = jsonObject.getString("data");
                            }else {
                                data = jsonObject.getString("rows");
                            }
                            callback.onSuccess(data);
                        }else{
                            String errors = jsonObject.getString("errors");
                            // Only code 0 also toasts the errors text. Other non-1 codes reach
                            // onFailure silently so the caller can react, e.g. success 2 gives
                            // onFailure(2, errors) with no toast.
                            if(success == 0) {
                                ToastUtil.showToast(errors);
                            }
                            callback.onFailure(success, errors);
                        }
                    }catch (Exception e) {
                        // callback.onSuccess and onFailure run inside this try, so an exception
                        // thrown by the caller's own handler also lands here and is reported as a
                        // network error through onError(e, false).
                        showNetworkError();
                        callback.onError(e, false);
                    }
                }
            }
        });
    }

    /***
     * 发送异步GET请求
     * @param url
     * @param arg
     */
    public void getWithSession(String url, Map<String, String> arg, final JsonCallback callback){
        // Unlike getWithParams this returns nothing, so the caller has no handle to cancel the
        // request.
        RequestParams params = new RequestParams(url);
        //超时30秒
        params.setConnectTimeout(30000);
        // The session travels as a raw Cookie header copied from AppConfig.cookie at call time.
        // With the library's cookie handling switched off, that field is the only session state
        // sent.
        params.addHeader("Cookie", AppConfig.cookie);
        params.setUseCookie(false);
        if(arg!=null&&!arg.isEmpty()){
            for (Map.Entry<String, String> entry : arg.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        org.xutils.x.http().get(params, new Callback.CommonCallback<String> (){
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                showNetworkError();
                if(callback!=null){
                    callback.onError(arg0, arg1);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String str) {
                if(callback!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int success = jsonObject.getInt("success");
                        if(success == 1){
                            // There is no "rows" fallback here. A response without "data" ends in
                            // callback.onError.
                            String data = jsonObject.getString("data");
                            callback.onSuccess(data);
                        }else{
                            String errors = jsonObject.getString("errors");
                            if(success == 0) {
                                ToastUtil.showToast(errors);
                            }
                            callback.onFailure(success, errors);
                        }
                    }catch (Exception e) {
                        showNetworkError();
                        callback.onError(e, false);
                    }
                }
            }
        });
    }

    /**
     * The entries of arg become one JSON object sent as the request body, e.g. {id=5, name=a} is
     * posted as an object with id 5 and name "a". With a null or empty map no body content is set
     * at all.
     */
    public void postJson(String url, Map<String, Object> arg, final JsonCallback callback){
        RequestParams params = new RequestParams(url);
        if (arg != null && !arg.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : arg.entrySet()) {
                try {
                    // An entry that put rejects is printed and skipped, and the remaining entries
                    // are still sent.
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.setAsJsonContent(true);
            params.setBodyContent(jsonObject.toString());
        }
        org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                showNetworkError();
                if(callback!=null){
                    callback.onError(arg0, arg1);
                }
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(String str) {
                if(callback!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int success = jsonObject.getInt("success");
                        // Same contract as getWithSession: there is no rows fallback, so a success
                        // reply without data ends in onError.
                        if(success == 1){
                            String data = jsonObject.getString("data");
                            callback.onSuccess(data);
                        }else{
                            String errors = jsonObject.getString("errors");
                            if(success == 0) {
                                ToastUtil.showToast(errors);
                            }
                            callback.onFailure(success, errors);
                        }
                    }catch (Exception e) {
                        showNetworkError();
                        callback.onError(e, false);
                    }
                }
            }
        });
    }

    /**
     * These are the xUtils progress events that download forwards; isOnCallback in onError is
     * passed through from the library unchanged.
     */
    public interface DownloadCallback{
        void onError(Throwable ex, boolean isOnCallback);
        void onSuccess(File file);
        void onFinished();
        void onLoading(long total, long current, boolean isDownloading);
    }

    /**
     * onFailure receives the server's non-1 success code with its errors text. onError covers
     * transport faults and replies that cannot be parsed.
     */
    public interface JsonCallback{
        void onSuccess(String data);
        void onError(Throwable ex, boolean isOnCallback);
        void onFailure(int success, String errors);
    }
}
