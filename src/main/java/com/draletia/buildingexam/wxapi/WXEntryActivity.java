/*
 * Handles the answers WeChat returns to this activity. onCreate passes the launching intent to the
 * SDK, which calls back onResp. A successful login answer starts a background chain: the one-time
 * code is exchanged for an access token, the token is exchanged for the user's profile, and the
 * profile is posted on RxBus. Every outcome ends by finishing the activity.
 */
package com.draletia.buildingexam.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.luck.picture.lib.rxbus2.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.bean.thirdbean.WXAccessTokenBean;
import com.draletia.buildingexam.bean.thirdbean.WXUserInfoBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives WeChat's answers. A granted login (SendAuth) is traded code -> access token -> user
 * info, and the WXUserInfoBean is posted on RxBus for LoginFragment to bind; a cancelled or
 * denied answer is told to the user.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true asks the SDK to check the calling app's signature before it dispatches
        // the intent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A non-login answer with ERR_OK takes the else branch and finishes without a toast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            getUserInfo(((SendAuth.Resp) resp).code);
        } else {
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) ToastUtils.showShort("已取消");
            finish();
        }
    }

    /**
     * CheckResult is suppressed because the returned Disposable is dropped; both the success and
     * error paths finish the activity themselves.
     */
    @SuppressLint("CheckResult")
    private void getUserInfo(String code) {
        // The two requests run in order inside one callable, because the userinfo URL needs
        // access_token and openid from the first answer. An exception from either request reaches
        // the error handler.
        Observable.fromCallable(() -> {
            WXAccessTokenBean token = get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&grant_type=authorization_code&code=" + code, WXAccessTokenBean.class);
            return get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.access_token + "&openid=" + token.openid, WXUserInfoBean.class);
        }).compose(RxUtils.switchSchedulers())
                .subscribe(wxUserInfoBean -> {
                    RxBus.getDefault().post(wxUserInfoBean);
                    finish();
                }, throwable -> {
                    ToastUtils.showShort(throwable.getMessage());
                    finish();
                });
    }

    /**
     * Does a blocking GET and parses the body into cls with the app-wide Gson. Try-with-resources
     * closes the response even when parsing throws.
     */
    private static <T> T get(String url, Class<T> cls) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return MyApplication.getGlobalGson().fromJson(response.body().string(), cls);
        }
    }
}
