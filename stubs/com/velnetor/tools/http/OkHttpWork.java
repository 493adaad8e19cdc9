// Stand-in for the maker's tools library, which is not served: form POSTs with OkHttp, JSON answers read with Gson.
package com.velnetor.tools.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpWork {
    private static final String TAG = "OkHttpWork";
    private static final OkHttpWork INSTANCE = new OkHttpWork();

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public static OkHttpWork getInstance() {
        return INSTANCE;
    }

    public <T> void post(Context context, String url, Map<String, Object> params, final OkHttpModelCallBack<T> cb) {
        Type superType = cb.getClass().getGenericSuperclass();
        final Type modelType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
        Request request = new Request.Builder().url(url).tag(context).post(formBody(params)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "request failed: " + call.request().url(), e);
                fail(call, cb, e.getMessage() == null ? "网络错误" : e.getMessage());
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(call, cb, "HTTP " + response.code());
                        return;
                    }
                    final T model = gson.fromJson(response.body().string(), modelType);
                    if (model == null) {
                        fail(call, cb, "empty answer");
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                cb.onSuccess(model);
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "unreadable answer: " + call.request().url(), e);
                    fail(call, cb, "数据解析错误");
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final Call call, final OkHttpModelCallBack<?> cb, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    cb.onFail(message);
                }
            }
        });
    }

    public void cancel(Context context) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
    }

    public void uploadConent(String url, Map<String, Object> params) {
        Request request = new Request.Builder().url(url).post(formBody(params)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private static FormBody formBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }
}
