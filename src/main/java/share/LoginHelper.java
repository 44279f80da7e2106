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

    private Dialog loginDialog;
    private ViewGroup dialogView;
    private Bitmap bitmapBg;
    private ShareActivity activit;
    private LoginResultListener loginResultListener;

    public LoginHelper(ShareActivity activity) {
        this.activit = activity;
        
    }
    public void dismissDialog(){
    	clearLoginIcons();
    }
    /**
     * LoginType.NULL, or any type not listed, matches no case, so no request is sent.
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
                // Clear every binding flag first, so a platform missing from the server's oauth
                // list ends up unbound instead of keeping a stale true.
                userInfo.isWexinBinded = userInfo.isSinaBinded = userInfo.isQqBinded = false;
                // 更新绑定记录
                for (OAuthInfo oauth : data.getData().getOauth()) {
                    // A Java switch on a String throws NullPointerException if getType() returns
                    // null. Type strings other than these three are ignored.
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
                // Save only after the loop, so the reset flags and the new names are written
                // together.
                UserConfig.updateShareUserInfo(userInfo);
                // 标记用户登录方式
                UserConfig.setLoginType(loginType);
                // 回调登录监听
                if (loginResultListener != null) loginResultListener.onLoginSucceed();
            }

            @Override
            protected void onNetError() {
                if (loginResultListener != null) loginResultListener.onLoginFail();
                ToastUtil.showShortToast("请检查网络设置");
            }

            @Override
            protected void onServerError(UserInfoWrapper data) {
                if (loginResultListener != null) loginResultListener.onLoginFail();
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
            loginDialog = new Dialog(activit);
            dialogView = (ViewGroup) activit.getLayoutInflater().inflate(R.layout.login_dialog, null);
            // requestFeature must be called before setContentView, or the window throws.
            loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            loginDialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(0x00000000));
            if (Build.VERSION.SDK_INT >= 19)
                loginDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            loginDialog.setContentView(dialogView);
            // -1 is MATCH_PARENT, so the dialog fills the screen and a tap outside the icons
            // reaches dialogView.
            loginDialog.getWindow().setLayout(-1, -1);
            // 新浪微博登录
            activit.f(R.id.login_sina, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activit.bindSina();
                }
            });
            // QQ登录
            activit.f(R.id.login_qq, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activit.bindQq();
                }
            });
            // 微信登录
            activit.f(R.id.login_wexin, dialogView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	activit.bindWechat();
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
        // The blurred background uses View.setBackground, which needs API 16. Older devices get a
        // plain translucent dark overlay instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final View backgroudView = activit.getWindow().getDecorView();
            backgroudView.buildDrawingCache();
            // Copy the decor view's drawing cache, because blur() recycles the bitmap it is given
            // and must not recycle the cache itself.
            final Bitmap bitmap = Bitmap.createBitmap(backgroudView.getDrawingCache());
            // 设置背景
            dialogView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Remove the listener before doing any work, so the blur runs once per showing
                    // and not on every frame.
                    dialogView.getViewTreeObserver().removeOnPreDrawListener(this);
                    bitmapBg = blur(bitmap, dialogView);
                    return true;
                }
            });
        } else {
            dialogView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        }

        // The blurred background is recycled on every dismiss. A new one is built on the next
        // show, so it is never reused.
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
     * Plays the exit animation, then dismisses. dismissDialog and taps on the background both end
     * up here.
     */
    public void clearLoginIcons() {
        // Post the work so it runs after the current frame instead of inside the caller's event
        // handling.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View vSina = activit.f(R.id.login_sina, dialogView);
                View vQQ = activit.f(R.id.login_qq, dialogView);
                View vWeixin = activit.f(R.id.login_wexin, dialogView);
                //微博图标移动动画
                TranslateAnimation t1 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                t1.setDuration(500);
                // The three acceleration factors differ (0.5, 0.75, 1.0), so the icons leave
                // slightly out of step even though all take 500 ms.
                t1.setInterpolator(new AccelerateInterpolator(0.5f));
                vSina.startAnimation(t1);
                //QQ图标移动动画
                TranslateAnimation t2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                t2.setDuration(500);
                t2.setInterpolator(new AccelerateInterpolator(0.75f));
                vQQ.startAnimation(t2);
                //微信动画
                TranslateAnimation t3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f);
                t3.setDuration(500);
                t3.setInterpolator(new AccelerateInterpolator(1.0f));
                vWeixin.startAnimation(t3);

                // This 500 ms delay matches the animation length, so the dialog closes once the
                // icons are already off screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginDialog.dismiss();
                    }
                }, 500);

            }
        });


    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Bitmap blur(Bitmap bkg, View view) {
        long start = System.currentTimeMillis();
        // Draw at half size to cut the cost of the blur. For example, a 1080x1920 view gives a
        // 540x960 bitmap, a quarter of the pixels.
        float scaleFactor = 2;//图片缩放比例；
        float radius = 5;//模糊程度
        ImgUtil.checkMemory();
        Bitmap overlay = null;


        try {
            overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            // Shift by the view's offset, scaled the same way, so the captured window lines up
            // with where the dialog sits.
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);

            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bkg, 0, 0, paint);
            // Adds a white wash at alpha (int)(255*0.12) = 30 over the screenshot before blurring.
            canvas.drawColor(Color.argb((int) (255 * 0.12), 255, 255, 255));
            // The radius is in pixels of the half-size bitmap, so it covers about twice that on
            // screen.
            overlay = FastBlur.doBlurJniArray(overlay, (int) radius, true);
            view.setBackground(new BitmapDrawable(activit.getResources(), overlay));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The source copy is recycled whether or not the blur succeeded, so the caller must not
        // use it afterwards.
        bkg.recycle();
        return overlay;
    }

    private void showLoginIcons() {
        // Posted so the animations start after show() has attached and laid out the dialog view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                View vSina = activit.f(R.id.login_sina, dialogView);
                View vQQ = activit.f(R.id.login_qq, dialogView);
                View vWeixin = activit.f(R.id.login_wexin, dialogView);
                //微博图标移动动画，从下往上滚动
                TranslateAnimation t1 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                t1.setDuration(500);
                t1.setInterpolator(new DecelerateInterpolator(0.5f));
                vSina.startAnimation(t1);
                //QQ图标移动动画，从下往上滚动
                TranslateAnimation t2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                t2.setDuration(500);
                t2.setInterpolator(new DecelerateInterpolator(0.75f));
                vQQ.startAnimation(t2);
                //微信动画，从下往上滚动
                TranslateAnimation t3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
                t3.setDuration(500);
                t3.setInterpolator(new DecelerateInterpolator(1.0f));
                vWeixin.startAnimation(t3);
            }
        });

    }

    /**
     * 登陆监听
     */
    public interface LoginResultListener {

        void onLoginSucceed();

        void onLoginFail();
    }

}
