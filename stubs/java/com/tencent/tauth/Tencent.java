// Stand-in for the QQ SDK's Tencent, a service that declines: login answers onCancel() and shares are not delivered
// (onError). Answers come later on the main thread, as from the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Always false and never calls the listener, while the QQ SDK passes login and share results
     * from onActivityResult to the listener here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.accessToken != null && token.openId != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        main.post(listener::onCancel);
        return 0;
    }

    public void logout(Context context) {
        token.accessToken = null;
        token.openId = null;
    }

    /**
     * Ignores expiresIn, so isSessionValid never treats a session as expired, unlike the QQ SDK.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notDelivered(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notDelivered(listener);
    }

    private void notDelivered(IUiListener listener) {
        if (listener != null) {
            main.post(() -> listener.onError(new UiError(-1, "share not delivered", null)));
        }
    }
}
