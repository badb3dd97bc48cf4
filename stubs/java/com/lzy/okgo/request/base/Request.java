// Replacement of OkGo's request base for this build: the chained members the app calls; the HTTP work goes to OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request<T, R>> {
    /**
     * This is a plain default OkHttpClient shared by every request, whereas OkGo's own client uses
     * 60-second timeouts and is set up through OkGo.getInstance().
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;
    private Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    /** The OkHttp request: the url and params, and for a POST its body. */
    protected abstract okhttp3.Request.Builder build();

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /**
     * isReplace is ignored, so a repeated key always replaces the earlier value here, whereas OkGo
     * appends the value when isReplace is false.
     */
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return self();
    }

    public R params(String key, int value) {
        params.put(key, value);
        return self();
    }

    public R params(Map<String, String> map) {
        params.urlParamsMap.putAll(map);
        return self();
    }

    public R params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        return self();
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return self();
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** Runs the request on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /** Runs the request in the background; the callback hears the result on the main thread. */
    public void execute(Callback<?> callback) {
        enqueue(callback);
    }

    private <C> void enqueue(Callback<C> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(Response.error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    C body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable t) {
                    main.post(() -> callback.onError(Response.error(t)));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Call newCall() {
        return CLIENT.newCall(build().tag(tag).build());
    }
}
