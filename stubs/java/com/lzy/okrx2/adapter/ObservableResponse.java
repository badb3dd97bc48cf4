// Replacement of okrx2's ObservableResponse for this build: a cold Observable that runs the request in the background
// and delivers the one Response on the main thread; transport and HTTP errors go to onError.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {
    @Override
    public Observable<Response<T>> adapt(Request<T, ?> request) {
        return Observable.fromCallable(() -> {
            try (okhttp3.Response raw = request.execute()) {
                if (!raw.isSuccessful()) {
                    throw new IOException("HTTP " + raw.code() + " " + raw.request().url());
                }
                try {
                    return Response.success(request.getConverter().convertResponse(raw));
                } catch (Throwable t) {
                    throw t instanceof Exception ? (Exception) t : new Exception(t);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
