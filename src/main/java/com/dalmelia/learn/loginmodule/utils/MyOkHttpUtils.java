/*
 * Sends form POSTs or plain GETs through one shared OkHttpClient, parses a successful body into
 * the requested class with Gson, and reports the outcome on the main thread. postByQueue and
 * getByEnqueue only build the request; enqueue runs it asynchronously, and deliver turns each
 * outcome into one callback, getText with the parsed object or fail when there is none.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：在OkHttp的队列中执行，结果用Gson解析后在主线程回调
 */
public class MyOkHttpUtils {

    private static MyOkHttpUtils sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    public interface GetTextCallback<T> {
        void getText(T result);

        void fail();
    }

    public static synchronized MyOkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MyOkHttpUtils();
        }
        return sInstance;
    }

    public <T> void postByQueue(Context context, String url, Map<String, String> params, Class<T> clazz, GetTextCallback<T> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value drops the whole field from the form instead of sending it empty.
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), clazz, callback);
    }

    public <T> void getByEnqueue(Context context, String url, Class<T> clazz, GetTextCallback<T> callback) {
        enqueue(new Request.Builder().url(url).build(), clazz, callback);
    }

    private <T> void enqueue(Request request, final Class<T> clazz, final GetTextCallback<T> callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status, a read error or a parse error leaves result null, and Gson
                // also gives null for an empty body. Closing in finally releases the response on
                // every path, even after Gson throws.
                T result = null;
                try {
                    if (response.isSuccessful()) {
                        result = mGson.fromJson(response.body().string(), clazz);
                    }
                } catch (IOException | JsonParseException e) {
                    result = null;
                } finally {
                    response.close();
                }
                deliver(result, callback);
            }
        });
    }

    // 没有结果（网络错误、非2xx或无法解析）时回调fail()
    private <T> void deliver(final T result, final GetTextCallback<T> callback) {
        // OkHttp runs these callbacks on its own worker thread, so the outcome is posted to the
        // main looper and the caller's callback runs on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.fail();
                } else {
                    callback.getText(result);
                }
            }
        });
    }
}
