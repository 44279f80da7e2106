/*
 * Builds a cancelable, untitled dialog from dialog_share with a transparent window background and
 * attaches one listener to all six share buttons. The caller tells the targets apart by view id.
 */
package share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.seldefen.app.R;

/**
 * 分享对话框
 */
public class ShareDialog {
    public static Dialog getShareDialog(Activity context, View.OnClickListener listener){
        final Dialog shareDialog = new Dialog(context);
        shareDialog.setCancelable(true);
        // The no-title feature has to be requested before setContentView. Android throws if a
        // window feature is requested after content is set.
        shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareDialog.getWindow().findViewById(R.id.share_qq).setOnClickListener(listener);
        shareDialog.getWindow().findViewById(R.id.share_qq_zone).setOnClickListener(listener);
        shareDialog.getWindow().findViewById(R.id.share_weibo).setOnClickListener(listener);
        shareDialog.getWindow().findViewById(R.id.share_weixin).setOnClickListener(listener);
        shareDialog.getWindow().findViewById(R.id.share_weixin_friends).setOnClickListener(listener);
        shareDialog.getWindow().findViewById(R.id.share_url).setOnClickListener(listener);
        shareDialog.setCanceledOnTouchOutside(true);
        return shareDialog;
    }
}
