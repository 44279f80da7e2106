/*
 * Shows centered toasts with a custom view of white text on a translucent black box. init must run
 * before the overloads without a Context, because they use the stored context.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 *@description 封装的消息显示函数
 */
public class ToastUtil {

	private static Context context;
	
	public static void init(Context c) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold an activity alive.
		context = c.getApplicationContext();
	}
	
	public static void showLongToast(Object info) {
		showLongToast(context, info);
	}

	public static void showLongToast(Context ctx, Object info) {
		showToast(ctx, info, Toast.LENGTH_LONG);
	}

	public static void showShortToast(Object info) {
		showShortToast(context, info);
	}

	public static void showShortToast(Context ctx, Object info) {
		showToast(ctx, info, Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context c, final Object info, final int duration) {
		Toast toast = new Toast(c);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = new TextView(c);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		// An alpha of 0xC8 is 200 of 255, about 78% opaque.
		tv.setBackgroundColor(Color.argb(0xC8, 0, 0, 0));
		tv.setPadding(20, 10, 20, 10);
		// A null info shows a fallback text; any other object is shown through toString.
		tv.setText( info == null ? "Unknow Error" : info.toString());
		toast.setView(tv);
		toast.show();
	}
	

}
