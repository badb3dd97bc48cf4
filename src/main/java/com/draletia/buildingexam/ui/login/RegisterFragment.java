/*
 * Registers a new account from a phone number, an SMS code and a password. A text watcher on the
 * phone field enables the send-code button only when the field holds exactly 11 characters and no
 * countdown is running. sendCode requests the code and then runs a 60-second countdown on the
 * button. It keeps the subscription in disposable, which the text watcher reads and onDestroy
 * disposes. register checks the fields in turn, posts them with uuid as the id, and returns to the
 * previous screen on success.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RegisterFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.et_login_code)
    EditText etLoginCode;
    @BindView(R.id.iv_clear)
    AlphaImageButton ivClear;
    @BindView(R.id.tv_auth_code)
    TextView tvCode;
    @BindView(R.id.et_login_psd)
    EditText etLoginPsd;
    @BindView(R.id.b_register)
    CommonShapeButton bRegister;
    @BindView(R.id.et_author_code)
    EditText etAuthorCode;

    /**
     * Generated once per fragment instance and sent as "id" with the registration, so retries from
     * the same screen reuse the same value.
     */
    public String uuid = UUID.randomUUID().toString();
    List<SubjectBean.Subject> mSubjects;
    private Disposable disposable;
    /**
     * Countdown length in seconds. sendCode emits timeDown + 1 values, from 60 down to 0.
     */
    private long timeDown = 60;
    private String mSubjectId;

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

    /**
     * The send-code button starts disabled, and the text watcher on the phone field is what
     * enables it.
     */
    @Override
    protected void initData() {
        visible(ivBack);
        tvMenuTitle.setText("注册");
        tvCode.setText("发送验证码");
        tvCode.setEnabled(false);
    }

    @Override
    protected void initView() {
        etLoginCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = s.toString();
                if (!TextUtils.isEmpty(s)) {
                    // The clear button shows while the field has any text. INVISIBLE, unlike GONE,
                    // keeps the button's space in the layout.
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
                // Only the length is checked, not whether the characters are digits; a running
                // countdown keeps the button off.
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

    @OnClick({R.id.iv_back, R.id.iv_clear, R.id.tv_auth_code, R.id.b_register})
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled.
        KeyboardUtils.hideSoftInput(mActivity);
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
            case R.id.iv_clear:
                // Clearing the text fires the watcher, which hides the clear button and disables
                // the send-code button.
                etLoginCode.setText("");
                break;
            case R.id.tv_auth_code:
                sendCode();
                break;
            case R.id.b_register:
                register();
                break;
        }
    }

    /**
     * Fetches subjects with an empty filter, stores them in mSubjects, and builds a title list
     * headed by a prompt entry. Errors go to DefaultErrorConsumer.
     */
    @SuppressLint("CheckResult")
    public void getSubjectData() {
        Api.getInstance().getSubjectList("").compose(RxUtils.switchSchedulers())
                .subscribe(new Consumer<SubjectBean>() {
                    @Override
                    public void accept(SubjectBean subjectBean) throws Exception {
                        mSubjects = subjectBean.list;
                        List<String> dataset = new ArrayList<>();
                        dataset.add("请选择科目");
                        for (SubjectBean.Subject mSubject : mSubjects) {
                            dataset.add(mSubject.title);
                        }


                    }
                }, new DefaultErrorConsumer());
    }

    @SuppressLint("CheckResult")
    private void register() {
        String loginCode = etLoginCode.getText().toString().trim();
        String loginPwd = etLoginPsd.getText().toString().trim();
        String code = etAuthorCode.getText().toString().trim();

        // The checks stop at the first failure with a toast, in this order: empty phone, a length
        // other than 11, empty SMS code (focus then moves to the code field), empty password. All
        // values are trimmed, so a password made only of spaces counts as empty.
        if (TextUtils.isEmpty(loginCode)) {
            ToastUtils.showShort("请输入账号");
            KeyboardUtils.hideSoftInput(etLoginCode);
            return;
        }
        if (loginCode.length() != 11) {
            ToastUtils.showShort("请输入正确的11位手机号码!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入短信验证码");
            etAuthorCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(loginPwd)) {
            ToastUtils.showShort("请输入密码");
            KeyboardUtils.hideSoftInput(etLoginPsd);
            return;
        }

        // Sent as form params together with the SMS code exactly as typed; this method does not
        // compare it with anything.
        HttpParams httpParams = new HttpParams();
        httpParams.put("id", uuid);
        httpParams.put("loginCode", loginCode);
        httpParams.put("loginPwd", loginPwd);
        httpParams.put("authCode", code);

        Api.getInstance().register(httpParams).compose(RxUtils.switchSchedulers())
                .subscribe(new Consumer<UserBean>() {
                    @Override
                    public void accept(UserBean userBean) throws Exception {
                        // On success the user is sent back to sign in, not signed in from this
                        // screen.
                        ToastUtils.showShort("注册成功!请登录");
                        mActivity.onBackPressed();
                    }
                }, new DefaultErrorConsumer());

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the countdown, so its ticks no longer reach the button after the
        // fragment is gone.
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Subscribing runs doOnSubscribe first, which disables the button, shows "(60)" on it and
     * opens the loading dialog. Then the code request for the trimmed phone returns, and flatMap
     * closes the dialog.
     */
    private void sendCode() {
        TipLoadDialog loadingTipDialog = getLoadingDlg("加载中...");
        disposable = Api.getInstance().getAuthCode(etLoginCode.getText().toString().trim()).compose(RxUtils.switchSchedulers())
                .flatMap(new Function<BaseBean, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(BaseBean baseBean) throws Exception {
                        loadingTipDialog.dismiss();
                        // A reply with success false becomes an error carrying the server message.
                        // It then reaches the error consumer below instead of starting the
                        // countdown.
                        if (!baseBean.success) {
                            throw new Exception(baseBean.message);
                        }
                        // Ticks start at once and then come every second. take keeps 61 of them,
                        // and map turns tick n into 60 - n, giving 60, 59, …, 0 over about 60
                        // seconds before the stream completes.
                        return Observable.interval(0, 1, TimeUnit.SECONDS)
                                .take(timeDown + 1)
                                .map(new Function<Long, Long>() {
                                    @Override
                                    public Long apply(Long aLong) throws Exception {
                                        //重新计算字值
                                        return timeDown - aLong;
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvCode.setEnabled(false);
                        tvCode.setText("(60)重新获取");
                        tvCode.setTextColor(Color.parseColor("#cccccc"));
                        loadingTipDialog.show();

                    }
                })
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Each tick rewrites the label with the seconds left and keeps the button
                        // disabled.
                        tvCode.setEnabled(false);
                        tvCode.setText(String.format("(%d)重新获取", aLong));
                        tvCode.setTextColor(Color.parseColor("#cccccc"));

                    }
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // On a failed request or a false success flag, the dialog closes and the
                        // button is enabled again for another try.
                        loadingTipDialog.dismiss();
                        tvCode.setEnabled(true);
                        tvCode.setTextColor(Color.parseColor("#707070"));
                        tvCode.setText("重新获取");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // When the countdown reaches 0 and completes, the button is enabled again
                        // with the retry label.
                        tvCode.setEnabled(true);
                        tvCode.setTextColor(Color.parseColor("#707070"));
                        tvCode.setText("重新获取");
                    }
                });

    }


}
