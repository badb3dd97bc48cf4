/*
 * Drives a password-recovery screen in two steps: request an SMS code for an 11-digit phone
 * number, then submit the number, the code and a new password. sendCode asks the server for a code
 * and, if the reply reports success, switches into a once-per-second countdown on the send-code
 * label. The shared `disposable` field links these steps: the phone field's text watcher only
 * enables the send-code label when 11 characters are entered and no countdown subscription is
 * active. findIt validates the inputs, posts them, and returns to the previous screen after a
 * short success tip.
 */
package com.draletia.buildingexam.ui.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class FindPsdFragment extends BaseFragment {

    @BindView(R.id.iv_back)
    AlphaImageButton ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.et_login_code)
    EditText etLoginCode;
    @BindView(R.id.iv_clear)
    AlphaImageButton ivClear;
    @BindView(R.id.et_login_psd)
    EditText etLoginPsd;
    @BindView(R.id.et_author_code)
    EditText etAuthorCode;
    @BindView(R.id.tv_auth_code)
    TextView tvCode;
    @BindView(R.id.b_find)
    CommonShapeButton bFind;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Countdown length in seconds. sendCode takes timeDown + 1 ticks and maps each tick index n to
     * timeDown - n, so the label shows 60, 59, … down to 0 across 61 emissions.
     */
    private long timeDown = 60;
    /**
     * Subscription for the code request and its countdown. The text watcher reads its state to
     * decide whether sending is allowed, and onDestroy disposes it.
     */
    private Disposable disposable;

    public static FindPsdFragment newInstance() {
        Bundle args = new Bundle();
        FindPsdFragment fragment = new FindPsdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_psd;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("找回密码");
        tvCode.setText("发送验证码");
        // The label starts disabled; the text watcher enables it once a full 11-character number
        // is entered.
        tvCode.setEnabled(false);
        etLoginCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = s.toString();
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
                // Sending is allowed only when the input is exactly 11 characters and no countdown
                // is running. For example, typing the 11th digit during a countdown still leaves
                // the label grey and disabled.
                if (phone.length() == 11 && (disposable == null || disposable.isDisposed())) {
                    tvCode.setEnabled(true);
                    tvCode.setTextColor(Color.parseColor("#707070"));
                } else {
                    tvCode.setEnabled(false);
                    tvCode.setTextColor(Color.parseColor("#cccccc"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not update views after the fragment is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_clear, R.id.b_find, R.id.tv_auth_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
            case R.id.iv_clear:
                etLoginCode.setText("");
                break;
            case R.id.b_find:
                findIt();
                break;
            case R.id.tv_auth_code:
                sendCode();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void findIt() {
        String loginCode = etLoginCode.getText().toString().trim();
        String loginPwd = etLoginPsd.getText().toString().trim();
        String code = etAuthorCode.getText().toString().trim();

        // Checks run in a fixed order (account empty, length not 11, SMS code empty, password
        // empty), and only the first failure is reported.
        if (TextUtils.isEmpty(loginCode)) {
            ToastUtils.showShort("请输入账号");
            KeyboardUtils.hideSoftInput(etLoginCode);
        } else if (loginCode.length() != 11) {
            ToastUtils.showShort("请输入正确的11位手机号码!");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入短信验证码");
            etAuthorCode.requestFocus();
        } else if (TextUtils.isEmpty(loginPwd)) {
            ToastUtils.showShort("请输入新的登录密码");
            KeyboardUtils.hideSoftInput(etLoginPsd);
        } else {
            // The server receives the phone number as loginCode, the new password as loginPwd and
            // the SMS code as authCode.
            HttpParams params = new HttpParams();
            params.put("loginCode", loginCode);
            params.put("loginPwd", loginPwd);
            params.put("authCode", code);
            TipLoadDialog ld = getLoadingDlg("找回中...");
            ld.show();
            Api.getInstance().findPsd(params)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(baseBean -> {
                        ld.dismiss();
                        // On success, a tip is shown for 1000 ms; when it is dismissed, the
                        // fragment pops back to the previous screen.
                        getSuccessDlg("找回成功！")
                                .setTipTime(1000)
                                .setDismissListener(() -> {
                                    mActivity.onBackPressed();
                                }).show();
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            ld.dismiss();
                        }
                    });
        }
    }

    /**
     * Requests an SMS code and chains the countdown onto the reply, so one subscription covers the
     * request, the 61 ticks and any failure.
     */
    private void sendCode() {
        TipLoadDialog loadingTipDialog = getLoadingDlg("加载中...");

        // The number is not validated here; the text watcher already limits clicks to 11-character
        // input.
        disposable = Api.getInstance().getAuthCode(etLoginCode.getText().toString().trim())
                .compose(RxUtils.switchSchedulers())
                .flatMap((Function<BaseBean, Observable<Long>>) objectBaseBean -> {
                    loadingTipDialog.dismiss();
                    // Throwing inside flatMap sends the server's message to the error consumer
                    // below, which resets the label instead of starting a countdown.
                    if (!objectBaseBean.success) {
                        throw new Exception(objectBaseBean.message);
                    }
                    // The first tick fires immediately. With timeDown = 60, ticks 0..60 map to
                    // 60..0 and then the stream completes.
                    return Observable
                            .interval(0, 1, TimeUnit.SECONDS)
                            .take(timeDown + 1)
                            .map(aLong -> timeDown - aLong);
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    tvCode.setEnabled(false);
                    tvCode.setText("(60)重新获取");
                    tvCode.setTextColor(Color.parseColor("#cccccc"));
                    loadingTipDialog.show();
                })
                .subscribe(aLong -> {
                    tvCode.setEnabled(false);
                    tvCode.setText(String.format("(%d)重新获取", aLong));
                    tvCode.setTextColor(Color.parseColor("#cccccc"));
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        loadingTipDialog.dismiss();
                        tvCode.setEnabled(true);
                        tvCode.setTextColor(Color.parseColor("#707070"));
                        tvCode.setText("重新获取");
                    }
                }, () -> {
                    tvCode.setEnabled(true);
                    tvCode.setTextColor(Color.parseColor("#707070"));
                    tvCode.setText("重新获取");
                });
    }
}
