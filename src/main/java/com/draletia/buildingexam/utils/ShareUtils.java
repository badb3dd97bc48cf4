/*
 * Shares a web page to WeChat or QQ through one shared instance. getInstance only swaps in the
 * current activity, and the title, description, thumbnail and url persist between shares until
 * they are set again. initWX must run before shareToWX, and initQQ before shareToQQ; otherwise the
 * API field is still null. The setters return the instance, so a call can read
 * getInstance(a).initWX().setTitle(...).setUrl(...).shareToWX(WX_SESSION).
 */
package com.draletia.buildingexam.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page (title, description, thumbnail, url) to WeChat or QQ. Set it up once, then
 * share from the same instance.
 */
public class ShareUtils {
    /**
     * These aliases map to the SDK's scene constants, which are passed unchanged as req.scene.
     */
    public static final int WX_SESSION = SendMessageToWX.Req.WXSceneSession;
    public static final int WX_FRIEND = SendMessageToWX.Req.WXSceneTimeline;
    public static final int WX_COLLECT = SendMessageToWX.Req.WXSceneFavorite;
    /**
     * Private, so callers pass the literal 1 to shareToQQ for QQ zone.
     */
    private static final int QQ_ZONE = 1;

    /**
     * Created eagerly and never replaced, so every caller shares the fields below.
     */
    private static ShareUtils instance = new ShareUtils();

    private Activity mActivity;
    private IWXAPI wxApi;
    private Tencent tencent;
    private String title;
    private String description;
    private int imgRes;
    private String url;

    public static ShareUtils getInstance(Activity activity) {
        // Each call replaces the activity used by later init and share calls.
        instance.mActivity = activity;
        return instance;
    }

    public ShareUtils initWX() {
        // The true argument makes the SDK check the app signature.
        wxApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        return this;
    }

    public ShareUtils initQQ() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
        return this;
    }

    public ShareUtils setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareUtils setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Takes a drawable resource id, which shareToWX decodes into the thumbnail.
     */
    public ShareUtils setImgUrl(int imgRes) {
        this.imgRes = imgRes;
        return this;
    }

    public ShareUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * scene: WX_SESSION (a chat), WX_FRIEND (moments) or WX_COLLECT (favourites).
     */
    public void shareToWX(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The page itself is the message; title and description are shown with it.
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // imgRes must name a bitmap resource; otherwise decodeResource returns null and compress
        // throws NullPointerException.
        Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), imgRes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        msg.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time in milliseconds keeps transaction ids distinct from one call to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * kind: 1 QQ zone, otherwise a QQ friend.
     */
    public void shareToQQ(int kind) {
        // Only text and the link go to QQ; the thumbnail is used only for WeChat.
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        // Each outcome of the share shows a short toast.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showShort("分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("分享失败");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("分享已取消");
            }
        };
        // Example: shareToQQ(1) posts to QQ zone, while 0 or any other value sends to a QQ friend.
        if (kind == QQ_ZONE) {
            tencent.shareToQzone(mActivity, params, listener);
        } else {
            tencent.shareToQQ(mActivity, params, listener);
        }
    }
}
