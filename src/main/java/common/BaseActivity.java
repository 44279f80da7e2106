/*
 * Base for the app's screens. In onCreate it makes the status bar transparent, applies the app
 * theme and scales the swipe thresholds by screen density. onResume restarts the screen if the
 * theme or font changed after it was created. Starting another activity sets a flag that swallows
 * all touch and key events until the next onResume. Every touch event first passes through
 * checkSlideGesture, which turns a fast, mostly straight swipe into one of four empty hooks for
 * subclasses to override; onPause releases the VelocityTracker it uses.
 */
package common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.seldefen.app.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
    /**
     * 页面跳转期间屏蔽触摸和按键事件
     */
    private boolean blockTouchAndKeyEvent;

    /**
     * 创建时的主题和字体，运行时改变后重启页面
     */
    private int themeId;
    private int fontId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Window window = getWindow();
        // requestFeature must run before any content is added, so it has to stay ahead of a
        // subclass's setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // On API 21 and later, content is drawn under a transparent status bar and laid out behind
        // the system bars. API 19 and 20 can only use the translucent flag, and older versions
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= 21)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //状态栏透明化
        }

        // Applied before super.onCreate so the theme is already in place when the framework and
        // the subclass build views.
        setTheme(MyApp.getMyTheme().getThemeResId());
        // These ids are recorded after setTheme so that onResume can detect a later change to the
        // app-wide theme or font.
        themeId = MyApp.getMyTheme().getId();
        fontId = MyApp.getMyFont().getId();

        float density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // The thresholds are given in dp and converted to pixels. At density 2.0 the minimum
        // velocity is 700 px/s, the fling distance 100 px and the allowed cross-axis drift 60 px.
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
        mFlingDisturbance = (int) (MAX_DISTURBANCE * density);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        //滑动手势，回收VelocityTracker
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            // Setting it to null makes checkSlideGesture obtain a fresh tracker on the next touch.
            mVelocityTracker = null;
        }
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        // If either id differs from the one taken in onCreate, the screen is finished and
        // relaunched with the same intent so the new look applies. super.onResume still runs for
        // this instance.
        if (this.themeId != MyApp.getMyTheme().getId() || this.fontId != MyApp.getMyFont().getId())
        {
            restartSelf();
        }

        super.onResume();

        // Clears the block that startActivity set, once this screen is in front again, including
        // on return from the screen it started.
        this.blockTouchAndKeyEvent = false;
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so this slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void restartSelf()
    {
        finish();
        // This calls the overridden startActivity, which sets the block flag. The zero transition
        // that follows replaces its slide animation, so the restart shows no animation.
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // Blocked until the next onResume, so a double tap opens one screen only.
        this.blockTouchAndKeyEvent = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // Blocks input the same way as startActivity; the next onResume clears it.
        this.blockTouchAndKeyEvent = true;
    }

    public void loadView()
    {
        Field[] fields;
        Class<?> clazz = this.getClass();
        while (clazz != BaseActivity.class)
        {
            fields = clazz.getDeclaredFields();
            try
            {
                for (Field field : fields)
                {
                    if (field.isAnnotationPresent(id.class))
                    {
                        field.setAccessible(true);
                        field.set(BaseActivity.this, findViewById(field.getAnnotation(id.class).value()));
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(BaseActivity.class.getName(), e.toString());
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * The cast is unchecked and its type comes from the assignment, so a wrong view type fails
     * with ClassCastException in the caller.
     */
    public <T extends View> T f(int id)
    {
        return (T) findViewById(id);
    }

    public <T extends View> T f(int id, View view)
    {
        return (T) view.findViewById(id);
    }

    public void hideInputKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focusView != null)
        {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showInputKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * 页面跳转期间屏蔽按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true marks the event as consumed, so while the flag is set no key, Back
        // included, reaches the activity.
        return this.blockTouchAndKeyEvent || super.dispatchKeyEvent(event);
    }

    /**
     * touch动作
     */
    private VelocityTracker mVelocityTracker;

    /**
     * 最小滑动距离，移动超过此值才认为是滑动
     */
    private int mTouchSlop;

    /**
     * 是否滑动
     */
    private boolean mIsBeingDragged;

    /**
     * 触发滑动手势的最小距离
     */
    private static final int MIN_DISTANCE_FOR_FLING = 50;

    /**
     * 触发滑动手势的最小速度
     */
    private static final int MIN_FLING_VELOCITY = 350;
    /**
     * Pixel values worked out in onCreate from the dp constants; the maximum velocity comes from
     * the system configuration.
     */
    private int mMinimumVelocity;
    private int mFlingDistance;
    private int mMaximumVelocity;

    /**
     * 对滑动产生干扰的最大距离，垂直方向滑动很多时，不能水平左右滑
     */
    private static final int MAX_DISTURBANCE = 30;
    private int mFlingDisturbance;

    private float fingerX = 0;
    private float fingerY = 0;

    /**
     * Pointer id of the first finger at ACTION_DOWN, used to read that finger's velocity at
     * ACTION_UP.
     */
    private int mPointerId;

    /**
     * 检测滑动方向
     */
    protected void checkSlideGesture(MotionEvent ev) {
        // The tracker is obtained lazily because onPause recycles it. Each event is added before
        // the switch, so the velocity computed at ACTION_UP includes the lift.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下时的触摸点位置
                mPointerId = ev.getPointerId(0);
                fingerX = ev.getX();
                fingerY = ev.getY();
                // Reset on each press so a drag from an earlier gesture does not carry over.
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:

                final float xDiff = Math.abs(ev.getX() - fingerX);
                final float yDiff = Math.abs(ev.getY() - fingerY);
                //当前触摸点与按下时的触摸点有了明显的位置偏移，确定成滑动
                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (mIsBeingDragged) {
                    // 该值小于0时是从右到左滑动，大于0时是从左到右滑动。
                    float scrollX = ev.getX() - fingerX;
                    float scrollY = ev.getY() - fingerY;
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // A unit of 1000 gives pixels per second, capped at mMaximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velocityX = velocityTracker.getXVelocity(mPointerId);
                    float velocityY = velocityTracker.getYVelocity(mPointerId);
                    // 水平滑动距离大于垂直滑动距离
                    if (Math.abs(scrollX) > Math.abs(scrollY)) {
                        //滑动距离和滑动速度均达到触发条件
                        if (Math.abs(scrollX) > mFlingDistance &&
                                Math.abs(velocityX) > mMinimumVelocity) {
                            //并且垂直滑动距离不要太多，以防误滑
                            if (Math.abs(scrollY) < mFlingDisturbance){
                                // Example at density 2.0: down at x=300, up at x=120, vertical
                                // drift 20 px, velocity -900 px/s. Then 180 > 100, 900 > 700, 20 <
                                // 60, and scrollX is negative, so onLeftSlide fires.
                                if (scrollX > 0){
                                    onRightSlide();
                                } else {
                                    onLeftSlide();
                                }
                            }

                        }
                    }
                    else
                    {
                        //滑动距离和滑动速度均达到触发条件
                        if (Math.abs(scrollY) > mFlingDistance &&
                                Math.abs(velocityY) > mMinimumVelocity) {
                            //并且水平滑动距离不要太多，以防误滑
                            if (Math.abs(scrollX) < mFlingDisturbance){
                                // This vertical branch mirrors the horizontal one, and equal
                                // distances land here. A positive scrollY means the finger moved
                                // down, since screen y grows downward.
                                if (scrollY > 0){
                                    onDownSlide();
                                } else {
                                    onUpSlide();
                                }
                            }

                        }
                    }
                }
                break;
        }
    }

    /**
     * 检测滑动手势，页面跳转期间屏蔽触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gesture detection sees each event before the view tree and runs whether or not a child
        // consumes it; it is skipped while input is blocked.
        if (!blockTouchAndKeyEvent) {
            checkSlideGesture(ev);
        }
        // true consumes the event without passing it to any view.
        return blockTouchAndKeyEvent || super.dispatchTouchEvent(ev);
    }

    /**
     * These hooks do nothing by default; subclasses override the directions they need. At most one
     * of the four fires per gesture, on ACTION_UP.
     */
    protected void onRightSlide() {
    }

    protected void onLeftSlide() {
    }

    protected void onDownSlide() {
    }

    protected void onUpSlide() {
    }

    /**
     * Empty default; subclasses that use this activity as a click listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Runtime retention lets loadView see the annotation by reflection; value is the view id to
     * look up.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface id
    {
        int value();
    }

    /**
     * true for null or the empty string; a string of spaces counts as not empty.
     */
    public final boolean em(String str)
    {
        if (str == null)
            return true;
        return "".equals(str);
    }

    public MyApp getMyApplication()
    {
        // The cast holds only when the application class declared in the manifest is MyApp.
        return (MyApp) this.getApplication();
    }

    protected void showToast(Object obj)
    {
        // String.valueOf turns any object, null included, into text, so callers can pass numbers
        // directly.
        Toast.makeText(this, String.valueOf(obj), Toast.LENGTH_SHORT).show();
    }
}
