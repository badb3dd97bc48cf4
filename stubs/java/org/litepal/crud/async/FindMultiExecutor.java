// Replacement of LitePal's FindMultiExecutor for this build: runs a find in the background, answers on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor<T> {
    private final Callable<List<T>> query;

    public FindMultiExecutor(Callable<List<T>> query) {
        this.query = query;
    }

    public void listen(FindMultiCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<T> list;
            try {
                list = query.call();
            } catch (Exception e) {
                list = null;
            }
            List<T> result = list;
            main.post(() -> callback.onFinish(result));
        }).start();
    }
}
