/*
 * Drives the login screen, which offers account/password login plus QQ and WeChat sign-in.
 * Password login calls the login API directly. Third-party sign-ins gather a nickname and an open
 * ID from the respective SDK and pass them to bindUserToLogin. Both paths follow the same success
 * sequence: store the returned credentials in the "user_info" preferences, publish the user
 * globally, set the push alias to the user's number, start MainActivity and finish. WeChat results
 * reach this fragment only through an RxBus subscription set up in initData. Every server
 * subscription is disposed in onDestroy.
 */
package com.draletia.buildingexam.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.bean.thirdbean.QQUserBean;
import com.draletia.buildingexam.bean.thirdbean.WXUserInfoBean;
import com.draletia.buildingexam.ui.MainActivity;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.TagAliasOperatorHelper;
import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;

/**
 * 用户登录
 */
public class LoginFragment extends BaseFragment {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.et_login_code)
    EditText etLoginCode;
    @BindView(R.id.iv_eye)
    ImageView ivEye;
    @BindView(R.id.et_login_psd)
    EditText etLoginPsd;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.b_login)
    CommonShapeButton bLogin;
    /**
     * QQ SDK client, created in initData and used by loginQQ and onActivityResult.
     */
    private Tencent mTencent;
    /**
     * WeChat API client, registered in initData and used by loginWx to send the auth request.
     */
    private IWXAPI api;
    /**
     * Subscription to WeChat user info posted on RxBus; it lives as long as the fragment.
     */
    private Disposable wxUserDisposable;
    private Disposable bindLoginDisposable;
    private Disposable loginDisposable;
    private UserBean mUser;

    public static LoginFragment newInstance() {
        
        Bundle args = new Bundle();
        
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initData() {
        // Prefills both fields from the credentials the success handlers stored in the "user_info"
        // preferences, and places the cursor after the account text.
        String loginCode = SPUtils.getInstance("user_info").getString("loginCode");
        String loginPwd = SPUtils.getInstance("user_info").getString("loginPwd");
        etLoginCode.setText(loginCode);
        etLoginCode.setSelection(loginCode.length());
        etLoginPsd.setText(loginPwd);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
        api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // WeChat sign-in finishes outside this fragment. When a WXUserInfoBean is posted to RxBus,
        // its nickname and openid become a bind request, observed on the main thread so the
        // loading dialog can be shown.
        wxUserDisposable = RxBus.getDefault().toObservable(WXUserInfoBean.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wxUserInfoBean -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("loginCode", wxUserInfoBean.nickname);
                    params.put("wechat", wxUserInfoBean.openid);
                    bindUserToLogin(params);
                }, new DefaultErrorConsumer());
    }

    @Override
    protected void initView() {
        //清除推送别名
        setAlias();
        // Shows the clear button only while the account field has text.
        etLoginCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.iv_back, R.id.b_find_pwd, R.id.b_register, R.id.iv_close, R.id.b_login, R.id.iv_wx, R.id.iv_qq, R.id.iv_eye})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.finish();
                break;
            case R.id.b_find_pwd:
                replaceFragment(FindPsdFragment.newInstance());
                break;
            case R.id.b_register:
                replaceFragment(RegisterFragment.newInstance());
                break;
            // Clearing the field also fires the text watcher; the explicit hide keeps the button
            // hidden regardless.
            case R.id.iv_close:
                etLoginCode.setText("");
                etLoginCode.requestFocus();
                ivClose.setVisibility(View.INVISIBLE);
                break;
            case R.id.b_login:
                KeyboardUtils.hideSoftInput(mActivity);
                login();
                break;
            case R.id.iv_wx:
                loginWx();
                break;
            case R.id.iv_qq:
                loginQQ();
                break;
            // Toggles the password between plain and masked text. Any state other than plain text
            // (including the initial one) counts as masked, so the first tap reveals the password.
            case R.id.iv_eye:
                if (etLoginPsd.getTransformationMethod().equals(HideReturnsTransformationMethod.getInstance())) {
                    etLoginPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setImageResource(R.mipmap.icon_eye_close);
                } else {
                    etLoginPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setImageResource(R.mipmap.icon_eye_open);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers QQ and WeChat sign-in in a popup anchored to the bottom of the screen. Each option
     * closes the popup when tapped.
     */
    private void showAnotherLoginDlg() {
        QuickPopupBuilder.with(mActivity)
                .contentView(R.layout.popup_another_login)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.BOTTOM)
                        .withClick(R.id.tv_qq, v -> {
                            loginQQ();
                        }, true)
                        .withClick(R.id.tv_we_chat, v -> {
                            loginWx();
                        }, true))
                .show();
    }

    @SuppressLint("CheckResult")
    private void login() {
        String loginCode = etLoginCode.getText().toString().trim();
        String loginPwd = etLoginPsd.getText().toString().trim();
        // Account and password are trimmed before checking, so input made only of spaces counts as
        // empty and focus moves to that field.
        if (TextUtils.isEmpty(loginCode)) {
            ToastUtils.showShort("请输入账号!");
            etLoginCode.requestFocus();
        } else if (TextUtils.isEmpty(loginPwd)) {
            ToastUtils.showShort("请输入密码!");
            etLoginPsd.requestFocus();
        } else {
            TipLoadDialog tld = getLoadingDlg("登录中");
            tld.show();
            // Keeps the subscription so that onDestroy can cancel a request still in flight.
            loginDisposable = Api.getInstance().login(loginCode, loginPwd)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(userBean -> {
                        tld.dismiss();
                        // Stores the credentials the server returns, not the typed ones, so
                        // initData prefills them on the next visit.
                        SPUtils.getInstance("user_info").put("loginCode", userBean.item.loginCode);
                        SPUtils.getInstance("user_info").put("loginPwd", userBean.item.loginPwd);
                        MyApplication.setGlobalUserBean(userBean);

                        // Links the push alias to the user's number. This replaces the empty alias
                        // set in initView.
                        setAlias(userBean.item.no);
                        // Shows the success tip for 1000 ms of type 2. Navigation waits until the
                        // tip is dismissed.
                        new TipLoadDialog(mActivity)
                                .setMsgAndType("登录成功", 2)
                                .setTipTime(1000)
                                .setDismissListener(() -> {

                                    // Sets isFromLogin in the default preferences file, not
                                    // "user_info", before MainActivity starts.
                                    SPUtils.getInstance().put("isFromLogin", true);
                                            startAnotherActivity(MainActivity.class);

                                            mActivity.finish();
                                        }
                                ).show();

                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            tld.dismiss();
                        }
                    });

        }
    }

    /**
     * 设置推送别名
     */
    public void setAlias(String no) {
        // Builds an alias-set request for the push helper with the given user number as the alias.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = no;
        // The shared static sequence number is incremented before each request, so every alias
        // action gets its own number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the QQ SDK, which delivers it to the listener passed to
        // mTencent.login.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (resultCode == 0 && data != null) {
            WXUserInfoBean user = (WXUserInfoBean) data.getSerializableExtra("userInfo");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each subscription is checked for null because it is only assigned once its flow has run.
        if (wxUserDisposable != null) {
            wxUserDisposable.dispose();
        }
        if (bindLoginDisposable != null) {
            bindLoginDisposable.dispose();
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }

    private void loginQQ() {
        // With no valid session, a fresh QQ login with scope "all" is started. The listener
        // receives the token JSON.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    System.out.println("onComplete");
                    try {
                        // getString throws if a key is missing. That jumps to the catch below, so
                        // no user info is fetched and no bind happens.
                        JSONObject jsonObject = new JSONObject(o.toString());
                        String token = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        String openId = jsonObject.getString("openid");
                        // The token and open ID are set on the client only when all three values
                        // are non-empty, since the user-info call relies on them.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                                && !TextUtils.isEmpty(openId)) {
                            mTencent.setAccessToken(token, expires);
                            mTencent.setOpenId(openId);
                        }
                        // Fetches the QQ profile with the current token. Its nickname becomes the
                        // loginCode for binding.
                        new UserInfo(mActivity, mTencent.getQQToken()).getUserInfo(new IUiListener() {

                            @Override
                            public void onComplete(Object o) {
                                // The reply is parsed with fastjson into QQUserBean; openId is
                                // taken from the enclosing login reply.
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(String.valueOf(o));
                                QQUserBean user = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toJSONString(), QQUserBean.class);

                                // Bind requests send loginCode plus one identity key: "qq" here,
                                // "wechat" for WeChat.
                                Map<String, String> params = new HashMap<>();
                                params.put("loginCode", user.nickname);
                                params.put("qq", openId);
                                bindUserToLogin(params);
                            }

                            @Override
                            public void onError(UiError uiError) {
                                ToastUtils.showShort("登录失败");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    System.out.println("onError");
                }

                @Override
                public void onCancel() {
                    System.out.println("onCancel");
                }
            });
        } else {
            // A session left from an earlier QQ login is ended, so this tap logs in and binds anew.
            mTencent.logout(mActivity);
            loginQQ();
        }
    }

    private void loginWx() {
        // Requests WeChat authorization with the user-info scope. The result arrives later through
        // the RxBus subscription in initData, not through a callback here.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @SuppressLint("CheckResult")
    private void bindUserToLogin(Map<String, String> params) {
        TipLoadDialog ld = getLoadingDlg("登录中...");
        ld.show();
        // Shows a loading dialog and keeps the subscription so onDestroy can cancel it.
        bindLoginDisposable = Api.getInstance().bindUserLogin(params)
                .compose(RxUtils.switchSchedulers())
                .subscribe(userBean -> {
                    ld.dismiss();


                    // Follows the same success steps as password login, but navigates immediately
                    // with a toast instead of waiting for a tip dialog, and does not set
                    // isFromLogin.
                    setAlias(userBean.item.no);
                    MyApplication.setGlobalUserBean(userBean);
                    SPUtils.getInstance("user_info").put("loginCode", userBean.item.loginCode);
                    SPUtils.getInstance("user_info").put("loginPwd", userBean.item.loginPwd);
                    startAnotherActivity(MainActivity.class);
                    ToastUtils.showShort("登录成功");
                    mActivity.finish();
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }

    /**
     * 清除别名
     */
    public void setAlias() {
        // Uses the same set action as setAlias(String), with an empty alias, and shares the same
        // sequence counter.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = "";
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }
}
