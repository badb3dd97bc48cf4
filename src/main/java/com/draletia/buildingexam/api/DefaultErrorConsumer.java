/*
 * Logs the stack trace and toasts the message of any error it receives.
 */
package com.draletia.buildingexam.api;

import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Shows the error's message as a toast.
 */
public class DefaultErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        ToastUtils.showShort(throwable.getMessage());
    }
}
