/*
 * Keeps the attached view and collects Rx subscriptions, so that detachView disposes all of them
 * and then drops the view reference.
 */
package com.draletia.buildingexam.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxPresenter<T extends BaseContract.BaseView>
        implements BaseContract.BasePresenter<T> {

    protected T mView;

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        unSubscribe();
        mView = null;
    }

    /**
     * Created on the first addSubscribe call. clear() disposes the held subscriptions but keeps
     * the container usable, so a presenter that is attached again can add new ones.
     */
    private CompositeDisposable mDisposables;

    protected void unSubscribe() {
        if (mDisposables != null) {
            mDisposables.clear();
        }
    }

    protected void addSubscribe(Disposable disposable) {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        mDisposables.add(disposable);
    }


}
