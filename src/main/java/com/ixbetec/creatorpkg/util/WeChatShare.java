/*
 * Builds WeChat SDK requests for login, image sharing, mini-program sharing and payment, and sends
 * each through the API object held by App. The sharing helpers shrink a thumbnail, encode it with
 * ImageUtil.compressBitmap and recycle bitmaps after sending, so callers hand over the bitmaps
 * they pass. The other helpers set web-view cookies from the cached user_token, launch scheme or
 * web URLs behind an optional login check, and map member levels to drawable icons.
 */
package com.ixbetec.creatorpkg.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.model.bean.PayBean;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

/**
 * Intent工具
 */

public class WeChatShare {

    /**
     * 是否安装微信客户端
     */
    public static boolean isWeChatInstalled() {
        return App.getInstance().getWxApi().isWXAppInstalled();
    }

    /**
     * 微信登录授权
     */
    public static void loginWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        // The state is set to the package name, which WeChat echoes back in the login response;
        // snsapi_userinfo requests profile access.
        req.scope = "snsapi_userinfo";
        req.state = App.getInstance().getPackageName();
        App.getInstance().getWxApi().sendReq(req);
    }


    /**
     * 微信分享图片到聊天界面
     *
     * @param bmp 截图
     */
    public static void shareImageToSession(Bitmap bmp) {
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The thumbnail is one fifth of each side, so 1080x1920 becomes 216x384, and it is encoded
        // toward 32 KB; compressBitmap already recycles it.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 5, bmp.getHeight() / 5, true);
        msg.thumbData = ImageUtil.compressBitmap(thumb, 32, Bitmap.CompressFormat.JPEG);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        App.getInstance().getWxApi().sendReq(req);
        // After sending, the loading dialog is closed and the source bitmap is recycled, so the
        // caller must not use bmp again.
        LoadingDialog.dismiss();
        bmp.recycle();
        thumb.recycle();
    }

    /**
     * 微信分享图片到朋友圈
     *
     * @param bmp 截图
     */
    public static void shareImageToTimeline(Bitmap bmp) {
        // Same as shareImageToSession except that the scene is the timeline.
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 5, bmp.getHeight() / 5, true);
        msg.thumbData = ImageUtil.compressBitmap(thumb, 32, Bitmap.CompressFormat.JPEG);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        App.getInstance().getWxApi().sendReq(req);
        LoadingDialog.dismiss();
        bmp.recycle();
        thumb.recycle();
    }

    public static void shareMiniProgram(Context context, HomeBean.ItemList itemList, Bitmap thumb) {

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The web page URL serves clients that cannot open mini programs; the path passes the item
        // id and the user_id stored by the component manager as query parameters.
        miniProgramObj.webpageUrl = "http://app.shop.example/h5/index.html#/detail?itemId=" + itemList.id; // 兼容低版本的网页链接
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = "pages/home/home?itemId="+itemList.id+"&shareUserId="+App.getInstance().getComponentManager().getString("user_id"); //小程序页面路径

        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 0正式版, 1开发版, 2体验版


        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = itemList.title;                    // 小程序消息title
        msg.description = itemList.title;               // 小程序消息desc

        // A one-third copy, so 600x480 becomes 200x160, is encoded toward 128 KB and recycled by
        // compressBitmap; the caller's thumb is recycled after sending.
        Bitmap bitmap=Bitmap.createScaledBitmap(thumb,thumb.getWidth()/3,thumb.getHeight()/3,true);
        msg.thumbData = ImageUtil.compressBitmap(bitmap,128, Bitmap.CompressFormat.JPEG);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        App.getInstance().getWxApi().sendReq(req);

        thumb.recycle();

    }

    public static void sendPayRequest(PayBean.Pay pay) {
        // Fields are copied from the server's pay object while packageValue stays fixed; any
        // exception, including a null pay, is printed and no request is sent.
        PayReq request = new PayReq();

        try {
            request.appId = pay.appId;
            request.partnerId = "YOUR_PARTNER_ID";
            request.prepayId = pay.prepayid;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = pay.nonceStr;
            request.timeStamp = pay.timeStamp;
            request.sign = pay.paySign;

            App.getInstance().getWxApi().sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建唯一一次的服务请求
     *
     * @param type 消息类型
     */
    private static String buildTransaction(final String type) {
        // An id is the type followed by the current millisecond count, or the count alone for a
        // null type, so two calls in the same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 同步WebView的Cookies
     */
    public static void syncWebCookies(final Context context) {
        try {
            // 同步Token
            CookieSyncManager.createInstance(context);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            // All existing cookies are cleared first, so an earlier token cookie is gone before
            // the new one is written.
            cm.removeSessionCookie();
            cm.removeAllCookie();
            // Both builds send the stored user_token; the build only picks the host.
            String ck_tk = CacheManager.getInstance(context).getString("user_token");
            if (App.getInstance().isDebug) {
                // A blank token is written as an empty ck_tk value rather than skipped.
                cm.setCookie("app.shop.example", String.format("ck_tk=%s", StringUtils.isBlank(ck_tk) ? "" : ck_tk));
                cm.setCookie("app.shop.example", String.format("domain=%s", "app.shop.example"));
                cm.setCookie("app.shop.example", String.format("Path=%s", "/"));
            } else {
                cm.setCookie("www.abc.com", String.format("ck_tk=%s", StringUtils.isBlank(ck_tk) ? "" : ck_tk));
                cm.setCookie("www.abc.com", String.format("domain=%s", "www.abc.com"));
                cm.setCookie("www.abc.com", String.format("Path=%s", "/"));
            }
            // Flush persists the cookies; an exception in any step is logged, and the steps before
            // it stay applied.
            cm.flush();
        } catch (Exception e) {
            Logger.getInstance().log(e.toString());
        }
    }

    /**
     * 打开引用协议
     *
     * @param context
     * @param hostName 路径
     * @param key      参数名
     * @param value    参数值
     */
    public static void openSchemeUrl(Context context, String hostName, String key, String value) {

        String shareUrl = context.getString(R.string.protocol) + "://" + context.getString(R.string.hostname) +
                hostName + "?" + key + "=" + value;
        Logger.getInstance().log(shareUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户跳转引用页面
     *
     * @param context
     * @param urlPath
     */
    public static void openUrl(Context context, String urlPath) {
        if (StringUtils.isBlank(urlPath)) return;
        Uri data = Uri.parse(urlPath);
        if (data != null) {
            Logger.getInstance().log(urlPath);
            // getBooleanQueryParameter treats false or 0 as false and any other value as true, so
            // needLogin=1 turns the check on; an absent parameter turns it off.
            boolean isNeedLogin = data.getBooleanQueryParameter("needLogin", false);
            String ck_tk = CacheManager.getInstance(context).getString("user_token");
            // 需要登录且用户未登录时跳转登录页
            if (isNeedLogin && StringUtils.isBlank(ck_tk)) {
                Intent intent = new Intent(context, LoginInActivity.class);
                // NEW_TASK is needed to start an activity from a context that is not an activity.
                if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
            try {
                // The view intent sets NEW_TASK every time, even when the context is an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据等级获取图标
     * @param mLevel
     * @return
     */
    public static int getLevelIcon(int mLevel){
        // Levels 1 to 7 map to icons; any other value returns -1, which is not a valid resource
        // id, so callers must check for it.
        if(mLevel==1){//青铜
            return R.drawable.img_level_qt;
        }else if(mLevel==2){//黄金
            return R.drawable.img_level_gold;
        }else if(mLevel==3){//铂金
            return R.drawable.img_level_bj;
        }else if(mLevel==4){//钻石
            return R.drawable.img_level_zs;
        }else if(mLevel==5){//至尊
            return R.drawable.img_level_zz;
        }else if(mLevel==6){//传说
            return R.drawable.img_level_cs;
        }else if(mLevel==7){
            return R.drawable.img_level_zh;
        }
        return -1;
    }
}
