/*
 * Marker View interface and a generic Presenter interface that attaches to and detaches from its
 * View.
 */
package com.draletia.buildingexam.base;

public interface BaseContract {
    //基类View接口
    interface BaseView {
    }

    //基类Presenter接口
    interface BasePresenter<T> {
        //关联View
        void attachView(T view);

        //解绑View
        void detachView();
    }

}
