/*
 * Keeps the user's settings and state in one private SharedPreferences file named "UserConfig",
 * reached through static getters and setters. init must run first, since every accessor goes
 * through the static sp field. Simple values map to one key each with a fixed default; the user
 * and share-user records are stored as fastjson strings and cached in static fields after the
 * first read; read-item ids are kept as string sets, one per content kind. Every write uses
 * commit, so it is stored synchronously before the setter returns.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import bean.UserInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import share.LoginType;
import share.ShareUserInfo;

public class UserConfig {

	public static final String SP_IS_FIRST_USE = "IsFirstUse1";
	public static final String SP_IS_LOGINED = "isLogined";
	public static final String SP_REQUEST_TOKEN = "request_token";
	public static final String SP_USER_SHARE_INFO_KEY = "UserInfo";
	public static final String SP_MAIN_THEME = "main_theme";
	public static final String SP_FONT = "font";
	public static final String SP_FONT_SIZE = "font_size";
	public static final String SP_NIGHT_MODE = "night_mode";
	public static final String SP_PUSH_SWITCH = "is_push_on";
	public static final String SP_NO_PIC = "no_pic";
	public static final String SP_GETUI_ID = "getuiId";
	public static final String SP_USER = "user";
	static final String SP_BIND_TYPE = "bind_type";
	public static final String SP_READED_ARTICLE = "read_article";
	public static final String SP_READED_NEWS = "read_news";
	public static final String SP_READED_TOPIC = "read_topic";
	public static final String SP_READED_VIDEO = "read_video";
	/**
	 * Null until init runs; any accessor called earlier throws a NullPointerException.
	 */
	private static SharedPreferences sp;
	/**
	 * Cache for getUserInfo and updateUserInfo; once filled, later reads never look at the stored
	 * string again.
	 */
	private static UserInfo userInfo;
	private static ShareUserInfo shareUserInfo;

	public static void init(final Context context) {
		// Only the first call opens the file; later calls, whatever context they pass, keep the
		// existing instance.
		if (sp == null) {
			sp = context.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
		}
	}

	public static String getRequestToken() {
		return sp.getString(SP_REQUEST_TOKEN, "");
	}

	public static void setRequestToken(final String requestToken) {
		// commit blocks until the value is written, unlike apply, so the value is stored when this
		// returns.
		sp.edit().putString(SP_REQUEST_TOKEN, requestToken).commit();
	}

	public static LoginType getLoginType() {
		// Any stored code other than 1 to 3, including the default 0 when nothing was saved,
		// leaves NULL; a stored 3, for example, gives SINA.
		LoginType type = LoginType.NULL;
		// The codes must stay in step with setLoginType.
		switch (sp.getInt(SP_BIND_TYPE, 0)) {
		case 1:
			type = LoginType.QQ;
			break;
		case 2:
			type = LoginType.WECHAT;
			break;
		case 3:
			type = LoginType.SINA;
			break;
		}
		return type;
	}

	public static void setLoginType(LoginType loginType) {
		// A null argument throws a NullPointerException here; LoginType.NULL is what stores code
		// 0.
		switch (loginType) {
		case NULL:
			sp.edit().putInt(SP_BIND_TYPE, 0).commit();
			break;
		case QQ:
			sp.edit().putInt(SP_BIND_TYPE, 1).commit();
			break;
		case WECHAT:
			sp.edit().putInt(SP_BIND_TYPE, 2).commit();
			break;
		case SINA:
			sp.edit().putInt(SP_BIND_TYPE, 3).commit();
			break;
		}
	}

	public static boolean isLogined() {
		return sp.getBoolean(SP_IS_LOGINED, false);
	}

	public static void setIsLogin(final boolean isLogin) {
		sp.edit().putBoolean(SP_IS_LOGINED, isLogin).commit();
	}

	public static boolean isNightMode() {
		return sp.getBoolean(SP_NIGHT_MODE, false);
	}

	public static void setNightMode(boolean isNightMode) {
		sp.edit().putBoolean(SP_NIGHT_MODE, isNightMode).commit();
	}

	public static int getMainTheme() {
		return sp.getInt(SP_MAIN_THEME, MyTheme.THEME_TEAL);
	}

	public static void setMainTheme(int themeId) {
		sp.edit().putInt(SP_MAIN_THEME, themeId).commit();
	}

	public static int getFont() {
		return sp.getInt(SP_FONT, MyFont.FONT_FZLTH);
	}

	public static void setFont(int fontId) {
		sp.edit().putInt(SP_FONT, fontId).commit();
	}

	public static int getFontSize() {
		return sp.getInt(SP_FONT_SIZE, Constants.FONT_SIZE_NORMAL);
	}

	public static void setFontSize(int size) {
		sp.edit().putInt(SP_FONT_SIZE, size).commit();
	}

	/**
	 * Parsed once and cached; a missing entry gives an empty UserInfo, not null.
	 */
	public static UserInfo getUserInfo() {
		if (userInfo == null) {
			String userStr = sp.getString(SP_USER, "{}");
			userInfo = JSONObject.parseObject(userStr, UserInfo.class);
		}
		return userInfo;
	}

	public static void updateUserInfo(UserInfo u) {
		// The cache is replaced first, so getUserInfo hands back this same object rather than a
		// parsed copy.
		userInfo = u;
		sp.edit().putString(SP_USER, JSONObject.toJSONString(userInfo)).commit();
	}

	public static ShareUserInfo getShareUserInfo() {
		if (shareUserInfo == null) {
			// With no stored entry, "{}" parses to a share-user object with default fields, so the
			// result is not null.
			String userStr = sp.getString(SP_USER_SHARE_INFO_KEY, "{}");
			shareUserInfo = JSONObject.parseObject(userStr, ShareUserInfo.class);
		}
		return shareUserInfo;
	}

	public static void clearSharedUserInfo() {
		// Dropping the cache as well makes the next getShareUserInfo reread storage, where the key
		// is now gone.
		shareUserInfo = null;
		sp.edit().remove(SP_USER_SHARE_INFO_KEY).commit();
	}

	public static void updateShareUserInfo(ShareUserInfo u) {
		shareUserInfo = u;
		sp.edit().putString(SP_USER_SHARE_INFO_KEY, JSONObject.toJSONString(shareUserInfo)).commit();
	}

	public static String getGetuiId() {
		return sp.getString(SP_GETUI_ID, "");
	}

	public static void setGetuiId(String cid) {
		sp.edit().putString(SP_GETUI_ID, cid).commit();
	}

	public static boolean isFirstUse() {
		// Defaults to true, so a new install counts as first use until setFirstUse(false) is
		// stored.
		return sp.getBoolean(SP_IS_FIRST_USE, true);
	}

	public static void setFirstUse(boolean firstUse) {
		sp.edit().putBoolean(SP_IS_FIRST_USE, firstUse).commit();
	}

	public static boolean isPushOn() {
		// Push counts as on until the user turns it off.
		return sp.getBoolean(SP_PUSH_SWITCH, true);
	}

	public static void setIsPushOn(boolean pushOn) {
		sp.edit().putBoolean(SP_PUSH_SWITCH, pushOn).commit();
	}

	public static boolean isNoPic() {
		return sp.getBoolean(SP_NO_PIC, false);
	}

	public static void setIsNoPic(boolean noPic) {
		sp.edit().putBoolean(SP_NO_PIC, noPic).commit();
	}

	public static boolean isGuided(int guide) {
		// One key per guide number: guide 6 reads "user_guide_6", and a key never written counts
		// as not yet shown.
		return sp.getBoolean("user_guide_" + guide, false);
	}

	public static void setGuided(int guide) {
		// Only true is ever written; nothing here marks a guide as unseen again.
		sp.edit().putBoolean("user_guide_" + guide, true).commit();
	}

	public static boolean isReadedTopic(String topicId) {
		// The returned set is only read here, so no copy is needed.
		Set<String> topics = sp.getStringSet(SP_READED_TOPIC, new HashSet<String>());
		return topics.contains(topicId);
	}
	
	public static void setReadedTopic(String topicId) {
		// Copied, because a change to the returned set itself may not be stored.
		Set<String> topics = new HashSet<String>(sp.getStringSet(SP_READED_TOPIC, new HashSet<String>()));
		topics.add(topicId);
		// The whole set is written back each time and grows by one entry per new id; adding an id
		// already present leaves it the same but still commits.
		sp.edit().putStringSet(SP_READED_TOPIC, topics).commit();
	}
	
	public static boolean isReadedNews(String newsId) {
		Set<String> news = sp.getStringSet(SP_READED_NEWS, new HashSet<String>());
		return news.contains(newsId);
	}
	
	public static void setReadedNews(String newsId) {
		// Copied for the same reason as in setReadedTopic.
		Set<String> newses = new HashSet<String>(sp.getStringSet(SP_READED_NEWS, new HashSet<String>()));
		newses.add(newsId);
		sp.edit().putStringSet(SP_READED_NEWS, newses).commit();
	}
	
	public static boolean isReadedArticle(String articleId) {
		Set<String> articles = sp.getStringSet(SP_READED_ARTICLE, new HashSet<String>());
		return articles.contains(articleId);
	}
	
	public static void setReadedArticle(String articleId) {
		// Copied for the same reason as in setReadedTopic.
		Set<String> articles = new HashSet<String>(sp.getStringSet(SP_READED_ARTICLE, new HashSet<String>()));
		articles.add(articleId);
		sp.edit().putStringSet(SP_READED_ARTICLE, articles).commit();
	}
	
	public static boolean isReadedVideo(String videoId) {
		Set<String> videos = sp.getStringSet(SP_READED_VIDEO, new HashSet<String>());
		return videos.contains(videoId);
	}
	
	public static void setReadedVideo(String videoId) {
		// Copied for the same reason as in setReadedTopic.
		Set<String> videos = new HashSet<String>(sp.getStringSet(SP_READED_VIDEO, new HashSet<String>()));
		videos.add(videoId);
		sp.edit().putStringSet(SP_READED_VIDEO, videos).commit();
	}
}
