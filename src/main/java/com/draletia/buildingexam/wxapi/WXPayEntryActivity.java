/*
 * Turns a WeChat payment answer into one of two string events on RxBus, then closes itself.
 */
package com.draletia.buildingexam.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.luck.picture.lib.rxbus2.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's payment result and tells PayActivity through RxBus.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK posts wx_pay_success; a cancel and every other code post wx_pay_fail, so
        // listeners cannot tell those cases apart.
        RxBus.getDefault().post(resp.errCode == BaseResp.ErrCode.ERR_OK ? "wx_pay_success" : "wx_pay_fail");
        finish();
    }
}
