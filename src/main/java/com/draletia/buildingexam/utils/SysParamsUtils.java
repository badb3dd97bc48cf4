/*
 * Fetches the system parameter list from the API, with RxUtils supplying the schedulers, stores it
 * on the application object and passes it to a callback. Request errors go to
 * DefaultErrorConsumer. The listener overload adapts its interface to the OnSuccess form, so both
 * entry points share one request path.
 */
package com.draletia.buildingexam.utils;

import android.annotation.SuppressLint;

import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.bean.ParamListBean;

public class SysParamsUtils {

    @SuppressLint("CheckResult")
    public static void getParamList(OnSuccess onSuccess) {
        Api.getInstance().getParamsList()
                .compose(RxUtils.switchSchedulers())
                .subscribe(paramListBean -> {
                    // With a null callback the response is neither cached on the application nor
                    // delivered; the request still runs.
                    if (onSuccess != null) {
                        MyApplication.getInstance().setParamList(paramListBean);
                        onSuccess.onSuccess(paramListBean);
                    }
                }, new DefaultErrorConsumer());
    }

    public interface OnSuccess {
        void onSuccess(ParamListBean paramListBean);
    }

    public static void getParamList(OnParamListLoadListener listener) {
        // The cast picks the OnSuccess overload, because a method reference would fit either
        // single-method interface and the call would be ambiguous.
        getParamList((OnSuccess) listener::paramListLoadSuccess);
    }

    public interface OnParamListLoadListener {
        void paramListLoadSuccess(ParamListBean paramListBean);
    }
}
