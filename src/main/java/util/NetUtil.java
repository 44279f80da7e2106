/*
 * Builds the extra HTTP headers for requests and reports connectivity through the system
 * ConnectivityManager. The header map combines a fixed auth value, the user's request token and
 * the client JSON from LogicUtil.getAppInfo. Both network methods query the currently active
 * network.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.UserConfig;

import java.util.HashMap;

public class NetUtil {

	public enum Type {
		NO_CONNECTION, WIFI, HONEYCOMB
	};

	/**
	 * 增加HTTP请求头中的身份验证信息，此处增加了逻辑验证和服务器验证
	 * 
	 * @return 请求HTTP头信息
	 */
	public static HashMap<String, String> getAdditionalHttpHeaders() {
		// A new map is built on each call, so the token and app info are always current and
		// callers may add their own entries.
		HashMap<String, String> addHeaders = new HashMap<String, String>();
		addHeaders.put("LXWAUTH", "YOUR_AUTH_KEY");
		addHeaders.put("LXWTOKEN", UserConfig.getRequestToken());
		addHeaders.put("LXWAPP", LogicUtil.getAppInfo());
		return addHeaders;
	}

	/**
	 * 获取网络类型
	 */
	public Type getNetworkType(Context ctx) {
		Type result = Type.NO_CONNECTION;

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			// not connected
			result = Type.NO_CONNECTION;
		} else {
			// Any active network that is not TYPE_WIFI maps to HONEYCOMB.
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					result = Type.WIFI;
					break;
				default:
					result = Type.HONEYCOMB;
					break;
			}
		}

		return result;
	}

	/**
	 * 判断是否有网络连接。要访问网络，必须有android.permission.
	 * ACCESS_NETWORK_STATE权限
	 * 
	 * @param context
	 * @return true 网络已接入，false 网络未接入
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; no active network gives false.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
