package com.draletia.buildingexam.api;

import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Shows the error's message as a toast, then lets the screen react in error() (dismiss its dialog,
 * show its error view).
 */
public abstract class DefaultListErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        ToastUtils.showShort(throwable.getMessage());
        error();
    }

    public abstract void error();
}
