/*
 * Abstract base activity that links QQ, Weibo and WeChat accounts and shares links, images and
 * text to them. onCreate loads the stored ShareUserInfo into a static field and queues SDK setup.
 * The SDK handles are static and created once, so every subclass instance reuses them. Each bind
 * flow logs in through its SDK, fetches the profile, writes it into userInfo, saves it with
 * UserConfig.updateShareUserInfo, then calls a protected hook for subclasses. QQ and Weibo login
 * results come back through onActivityResult, while WeChat and Weibo responses are stored by
 * static setters and handled on the next onResume.
 */
package share;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.seldefen.app.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import common.BaseActivity;
import common.UserConfig;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.ToastUtil;

/**
 * 绑定与分享
 */
public abstract class ShareActivity extends BaseActivity {
    private static final String TAG_SHARE = "share";
    /**
     * Shared by every instance. It is replaced from UserConfig in each onCreate, changed by the
     * bind and unbind methods, and saved again after each change.
     */
    public static ShareUserInfo userInfo;
    protected static Tencent tencent;
    private static IWeiboShareAPI weiboShareAPI;
    private static AuthInfo sinaAuthInfo;
    private static SsoHandler sinaHandler;
    protected static IWXAPI wechat;
    /**
     * Pending responses set by the static setters. onResume handles each one once and then clears
     * it.
     */
    private static BaseResp wechatResp;
    private static BaseResponse weiboShareResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloading here means the static object matches what is stored, even after another
        // activity changed and saved it.
        userInfo = UserConfig.getShareUserInfo();

        // The Handler is bound to the current thread's looper, so the SDK setup runs only after
        // onCreate, including a subclass's onCreate, has returned. On first launch, a bind or
        // share call made directly inside onCreate would find these handles still null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initQQ();
                initSina();
                initWechat();
            }
        });
    }

    /**
     * The null check creates the instance once per process. An exception is only printed and
     * leaves tencent null.
     */
    protected void initQQ() {
        try {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    protected void initSina() {
        try {
            if (sinaAuthInfo == null) {
                // The redirect URL and scope string set here are used by the SsoHandler that
                // bindSina creates from sinaAuthInfo.
                sinaAuthInfo = new AuthInfo(getApplicationContext(), "YOUR_SINA_APP_KEY",
                        "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            }
            if (weiboShareAPI == null) {
                // registerApp is called only when the API object is first created, right after
                // creation.
                weiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_SINA_APP_KEY");
                weiboShareAPI.registerApp();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    protected void initWechat() {
        try {
            if (wechat == null) {
                // registerApp takes the same id that the API object was created with.
                wechat = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                wechat.registerApp("YOUR_WECHAT_APP_ID");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * QQ share results are passed on only when resultCode is RESULT_OK, so a cancelled share
     * reaches no listener. The QQ login result is passed on whatever its resultCode. Every result
     * goes to sinaHandler, which exists only after bindSina has run at least once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ / QQ空间分享的回调
        if (tencent != null && (requestCode == 10103 || requestCode == 10104) && resultCode == RESULT_OK)
            Tencent.handleResultData(data, qqShareListener);
        // QQ登录的回调
        if (tencent != null && requestCode == 11101)
            Tencent.handleResultData(data, loginListener);
        if (sinaHandler != null)
            sinaHandler.authorizeCallBack(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定手机号
     */
    public void bindMobile() {
    }

    /**
     * Login happens in two steps: the login callback starts a profile request with the new token,
     * and only that second callback updates userInfo. Errors in either step are ignored.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            UserInfo qqInfo = new UserInfo(ShareActivity.this, tencent.getQQToken());
            qqInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        // A non-JSON result throws ClassCastException, and a missing key makes
                        // getString throw JSONException. Both are caught below. If "nickname" is
                        // missing, the token and open id are already set in memory, but nothing is
                        // saved and the hook is not called.
                        final JSONObject userJson = (JSONObject) o;
                        if (userJson != null) {
                            log(o.toString());
                            userInfo.qqToken = tencent.getQQToken().getAccessToken();
                            userInfo.qqOpenId = tencent.getQQToken().getOpenId();
                            userInfo.qqName = userJson.getString("nickname");
                            userInfo.qqIconUrl = userJson.getString("figureurl_qq_2");
                            UserConfig.updateShareUserInfo(userInfo);
                            onQqInfoObtained();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareActivity.this, "您已取消QQ授权", Toast.LENGTH_SHORT).show();
        }
    };


    private void log(String content) {
    }

    protected void onQqInfoObtained() {

    }

    /**
     * The login result returns through onActivityResult, which passes it to loginListener. This
     * needs tencent to exist, so it needs the queued initQQ to have run.
     */
    public void bindQq() {
        tencent.login(this, "all", loginListener);
    }

    public void bindSina() {
        // Each call replaces the static handler, so onActivityResult always passes results to the
        // latest login attempt.
        sinaHandler = new SsoHandler(ShareActivity.this, sinaAuthInfo);
        sinaHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                // The token is parsed from the callback bundle. Only a valid session goes on to
                // the profile lookup.
                final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(ShareActivity.this, accessToken);
                    UsersAPI usersAPI = new UsersAPI(ShareActivity.this, "YOUR_SINA_APP_KEY", accessToken);
                    // parseLong throws NumberFormatException if the uid is not numeric. That
                    // exception is not caught inside this callback.
                    long uid = Long.parseLong(accessToken.getUid());
                    usersAPI.show(uid, new RequestListener() {

                        @Override
                        public void onComplete(String response) {
                            // An empty response is dropped without a message, and
                            // onWeiboInfoObtained is not called.
                            if (!TextUtils.isEmpty(response)) {
                                log(response);
                                User user = User.parse(response);
                                userInfo.sinaIconUrl = user.avatar_large;
                                userInfo.sinaName = user.name;
                                userInfo.sinaOpenId = accessToken.getUid();
                                userInfo.sinaToken = accessToken.getToken();
                                UserConfig.updateShareUserInfo(userInfo);
                                onWeiboInfoObtained();
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            log(e.getMessage());
                            // The exception message is parsed as an error description and shown in
                            // a long toast.
                            ErrorInfo info = ErrorInfo.parse(e.getMessage());
                            Toast.makeText(ShareActivity.this, info.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // When the session is invalid but the bundle holds a "code" value, the failure
                    // text gets a second line with that code. Otherwise only the base text is
                    // shown.
                    String code = values.getString("code");
                    String message = "授权失败";
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    Toast.makeText(ShareActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(ShareActivity.this, "新浪授权异常", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(ShareActivity.this, "取消新浪授权", Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void onWeiboInfoObtained() {

    }

    /**
     * sendReq only starts WeChat login. The response comes back through setWechatResult and is
     * handled in onResume. The current time in milliseconds is used as the transaction id.
     */
    public void bindWechat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "seldefen";
        req.transaction = "" + System.currentTimeMillis();
        wechat.sendReq(req);

    }

    /**
     * Only the most recent response is kept. A second call before onResume overwrites the first.
     */
    public static void setWechatResult(BaseResp resp) {
        wechatResp = resp;
    }

    public static void setWeiboResult(BaseResponse resp) {
        weiboShareResp = resp;
    }


    /**
     * A pending WeChat response is handled by errCode. For code 0, the response type decides the
     * path: a login response runs two chained HTTP calls, and a share response goes to
     * onShareSucess.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wechatResp != null) {
            switch (wechatResp.errCode) {
                case -4:
                    ToastUtil.showShortToast("认证被拒绝");
                    break;
                case -2:
                    ToastUtil.showShortToast("用户取消");
                    break;
                case 0:
                    if (wechatResp instanceof SendAuth.Resp) {
                        // The login code is read synchronously here, before wechatResp is cleared
                        // below, so clearing it does not affect the requests in progress.
                        RequestParams params = new RequestParams();
                        params.put("appid", "YOUR_WECHAT_APP_ID");
                        params.put("secret", "YOUR_WECHAT_APP_SECRET");
                        params.put("code", ((SendAuth.Resp) wechatResp).code);
                        params.put("grant_type", "authorization_code");
                        // The "wechat.host" system property can override the API host. Without it,
                        // the public endpoint is used.
                        String url = System.getProperty("wechat.host", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";
                        // The same client is reused for the follow-up profile request, which is
                        // why it is final.
                        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        asyncHttpClient.get(url, params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // An error reply without "access_token" or "openid" makes
                                    // getString throw. That lands in the catch below, which shows
                                    // the failure toast.
                                    userInfo.weixinToken = jsonObject.getString("access_token");
                                    userInfo.weixinOpenId = jsonObject.getString("openid");
                                    // The second request trades the access token and open id for
                                    // the nickname and avatar URL, then saves everything and calls
                                    // onWechatInfoObtain.
                                    RequestParams params = new RequestParams();
                                    params.put("access_token", userInfo.weixinToken);
                                    params.put("openid", userInfo.weixinOpenId);
                                    String url = System.getProperty("wechat.host", "https://api.weixin.qq.com") + "/sns/userinfo";

                                    asyncHttpClient.get(url, params, new TextHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            try {
                                                JSONObject json = new JSONObject(responseString);
                                                userInfo.weixinName = json.getString("nickname");
                                                userInfo.wexinIconUrl = json.getString("headimgurl");
                                                UserConfig.updateShareUserInfo(userInfo);
                                                onWechatInfoObtain();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastUtil.showShortToast("微信授权失败");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showShortToast("微信授权失败");
                                }
                            }
                        });
                    } else if (wechatResp instanceof SendMessageToWX.Resp) {
                        onShareSucess();
                    }
                    break;
                default:
                    // Any other code shows the SDK's own error text.
                    ToastUtil.showShortToast(wechatResp.errStr);
                    break;
            }
            // Clearing this stops a later onResume from handling the same response again.
            wechatResp = null;
        }
        // Weibo share response: 0 counts as success, 1 and 2 show a toast, and any other code is
        // dropped without a message but still cleared.
        if (weiboShareResp != null) {

            switch (weiboShareResp.errCode) {
                case 0:
                    onShareSucess();
                    break;
                case 1:
                    ToastUtil.showShortToast("微博分享取消");
                    break;
                case 2:
                    ToastUtil.showShortToast("微博分享出错");
                    break;
            }
            weiboShareResp = null;
        }
    }

    /**
     * 微信授权获取信息
     */
    protected void onWechatInfoObtain() {

    }

    /**
     * A Tencent instance is created on demand here, with the activity as context, so unbinding
     * works even if initQQ has not run. Only the bound flag is cleared. The saved token and
     * profile fields stay.
     */
    protected void unBindQq() {
        if (tencent == null)
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        tencent.logout(this);
        userInfo.isQqBinded = false;
        UserConfig.updateShareUserInfo(userInfo);
    }

    /**
     * Only the flag is changed and saved. No SDK call is made, and the stored Weibo fields are
     * kept.
     */
    protected void unBindSina() {
        userInfo.isSinaBinded = false;
        UserConfig.updateShareUserInfo(userInfo);
    }

    /**
     * Same as unBindSina: the flag is cleared and saved, and the stored WeChat fields are kept.
     */
    protected void unBindWechat() {
        userInfo.isWexinBinded = false;
        UserConfig.updateShareUserInfo(userInfo);
    }

    protected void onShareSucess() {
    }

    /**
     * title + "" turns a null title into the text "null". The result reaches qqShareListener
     * through onActivityResult.
     */
    protected void shareToQq(String title, String summary, String picUrl, String srcUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putInt("cflag", 2);//隐藏分享到QQ空间的选项
        params.putString("title", title + "");//分享的标题
        params.putString("summary", summary);//分享的摘要
        params.putString("targetUrl", srcUrl);//这条分享消息被好友点击后的跳转URL
        params.putString("imageUrl", picUrl);//分享图片的URL
        params.putString("appName", getResources().getString(R.string.app_name));//应用名称
        tencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * The Qzone share takes a list of image URLs, here one entry. It sets neither cflag nor
     * appName.
     */
    protected void shareToQqZone(String title, String summary, String picUrl, String srcUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title + "");//分享的标题
        params.putString("summary", summary);//分享的摘要
        params.putString("targetUrl", srcUrl);//这条分享消息被好友点击后的跳转URL
        final ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(picUrl);
        // The key matches the one in shareToQq, but here the value is a string list.
        params.putStringArrayList("imageUrl", imageUrls);
        tencent.shareToQzone(this, params, qqShareListener);
    }

    /**
     * Shared by both QQ share methods. It runs only for results that onActivityResult passes on.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            onShareSucess();
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showShortToast("qq分享错误");
        }

        @Override
        public void onCancel() {
            ToastUtil.showShortToast("qq分享取消");
        }
    };


    /**
     * The progress dialog stays up until the image load succeeds or fails. Either way a share is
     * sent, without the image if loading failed. A fixed hashtag is appended to the summary.
     */
    protected void shareToWeibo(final String title, String osummary, final String picUrl, final String srcUrl) {
        final ProgressDialog pd = new ProgressDialog(this);
        final String summary = osummary + "#凿音#";
        pd.show();
        ImageLoader.getInstance().loadImage(picUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                share(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                share(null);
            }

            // The webpage card always uses the bundled drawable as its thumbnail and puts the
            // summary, with a leading space, into all three text fields. The title goes into the
            // text object, and the loaded bitmap, if there is one, is attached as an image object.
            private void share(Bitmap bitmap) {
                pd.cancel();
                WebpageObject mediaObject = new WebpageObject();
                mediaObject.identify = Utility.generateGUID();
                mediaObject.defaultText = " " + summary;
                mediaObject.description = " " + summary;
                mediaObject.title = " " + summary;
                mediaObject.actionUrl = srcUrl;
                mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_snap));
                TextObject textObject = new TextObject();
                textObject.text = title + "";
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                if (null != bitmap) {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;
                }
                weiboMessage.mediaObject = mediaObject;
                weiboMessage.textObject = textObject;
                // The current time makes the transaction id. The request goes through the static
                // weiboShareAPI created in initSina.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                request.packageName = getPackageName();
                weiboShareAPI.sendRequest(ShareActivity.this, request);
            }
        });
    }

    /**
     * 分享链接到微信
     */
    protected void shareUrlToWeixin(final String title, final String summary, final String picUrl, final String srcUrl, final boolean timeline) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();

        // The image is loaded at exactly 80x80 to keep the thumbnail small. If loading fails, the
        // bundled drawable is used instead.
        ImageLoader.getInstance().loadImage(picUrl, new ImageSize(80, 80),
                new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        share(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        share(loadedImage);
                    }

                    private void share(Bitmap loadedImage) {
                        pd.cancel();
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = srcUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title + "";
                        msg.description = summary;
                        Bitmap thumb = null == loadedImage ? BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_snap) : loadedImage;
                        // bmpToByteArray recycles the thumbnail bitmap after encoding, so it must
                        // not be used after this line.
                        msg.thumbData = bmpToByteArray(thumb, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        // Passing true for timeline posts to the timeline scene. Passing false
                        // sends to a chat.
                        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        wechat.sendReq(req);
                    }
                });
    }

    /**
     * 分享图片到微信
     */
    protected void shareImgToWeixin(final String picUrl, final boolean timeline) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        ImageLoader.getInstance().loadImage(picUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                share(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                share(loadedImage);
            }

            // A null bitmap shows a toast and sends nothing. The 100x100 thumbnail must be made
            // before the full image is encoded, because encoding recycles bmp.
            private void share(Bitmap bmp) {
                pd.cancel();
                if (null == bmp) {
                    ToastUtil.showShortToast("图片为空");
                } else {
                    WXImageObject imgObj = new WXImageObject();
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    imgObj.imageData = bmpToByteArray(bmp, true);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
                    msg.mediaObject = imgObj;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    wechat.sendReq(req);
                }
            }
        });
    }

    /**
     * The bitmap is encoded as PNG, which is lossless, so the quality value of 100 has no effect.
     * It is recycled only after compress has used it. A null bitmap throws NullPointerException. A
     * failure on close is only printed, and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the current milliseconds to the type. For example, "img" at 1234 ms gives "img1234",
     * and a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 复制url到系统剪切板
     */
    protected void shareCopyUrl(String srcUrl) {
        // The clip is plain text with a null label. showToast comes from BaseActivity.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, srcUrl));
        showToast("已复制到系统剪切板");
    }


}
