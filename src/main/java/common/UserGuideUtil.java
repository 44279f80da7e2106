/*
 * Shows each one-time user guide tip at most once: checkGuide looks up a guide's settings by
 * number, inflates a UserGuide overlay into the given root view, points it at a target view and
 * then records the guide as shown through UserConfig. The settings table is built lazily on the
 * first check that gets past the shown test.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldefen.app.R;

import java.util.HashMap;

import view.UserGuide;

public class UserGuideUtil {

	public static final int GUIDE_MAIN_WA = 1;
	public static final int GUIDE_DETAIL_WA = 2;
	public static final int GUIDE_DETAIL_CAT = 3;
	public static final int GUIDE_TOPIC_SORT = 6;
	public static final int GUIDE_TOPIC_FAVOR = 7;
	public static final int GUIDE_TOPIC_DISCUSS = 8;
	/**
	 * Keyed by the guide number as a string, e.g. "6" for GUIDE_TOPIC_SORT; filled once by init.
	 */
	private static HashMap<String, UserGuideConfig> guideConfigMap;

	private static void init() {
		if (guideConfigMap == null) {
			guideConfigMap = new HashMap<String, UserGuideConfig>();
			// Each entry pairs a guide number with its tip text and the id of the view to point
			// at; the first one uses a delay of 1200 instead of the default 200.
			UserGuideConfig[] configs = {
					new UserGuideConfig(GUIDE_MAIN_WA, "点这里查看背后的故事", R.id.bt_show_topic, 1200),
					new UserGuideConfig(GUIDE_DETAIL_WA, "点这里查看背后的故事", R.id.bt_dig),
					new UserGuideConfig(GUIDE_DETAIL_CAT, "点这里能看到更多哦", R.id.bt_menu),
					new UserGuideConfig(GUIDE_TOPIC_SORT, "点这里切换时间轴排序", R.id.tab_news),
					new UserGuideConfig(GUIDE_TOPIC_FAVOR, "遇到感兴趣话题记得收藏哦，会自动推送最新进展给你", R.id.bt_care),
					new UserGuideConfig(GUIDE_TOPIC_DISCUSS, "看看网络上关于此事的各种讨论", R.id.bt_discuss)};
			for (UserGuideConfig config : configs) {
				guideConfigMap.put(String.valueOf(config.getGuide()), config);
			}
		}
	}

	public static boolean checkGuide(int guide, ViewGroup rootView) {
		return checkGuide(guide, rootView, null);
	}
	
	public static boolean checkGuide(int guide, ViewGroup rootView, View toView) {
		// Already shown guides return false before any lookup or inflation.
		if (UserConfig.isGuided(guide)) {
			return false;
		}
		init();
		UserGuideConfig config = guideConfigMap.get(String.valueOf(guide));
		if (config != null) {
			UserGuide guideView = (UserGuide) LayoutInflater.from(rootView.getContext()).inflate(R.layout.user_guide, rootView, false);
			// An explicit toView takes precedence; otherwise the target is found by id inside
			// rootView, which gives null if that id is not there.
			guideView.setTip(toView == null ? rootView.findViewById(config.getToViewId()) : toView, config.getTip(), true, config.getDelay());
			rootView.addView(guideView);
			// Marked as shown only after the overlay is added, so a number with no entry in the
			// table, such as 4, is never recorded and returns false each time.
			UserConfig.setGuided(guide);
			return true;
		} else {
			return false;
		}
	}

	private static class UserGuideConfig {

		private int guide;
		private String tip;
		private int toViewId;
		private int delay;

		public UserGuideConfig(int guide, String tip, int toViewId) {
			this (guide, tip, toViewId, 200);
		}
		
		public UserGuideConfig(int guide, String tip, int toViewId, int delay) {
			this.guide = guide;
			this.tip = tip;
			this.toViewId = toViewId;
			this.delay = delay;
		}

		public int getGuide() {
			return this.guide;
		}

		public String getTip() {
			return this.tip;
		}

		public int getToViewId() {
			return this.toViewId;
		}

		public int getDelay() {
			return this.delay;
		}
	}
}
