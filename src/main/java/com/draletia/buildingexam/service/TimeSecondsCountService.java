/*
 * Runs one countdown per subject id and, when a countdown ends, reports that subject's test as
 * finished to the server. onStartCommand starts countdowns for newly listed ids and keeps their
 * Disposables in mDisposables; a finish extra disposes them all and stops the service. Each
 * countdown's length is the test length minus a per-subject seconds value stored in SPUtils.
 * finishTest clears that value once the server accepts.
 */
package com.draletia.buildingexam.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.ui.other.MyTransparentActivity;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TimeSecondsCountService extends Service {

    /**
     * Entries stay in the map after a countdown completes, so a finished subject still counts as
     * tracked and is not restarted while the service lives.
     */
    private HashMap<String, Disposable> mDisposables;
    private MyBinder mBinder;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();
        mDisposables = new HashMap<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> subjects = intent.getStringArrayListExtra("subjects");
        if (subjects != null)
            for (String subjectId : subjects) {
                // Skips ids already tracked, so a repeated start request does not run two
                // countdowns for one subject.
                if (!containsIt(subjectId)) {
                    Disposable d = startCount(subjectId);
                    // Null means no time is stored for the id; the id stays untracked, so a later
                    // request can try again.
                    if (d != null)
                        mDisposables.put(subjectId, d);
                }
            }
        // Checked after the start loop, so an intent carrying both extras starts its countdowns
        // and then disposes them at once.
        boolean finish = intent.getBooleanExtra("finish", false);
        if (finish) {//停止倒计时
            for (String key : mDisposables.keySet()) {
                mDisposables.get(key).dispose();
                // Removing the stored time means a later startCount for that subject finds nothing
                // and starts no countdown.
                SPUtils.getInstance().remove(key);
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null)
            mBinder = new MyBinder();
        return mBinder;
    }

    public class MyBinder extends Binder {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean containsIt(String subjectId) {
        boolean flag = false;
        for (String s : mDisposables.keySet()) {
            if (s.equals(subjectId))
                flag = true;
        }
        return flag;
    }

    @SuppressLint("CheckResult")
    private Disposable startCount(String subjectId) {
        long timeInt = SPUtils.getInstance().getLong(subjectId, -1);
        Disposable d = null;
        //如果时间是有值的，就开始倒计时
        if (timeInt != -1) {
            //总时间减去拿到的时间为剩下要考试的时间
            long totalsSeconds = MyApplication.getInstance().getParamListan().getTestMinute() * 60;
            // Example: a 90-minute test gives 5400 seconds; with 5000 stored, 400 remain, and a
            // stored value above 5400 clamps to 0.
            long time = totalsSeconds - timeInt;
            time = time < 0 ? 0 : time;
            // Emits at once and then every second; take(400) completes about 399 seconds later,
            // and take(0) completes immediately, so finishTest runs right away.
            d = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(time)
                    .doOnComplete(() -> finishTest(subjectId))
                    .subscribe(aLong -> {
                        //这里就是一秒钟回调过来的aLong
                    }, new DefaultErrorConsumer());
        }
        return d;
    }

    //结束考试
    @SuppressLint("CheckResult")
    private void finishTest(String subjectId) {
        Api.getInstance()
                .finishSubjectTest(MyApplication.getGlobalUserBean().item.id, subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(subjectBean -> {
                    //1.清除该科目的计时记录
                    SPUtils.getInstance().remove(subjectId);
                    //2.回到首页开启刷新主页通知
                    SPUtils.getInstance().put("needRefresh", true);
                    SPUtils.getInstance().put("needRefreshId", subjectId);

                    // Only the currently selected subject opens the transparent activity; for any
                    // other subject, just the stored flags remain.
                    if (MyApplication.getSubjectId().equals(subjectId)) {
                        MyTransparentActivity.startActivityWithNewTast(getApplicationContext(), subjectId);
                    }
                });
    }
}
