/*
 * Lets a user enter an activation code and send it to the activation API with the global user's
 * id. On success, and also on the back button, it opens the login screen and finishes itself
 * instead of simply popping back. A loading dialog covers the request and is dismissed on both
 * success and error.
 */
package com.draletia.buildingexam.ui.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.ui.login.LoginActivity;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

public class CodeActiveActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.b_sure)
    CommonShapeButton bSure;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CodeActiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_active;
    }

    @Override
    protected void initData() {
        // The title bar is set up here; initView is left empty.
        visible(ivBack);
        tvMenuTitle.setText("账户激活");
    }

    @Override
    protected void initView() {

    }

    @OnClick({R.id.b_sure, R.id.iv_back})
    public void onClick(View view) {
        // The soft keyboard is hidden before either button is handled.
        KeyboardUtils.hideSoftInput(mActivity);
        switch (view.getId()) {
            case R.id.b_sure:
                active();
                break;
            case R.id.iv_back:
                // Back goes to login and finishes rather than just returning to the previous
                // screen.
                startAnotherActivity(LoginActivity.class);
                finish();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void active() {
        // The code is trimmed, so input of only spaces counts as empty.
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入激活码");
            // On empty input the keyboard is reopened on the code field so the user can type at
            // once.
            KeyboardUtils.showSoftInput(etCode);
        } else {
            TipLoadDialog ld = getLoadingDlg("激活中...");
            ld.show();
            // The user id comes from the global user bean, so a signed-in user must already exist.
            Api.getInstance().activeUser(
                    MyApplication.getGlobalUserBean().item.id,
                    code)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe((BaseBean b) -> {
                        ld.dismiss();
                        ToastUtils.showShort("激活成功!请重新登录");
                        // After activation the user must log in again, so login is opened and this
                        // screen finishes.
                        startAnotherActivity(LoginActivity.class);
                        finish();
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            ld.dismiss();
                        }
                    });
        }
    }
}
