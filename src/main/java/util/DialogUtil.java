/*
 * Builds a titled confirm dialog from the dialog_confirm layout with a cancel button and a confirm
 * button; only confirm runs the caller's callback. The caller must still call show on the returned
 * dialog.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.seldefen.app.R;

/**
 * 确认对话框
 */
public class DialogUtil {

	public interface CallBack {
		void onCallBack();
	}

	/**
	 * 点确定时先关闭对话框再回调，点取消只关闭
	 */
	public static Dialog getConfirmDialog(Context context, String title, String msg, final CallBack callBack) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		// requestFeature must come before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		// A transparent window background lets the layout's own shape show at the corners.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.getWindow().findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.getWindow().findViewById(R.id.tv_msg)).setText(msg);
		dialog.getWindow().findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// callBack must be non-null, or this throws after the dialog has closed.
				callBack.onCallBack();
			}
		});
		// Back presses and taps outside only dismiss the dialog, like cancel, and never call the
		// callback.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
