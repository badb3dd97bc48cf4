/*
 * Loads one subject by the id it was started with and shows a dialog saying its trial has ended.
 * The request runs from initView behind a loading dialog, and the first element of the returned
 * list is used. Dismissing the dialog by any means opens MainActivity carrying that subject as the
 * "item" extra.
 */
package com.draletia.buildingexam.ui.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.hcg.myutilslibrary.dialog.RxDialogSure;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.ui.MainActivity;
import com.draletia.buildingexam.utils.RxUtils;

public class MyTransparentActivity extends BaseActivity {

    private String subjectId;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that isn't an Activity.
     */
    public static void startActivityWithNewTast(Context context, String subjectId) {
        Intent intent = new Intent(context, MyTransparentActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transparent;
    }

    @Override
    protected void initData() {
        subjectId = getIntent().getStringExtra("subjectId");
    }

    @Override
    protected void initView() {
        // The subject request starts as soon as the view is set up; the screen has no other
        // content.
        getSubject();
    }

    @SuppressLint("CheckResult")
    private void getSubject() {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        Api.getInstance().getSubjectListById(subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe((SubjectBean subjectBean) -> {
                    ld.dismiss();
                    // Only the first subject in the result is used.
                    SubjectBean.Subject item = subjectBean.list.get(0);
                    showDlgView(item);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }

    private void showDlgView(SubjectBean.Subject item) {
        RxDialogSure dlg = new RxDialogSure(mActivity);
        dlg.setTitle("提示");
        // The message is the subject title followed by the fixed trial-ended text.
        dlg.setContent(item.title + "试用结束!!!");
        dlg.show();
        // The sure button only dismisses; the navigation happens in the dismiss listener below.
        dlg.setSureListener((View v) -> {
            dlg.dismiss();
        });
        // Runs on any dismissal, including the sure button, so MainActivity opens with the subject
        // each time.
        dlg.setOnDismissListener((DialogInterface dialog) -> {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        });
    }
}
