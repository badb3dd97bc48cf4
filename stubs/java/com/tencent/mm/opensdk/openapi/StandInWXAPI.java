// Stand-in for the WeChat OpenSDK's service, which declines: sign-in answers cancelled (ERR_USER_CANCEL), payment
// answers failed (ERR_COMM, -1), and shares are not delivered (sendReq returns false). As with the real service, the
// answer reaches the app by starting its own <package>.wxapi.WXEntryActivity / WXPayEntryActivity with the answer in
// the Intent extras; that activity's handleIntent(intent, handler) then calls handler.onResp(resp).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {
    private static final String KIND = "stand_in_wx_resp_kind";
    private static final String ERR_CODE = "stand_in_wx_resp_err_code";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent;
        if (req instanceof SendAuth.Req) {
            intent = answer(".wxapi.WXEntryActivity", "auth", BaseResp.ErrCode.ERR_USER_CANCEL);
        } else if (req instanceof PayReq) {
            intent = answer(".wxapi.WXPayEntryActivity", "pay", BaseResp.ErrCode.ERR_COMM);
        } else {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private Intent answer(String activity, String kind, int errCode) {
        return new Intent().setClassName(context, context.getPackageName() + activity)
                .putExtra(KIND, kind).putExtra(ERR_CODE, errCode);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String kind = intent.getStringExtra(KIND);
        if (kind == null) {
            return false;
        }
        BaseResp resp = kind.equals("auth") ? new SendAuth.Resp() : new PayResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }
}
