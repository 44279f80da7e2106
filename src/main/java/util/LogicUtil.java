/*
 * Builds the web addresses the app opens for news, article, video, comment, store and activity
 * pages, and the client-info JSON sent with requests. Each builder reads UserConfig when it is
 * called, so the same ID gives a different URL after the user changes font size, night mode or
 * no-picture mode. The news, article and video builders start their query with the font size and
 * add each flag with '&'. The simpler pages add night mode as their only query parameter.
 */
package util;

import android.content.pm.PackageInfo;
import android.net.Uri;

import bean.AppInfo;
import bean.Topic;

import com.alibaba.fastjson.JSONObject;

import common.MyApp;
import common.UserConfig;

public class LogicUtil {

	/**
	 * 获取新闻详情页面地址
	 * @param newsId 新闻ID
	 * @param withAppParams 是否在转入内容页参数
	 * @return 新闻详情页地址
	 */
	public static String getNewsUrl(String newsId, boolean withAppParams) {
		// The query always starts with font, so each later flag can use '&'. Example: newsId "42",
		// font 2, withAppParams true, night on gives ".../news/42?font=2&wa&night".
		String url = "http://www.news-app.example/news/" + newsId + "?font=" + UserConfig.getFontSize();
		if (withAppParams) url += "&wa";
		if (UserConfig.isNightMode()) url += "&night";
		if (UserConfig.isNoPic()) url += "&nopic";
		return url;
	}

	/**
	 * 获取专题详情页面地址
	 * @param articleId 专题ID
	 * @param withAppParams 是否在转入内容页参数
	 * @return 专题详情页地址
	 */
	public static String getArticleUrl(String articleId, boolean withAppParams) {
		// The flags come in the same order as in getNewsUrl; only the path segment differs.
		String url = "http://www.news-app.example/article/" + articleId + "?font=" + UserConfig.getFontSize();
		if (withAppParams) url += "&wa";
		if (UserConfig.isNightMode()) url += "&night";
		if (UserConfig.isNoPic()) url += "&nopic";
		return url;
	}

	/**
	 * 获取视频页面地址
	 * @param videoId 视频ID
	 * @param withAppParams 是否在转入内容页参数
	 * @return 视频地址
	 */
	public static String getVideoUrl(String videoId, boolean withAppParams) {
		String url = "http://www.news-app.example/video/" + videoId + "?font=" + UserConfig.getFontSize();
		if (withAppParams) url += "&wa";
		if (UserConfig.isNightMode()) url += "&night";
		if (UserConfig.isNoPic()) url += "&nopic";
		return url;
	}

	/**
	 * 获取评论页面地址
	 * @param topicId 页面ID，专题ID和新闻ID都为空时使用
	 * @param newsId 新闻ID
	 * @param articleId 专题ID
	 * @param commentId 评论ID
	 * @return 评论页面地址
	 */
	public static String getCommentsUrl (String topicId, String newsId, String articleId, String commentId) {
		// articleId wins over newsId, which wins over topicId, and an empty string counts as
		// absent. topicId is used as given, without a path prefix.
		String tag = topicId;
		if (articleId != null && articleId.length() > 0) {
			tag = "article/" + articleId;
		} else if (newsId != null && newsId.length() > 0) {
			tag = "news/" + newsId;
		}
		String url;
		if (commentId == null || commentId.length() == 0) {
			url = "http://www.news-app.example/comments/" + tag;
		} else {
			url = "http://www.news-app.example/comments/" + tag + "?id=" + commentId;
		}
		// The separator depends on whether a query exists yet. Tag "news/7" with no comment gives
		// ".../comments/news/7?night"; with comment "5" it gives "...?id=5&night".
		if (UserConfig.isNightMode()) url += (url.contains("?") ? "&" : "?") + "night";
		return url;
	}

	/**
	 * 获取“我的”评论页面地址
	 * @param mode 0-标识我发布的评论，其他-标识回复我的评论
	 * @return 我的评论页面地址
	 */
	public static String getMyCommentsUrl (int mode) {
		// Only mode 0 selects "mine"; every other value selects "replyme".
		String url = "http://www.news-app.example/comments/" + (mode == 0 ? "mine" : "replyme");
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}

	/**
	 * 获取话题讨论地址
	 * @param discussType 话题类型，1-微博，2-知乎，3-天涯
	 * @return 根据不同的类型获取不同的讨论地址，其他类型返回空字符串
	 */
	public static String getDiscussUrl (int discussType, Topic topic) {
		// An unknown type falls through the switch and the empty string is returned. The keyword
		// is URI-encoded before it is appended.
		String url = "";
		switch (discussType) {
			case 1:
				url = "http://s.weibo.com/weibo/" + Uri.encode(topic.getDiscuss_kw());
				break;
			case 2:
				url = "http://www.zhihu.com/search?q=" + Uri.encode(topic.getDiscuss_kw());
				break;
			case 3:
				url = "http://search.tianya.cn/m/bbs.jsp?q=" + Uri.encode(topic.getDiscuss_kw());
				break;
		}
		return url;
	}

	/**
	 * 获取称号地址
	 * @return 称号地址
	 */
	public static String getHonorUrl() {
		String url = "http://www.news-app.example/honor";
		// These base URLs have no query, so night is added with '?'.
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}

	/**
	 * 获取商店地址
	 * @return 商店页面地址
	 */
	public static String getStoreUrl() {
		String url = "http://www.news-app.example/store";
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}
	
	/**
	 * 获取礼品详情页面地址
	 * @param giftId 礼品ID
	 * @return 礼品页面地址
	 */
	public static String getGiftUrl(String giftId) {
		String url = "http://www.news-app.example/gift/" + giftId;
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}
	
	/**
	 * 获取活动详情页面地址
	 * @param activityId 活动ID
	 * @return 活动页面地址
	 */
	public static String getActivityUrl(String activityId) {
		String url = "http://www.news-app.example/activity/" + activityId;
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}
	
	/**
	 * 获取订单页面地址
	 * @return 订单页面地址
	 */
	public static String getOrdersUrl() {
		String url = "http://www.news-app.example/orders";
		if (UserConfig.isNightMode()) url += "?night";
		return url;
	}
	
	/**
	 * 获取客户端信息
	 * @return 客户端信息字符串
	 */
	public static String getAppInfo() {
		AppInfo app = new AppInfo();
		// The API level is fixed here and does not depend on the installed package.
		app.setApi("v8");
		try {
			// This looks up the app's own package, with no extra flags, to read its version code
			// and name.
			PackageInfo info = MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0);
			app.setVcode(info.versionCode);
			app.setVname(info.versionName);
		} catch (Exception e) {
			
		}
		// If the package lookup throws, the version setters are skipped, but the JSON is still
		// produced with the api field. NetUtil sends this string as the LXWAPP header.
		return JSONObject.toJSONString(app);
	}
}
