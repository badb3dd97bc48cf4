package com.draletia.buildingexam.utils;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.model.Response;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.login.UnLoginActivity;
import com.draletia.buildingexam.ui.other.CodeActiveActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * Work on an io thread, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the envelope {auth, success, message} of every reply and passes the JSON on only when
     * it succeeded. auth false on a user reply (login/bind): the account is not activated yet, so
     * the activation screen opens for that user. auth false on any other reply while logged in:
     * the account logged in elsewhere, so the offline notice opens.
     */
    public static class CheckSuccessFunction implements Function<Response<String>, ObservableSource<String>> {

        @Override
        public ObservableSource<String> apply(Response<String> response) throws Exception {
            String json = response.body();
            Gson gson = MyApplication.getGlobalGson();
            BaseBean reply = gson.fromJson(json, BaseBean.class);
            if (!reply.auth) {
                JsonElement item = gson.fromJson(json, JsonObject.class).get("item");
                if (reply.success && item != null && item.isJsonObject() && item.getAsJsonObject().has("loginCode")) {
                    MyApplication.setGlobalUserBean(gson.fromJson(json, UserBean.class));
                    startActivity(CodeActiveActivity.class);
                    return Observable.error(new Exception(reply.message));
                }
                if (MyApplication.getGlobalUserBean() != null) {
                    startActivity(UnLoginActivity.class);
                    return Observable.error(new Exception(reply.message));
                }
            }
            if (!reply.success) {
                return Observable.error(new Exception(reply.message));
            }
            return Observable.just(json);
        }

        private void startActivity(Class<?> activity) {
            Intent intent = new Intent(MyApplication.getInstance(), activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }
}
