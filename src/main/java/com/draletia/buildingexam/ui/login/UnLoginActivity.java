/*
 * Shows a notice that the account was signed in elsewhere. Once the dialog closes, it clears the
 * stored user and starts LoginActivity in a fresh task.
 */
package com.draletia.buildingexam.ui.login;

import android.content.DialogInterface;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;

public class UnLoginActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_un_login;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        MaterialDialog dlg = new MaterialDialog.Builder(mActivity)
                .title("下线通知")
                .content("您的账号在其他地方登陆，如不是本人操作建议更换密码!")
                .positiveText("确定")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener runs however the dialog closes, so every path signs
                        // the user out.
                        MyApplication.setGlobalUserBean(null);
                        Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                        // The application context is not an activity, so NEW_TASK is required.
                        // Adding CLEAR_TASK removes the old task, so back cannot return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyApplication.getInstance().startActivity(intent);
                    }
                }).build();

        dlg.show();
    }
}
