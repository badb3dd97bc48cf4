/*
 * Resumes a per-subject countdown from a seconds-used value kept in SPUtils under the subject id.
 * When the time allowed for the test runs out, it reports the subject as finished to the API. On
 * success it clears the stored count and sets the needRefresh flag.
 */
package com.draletia.buildingexam.utils;

import android.annotation.SuppressLint;

import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class TimeSecondsCountUtils {

    @SuppressLint("CheckResult")
    public static void startCount(final String subjectId) {
        long timeInt = SPUtils.getInstance().getLong(subjectId, -1);
        // The -1 default means no count is stored for this subject, so no timer starts.
        if (timeInt != -1) {
            long totalsSeconds = MyApplication.getInstance().getParamListan().getTestMinute() * 60;//参数接口中是以分钟为单位
            // The remaining seconds are clamped at zero. For example, a 30-minute test gives 1800
            // s, and 1750 s already used leaves take = 50 ticks; 1900 s used leaves take = 0.
            long take = totalsSeconds - timeInt > 0 ? totalsSeconds - timeInt : 0;
            // Each tick stores the seconds used in all, the stored count plus its index, under the subject id.
            Observable.interval(0L, 1, TimeUnit.SECONDS)
                    .take(take)
                    .doOnComplete(() -> finishTest(subjectId))
                    .subscribe(aLong -> SPUtils.getInstance().put(subjectId, timeInt + aLong),
                            new DefaultErrorConsumer());
        }
    }

    @SuppressLint("CheckResult")
    private static void finishTest(String subjectId) {
        // The request uses the id of the global user, so that user bean must already be set when
        // the countdown ends.
        Api.getInstance().finishSubjectTest(MyApplication.getGlobalUserBean().item.id,
                subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(subjectBean -> {
                    // The count is removed only on a successful response, so a failed request
                    // leaves the last stored value in place.
                    SPUtils.getInstance().remove(subjectId);
                    //通知更新科目列表的状态
                    SPUtils.getInstance().put("needRefresh", true);
                });
    }
}
