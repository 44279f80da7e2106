/*
 * Handles two push SDK broadcasts. Action 10001 sends a feedback receipt, parses the payload JSON
 * into a PushMsg and posts a notification. Action 10002 stores the client id and binds it to the
 * user if one is logged in. sendNotification picks the target screen from the message's action
 * string and reads the context field set by onReceive. It uses the message id's hash as both the
 * pending intent request code and the notification id.
 */
package receiver;

import activity.ArticleActivity;
import activity.CommentActivity;
import activity.NewsActivity;
import activity.TopicActivity;
import activity.WebviewActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import bean.News;
import bean.wraper.DefaultIntWrapper;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.seldefen.app.R;

import common.HttpCallBack;
import common.Requester;
import common.UserConfig;

import util.LogicUtil;

public class PushReceiver extends BroadcastReceiver {
	private Context context;

	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);
				// Errors from parsing and from sendNotification alike are caught here and shown as
				// a toast with the raw text.
				try {
					PushMsg pushMsg = JSONObject.parseObject(data, PushMsg.class);
					sendNotification(pushMsg);
				} catch (Exception e) {
					Toast.makeText(context, "数据解析异常：" + data, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 10002:
			// 获取ClientID(CID)，已登录时与当前用户绑定
			String cid = bundle.getString("clientid");
			// The id is stored whether or not a user is logged in.
			UserConfig.setGetuiId(cid);
			if (UserConfig.isLogined()) {
				Requester.bindGetui(cid, new HttpCallBack<DefaultIntWrapper>(){
					// The bind result is ignored.
					@Override
					public void onSucceed(DefaultIntWrapper data){
					}
				});
				
			}
			break;
		default:
			break;
		}

	}

	private void sendNotification(PushMsg pushMsg) {
		// This object only holds the icon and defaults that the builder below reads back.
		Notification notify = new Notification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.icon = R.drawable.notification_icon;
		notify.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
		// If no case matches, this blank intent becomes the content intent.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (pushMsg.getAction()) {
		case "news":
			News news = new News();
			news.setId(pushMsg.getId());
			news.setTitle(pushMsg.getTitle());
			news.setSummary(pushMsg.getSummary());
			news.setTid(pushMsg.getTopicId());
			intent = NewsActivity.getIntent(context, news);
			break;
		case "topic":
			intent.setClass(context, TopicActivity.class);
			intent.setAction("with+id");
			intent.putExtra("NewsGroupId", pushMsg.getId());
			break;
		case "comment":
			intent = CommentActivity.getIntent(context, pushMsg.getTopicId(), pushMsg.getId(), pushMsg.getNewsId(), pushMsg.getArticleId());
			break;
		case "article":
			News article = new News();
			article.setId(pushMsg.getId());
			article.setTitle(pushMsg.getTitle());
			article.setSummary(pushMsg.getSummary());
			article.setTid(pushMsg.getTopicId());
			intent = ArticleActivity.getIntent(context, article);
			break;
		case "url":
			// A fresh timestamp id gives each URL push its own request code and notification id,
			// so it does not replace an earlier one.
			pushMsg.setId("" + System.currentTimeMillis());
			intent = WebviewActivity.getIntent(pushMsg.getTitle(), pushMsg.getUrl(), context);
			break;
		case "ship":
			intent = WebviewActivity.getIntent(LogicUtil.getOrdersUrl(), context);
			break;
		}

		// Messages sharing an id reuse one request code, so FLAG_UPDATE_CURRENT swaps in the newer
		// intent extras. The same hash passed to notify replaces the earlier notification, so two
		// pushes with id "42" show only the latest.
		PendingIntent contentIntent = PendingIntent.getActivity(context, pushMsg.getId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify = new Notification.Builder(context).setSmallIcon(notify.icon).setDefaults(notify.defaults).setAutoCancel(true)
				.setTicker(pushMsg.getTitle()).setContentTitle(pushMsg.getTitle()).setContentText(pushMsg.getSummary()).setContentIntent(contentIntent).build();
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(pushMsg.getId().hashCode(), notify);
	}
}
