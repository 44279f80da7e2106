/*
 * Shows a full-screen login chooser over a blurred snapshot of the activity and sends a server
 * login for a chosen third-party platform. The three platform icons slide up when the dialog shows
 * and slide down before it closes. Icon clicks go to the activity's bind methods. login(LoginType)
 * takes that platform's stored openId, name, icon URL and token from UserConfig and calls
 * Requester.login. On success it saves the user record, token, login flag, login type and
 * per-platform binding flags, then calls the listener; on failure it calls the listener and shows
 * a toast.
 */
package share;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import bean.OAuthInfo;
import bean.wraper.UserInfoWrapper;

import com.seldefen.app.R;

import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import util.FastBlur;
import util.ToastUtil;
import util.bitmap.ImgUtil;

/**
 * 登陆助手
 *
 */
public class LoginHelper {

    /**
     * Built on the first showDialog call and reused afterwards; dialogView is inflated in the same
     * step, so both stay null until then.
     */
    private Dialog loginDialog;
    private ViewGroup dialogView;
    /**
     * Blurred background from the latest show; the dismiss listener recycles it.
     */
    private Bitmap bitmapBg;
    private ShareActivity activity;
    /**
     * May be null; every callback site checks for null before calling it.
     */
    private LoginResultListener loginResultListener;

    public LoginHelper(ShareActivity activity) {
        this.activity = activity;
        
    }
    /**
     * Does not dismiss at once: it runs the exit animation, and that dismisses the dialog 500 ms
     * later.
     */
    public void dismissDialog(){
    	clearLoginIcons();
    }
    /**
     * The switch has cases only for QQ, WECHAT and SINA, so LoginType.NULL sends no request and
     * calls no listener.
     */
    public void login(final LoginType loginType) {
        final ShareUserInfo userInfo = UserConfig.getShareUserInfo();
        switch (loginType) {
            case QQ:
                requestLogin(loginType, userInfo.qqOpenId, userInfo.qqName, userInfo.qqIconUrl, userInfo.qqToken);
                break;
            case WECHAT:
                requestLogin(loginType, userInfo.weixinOpenId, userInfo.weixinName, userInfo.wexinIconUrl, userInfo.weixinToken);
                break;
            case SINA:
                requestLogin(loginType, userInfo.sinaOpenId, userInfo.sinaName, userInfo.sinaIconUrl, userInfo.sinaToken);
                break;
        }
    }

    /**
     * The ShareUserInfo read here is captured by the callback; onSucceed edits this same object
     * and writes it back through updateShareUserInfo.
     */
    private void requestLogin(final LoginType loginType, String openId, String nickName, String iconUrl, String token) {
        final ShareUserInfo userInfo = UserConfig.getShareUserInfo();
        Requester.login(loginType, openId, nickName, iconUrl, token, new HttpCallBack<UserInfoWrapper>() {
            @Override
			public void onSucceed(UserInfoWrapper data) {
                // 更新用户信息
                UserConfig.updateUserInfo(data.getData());
                // 标记用户已登录
                UserConfig.setIsLogin(true);
                // 保存token
                UserConfig.setRequestToken(data.getData().getToken());
                // All three flags are cleared first, so a platform missing from the server's oauth
                // list ends up unbound; its stored name is left unchanged.
                userInfo.isWexinBinded = userInfo.isSinaBinded = userInfo.isQqBinded = false;
                // 更新绑定记录
                for (OAuthInfo oauth : data.getData().getOauth()) {
                    // Only the types "qq", "weixin" and "sinawb" are matched, and others are
                    // ignored. For example, a list of qq and sinawb sets isQqBinded and
                    // isSinaBinded, and isWexinBinded stays false.
                    switch (oauth.getType()) {
                        case "qq":
                            userInfo.isQqBinded = true;
                            userInfo.qqName = oauth.getExternal_name();
                            break;
                        case "weixin":
                            userInfo.isWexinBinded = true;
                            userInfo.weixinName = oauth.getExternal_name();
                            break;
                        case "sinawb":
                            userInfo.isSinaBinded = true;
                            userInfo.sinaName = oauth.getExternal_name();
                            break;
                    }
                }
                // Saved only after the loop, so the stored record holds the flags rebuilt from
                // this response.
                UserConfig.updateShareUserInfo(userInfo);
                // 标记用户登录方式
                UserConfig.setLoginType(loginType);
                // 回调登录监听
                if (loginResultListener != null) loginResultListener.onLoginSucceed();
            }

            @Override
            protected void onNetError() {
                // The listener hears of the failure before the toast is shown.
                if (loginResultListener != null) loginResultListener.onLoginFail();
                ToastUtil.showShortToast("请检查网络设置");
            }

            @Override
            protected void onServerError(UserInfoWrapper data) {
                if (loginResultListener != null) loginResultListener.onLoginFail();
                // The message comes from the server's error payload and is shown as a long toast.
                ToastUtil.showLongToast(data.getError().getMessage());

            }
        });
    }

    public void setLoginResultListener(LoginResultListener loginResultListener) {
        this.loginResultListener = loginResultListener;
    }

    public void showDialog() {
        showLoginDialog();
    }


    private void showLoginDialog() {
        // 初始化登录方式选择窗口
        if (loginDialog == null) {
            loginDialog = new Dialog(activity);
            dialogView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
            // Android needs requestFeature before setContentView, so the no-title feature must be
            // requested before the view is attached below.
            loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            loginDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // API 19 and up: the navigation bar is made translucent so the full-screen dialog can
            // extend behind it.
            if (Build.VERSION.SDK_INT >= 19)
                loginDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            loginDialog.setContentView(dialogView);
            // Full screen, so a tap outside the icons reaches dialogView.
            loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 新浪微博登录
            activity.f(R.id.login_sina, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.bindSina();
                }
            });
            // QQ登录
            activity.f(R.id.login_qq, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activity.bindQq();
                }
            });
            // 微信登录
            activity.f(R.id.login_wexin, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activity.bindWechat();
                }
            });
            // 清除用户未选择的登录方式
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearLoginIcons();
                }
            });
        } // 登录方式选择窗口构造完毕
        // The blur path needs View.setBackground, which the JELLY_BEAN check guards. Older devices
        // get a flat dark tint with alpha 80 of 255 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final View backgroundView = activity.getWindow().getDecorView();
            // Captures the activity window as it looks at this moment, before the dialog is shown
            // over it.
            backgroundView.buildDrawingCache();
            // A copy, because blur() recycles the bitmap it is given.
            final Bitmap bitmap = Bitmap.createBitmap(backgroundView.getDrawingCache());
            // 设置背景
            dialogView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on the first call, so each show blurs the background once.
                    dialogView.getViewTreeObserver().removeOnPreDrawListener(this);
                    bitmapBg = blur(bitmap, dialogView);
                    return true;
                }
            });
        } else {
            dialogView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        }

        // Set again on each show; it recycles the blurred bitmap kept in bitmapBg.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bitmapBg != null && !bitmapBg.isRecycled()) {
                    bitmapBg.recycle();
                }
            }
        });
        // 显示窗口
        loginDialog.show();
        // 显示登录方式
        showLoginIcons();
    }

    /**
     * Plays the exit animation, then dismisses.
     */
    public void clearLoginIcons() {
        // Posted to a Handler on the calling thread's looper, so the animations start after the
        // current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View vSina = activity.f(R.id.login_sina, dialogView);
                View vQQ = activity.f(R.id.login_qq, dialogView);
                View vWeixin = activity.f(R.id.login_wexin, dialogView);
                //微博图标移动动画
                TranslateAnimation sinaAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                sinaAnim.setDuration(500);
                // The accelerate factors 0.5, 0.75 and 1.0 give the three icons different speeds.
                // A larger factor starts slower and speeds up more, so the icons leave one after
                // another. Each moves down by 1.2 times the parent's height, which ends below the
                // parent's bottom edge.
                sinaAnim.setInterpolator(new AccelerateInterpolator(0.5f));
                vSina.startAnimation(sinaAnim);
                //QQ图标移动动画
                TranslateAnimation qqAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                qqAnim.setDuration(500);
                qqAnim.setInterpolator(new AccelerateInterpolator(0.75f));
                vQQ.startAnimation(qqAnim);
                //微信动画
                TranslateAnimation weixinAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                weixinAnim.setDuration(500);
                weixinAnim.setInterpolator(new AccelerateInterpolator(1.0f));
                vWeixin.startAnimation(weixinAnim);

                // The 500 ms delay equals the animation duration, so the dialog closes as the
                // icons finish leaving the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.dismiss();
                    }
                }, 500);

            }
        });


    }


    /**
     * Worked example: a 1080x1920 view with scaleFactor 2 gives a 540x960 overlay. The canvas is
     * shifted by half the view's left and top offsets, then scaled by 0.5, so the full-size
     * snapshot is drawn at half size and lined up with the view. A white wash with alpha
     * (int)(255*0.12) = 30 is laid over it. FastBlur then blurs it with radius 5, and the result
     * becomes the view's background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Bitmap blur(Bitmap bkg, View view) {
        float scaleFactor = 2;//图片缩放比例；
        float radius = 5;//模糊程度
        ImgUtil.checkMemory();
        Bitmap overlay = null;


        try {
            overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);

            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bkg, 0, 0, paint);
            canvas.drawColor(Color.argb((int) (255 * 0.12), 255, 255, 255));
            overlay = FastBlur.doBlurJniArray(overlay, (int) radius, true);
            view.setBackground(new BitmapDrawable(activity.getResources(), overlay));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The source is recycled on every path. This is why the caller passes a copy of the
        // drawing cache rather than the cache itself.
        bkg.recycle();
        return overlay;
    }

    /**
     * Reverses the exit motion: each icon starts 1.2 parent heights down and slides up to its
     * laid-out position. Posted so it runs after loginDialog.show() has returned.
     */
    private void showLoginIcons() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                View vSina = activity.f(R.id.login_sina, dialogView);
                View vQQ = activity.f(R.id.login_qq, dialogView);
                View vWeixin = activity.f(R.id.login_wexin, dialogView);
                //微博图标移动动画，从下往上滚动
                TranslateAnimation sinaAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                sinaAnim.setDuration(500);
                // Decelerate factors 0.5, 0.75 and 1.0: a larger factor starts faster and slows
                // more near the end, which staggers how the icons arrive.
                sinaAnim.setInterpolator(new DecelerateInterpolator(0.5f));
                vSina.startAnimation(sinaAnim);
                //QQ图标移动动画，从下往上滚动
                TranslateAnimation qqAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                qqAnim.setDuration(500);
                qqAnim.setInterpolator(new DecelerateInterpolator(0.75f));
                vQQ.startAnimation(qqAnim);
                //微信动画，从下往上滚动
                TranslateAnimation weixinAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                weixinAnim.setDuration(500);
                weixinAnim.setInterpolator(new DecelerateInterpolator(1.0f));
                vWeixin.startAnimation(weixinAnim);
            }
        });

    }

    /**
     * 登陆监听
     */
    public interface LoginResultListener {

        /**
         * Called after all UserConfig writes for the login are done.
         */
        void onLoginSucceed();

        /**
         * Called for both network errors and server errors, before the matching toast is shown.
         */
        void onLoginFail();
    }

}
