/*
 * Sets up app-wide services at process start and keeps the current theme and font in static fields
 * that other code reads. `onCreate` loads user config, file and toast helpers, the theme and font
 * tables, push, and the image loader. It then applies the saved theme and font through
 * `switchTheme` and `switchFont`.
 */
package common;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import util.ToastUtil;
import util.bitmap.FileUtil;

/** 自定义的Application
 */
public class MyApp extends Application{
    /**
     * Set in `onCreate`; `getContext` and `switchTheme` throw NullPointerException if called
     * before that.
     */
    private static MyApp app;
    private static MyTheme myTheme;

    /**切换主题
     */
    public static void switchTheme(int themeId){
        // An id missing from the theme table returns null. In that case both the window theme and
        // `myTheme` stay as they were, so `getMyTheme` can return null until a valid id is
        // applied.
        MyTheme theme = MyTheme.getTheme(themeId);
        if(theme != null){
            app.setTheme(theme.getThemeResId());
            myTheme = theme;
        }
    }

    public static MyTheme getMyTheme(){
        return myTheme;
    }

    private static MyFont myFont;

    /**切换字体
     */
    public static void switchFont(int id){
        MyFont font = MyFont.getFont(id);
        if(font != null){
            myFont = font;
        }
    }

    public static MyFont getMyFont(){
        return myFont;
    }


    public static Context getContext(){
        return app.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //用户配置文件
        UserConfig.init(this);
        FileUtil.init(this);
        ToastUtil.init(this);
        MyTheme.init();
        MyFont.init();
        // Assigned before the push calls and `switchTheme` below, because both use `app`.
        app = this;
        MobclickAgent.openActivityDurationTrack(false);
        PushManager.getInstance().initialize(app);
        // Push is always initialized first and then turned off only when the user has disabled it.
        if(!UserConfig.isPushOn()){
            PushManager.getInstance().turnOffPush(app);
        }

        // for pic, use image-loader
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)

                        //预览图,大图的背景
                .showImageForEmptyUri(R.drawable.default_img_bg_large)
                .showImageOnFail(R.drawable.default_img_bg_large)
                .showImageOnLoading(R.drawable.default_img_bg_large)
                .build();

        // Every image load without its own options caches in memory and on disk, and shows the
        // same large placeholder while loading, on failure and for an empty URI.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);

        //设置主题
        int theme = UserConfig.getMainTheme();
        // Night mode overrides the saved main theme, so a saved red theme (3) is replaced by
        // `THEME_NIGHT` (1).
        if(UserConfig.isNightMode()){
            theme = MyTheme.THEME_NIGHT;
        }
        switchTheme(theme);
        switchFont(UserConfig.getFont());
    }
}
