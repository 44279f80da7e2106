/*
 * Holds the signed-in user as a Serializable bean: identity, the session token, profile fields,
 * counters and the bound third-party accounts. The class has no logic. Int counters default to 0
 * and the string fields to null when absent.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in user of the news server, as /login and /userinfo return it.
 */
public class UserInfo implements Serializable{
	private String id;
	private String name;
	private String avatar;
	/**
	 * The token lives in the bean, so whoever keeps or serialises this object also keeps the
	 * session token.
	 */
	private String token;
	private String honor;
	private boolean kzbz;
	private int favor_num;
	private int cmt_num;
	private int left_score;
	/**
	 * Starts as an empty list, so getOauth is non-null unless setOauth(null) is called.
	 */
	private ArrayList<OAuthInfo> oauth = new ArrayList<OAuthInfo>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getHonor() {
		return honor;
	}
	public void setHonor(String honor) {
		this.honor = honor;
	}
	public boolean isKzbz() {
		return kzbz;
	}
	public void setKzbz(boolean kzbz) {
		this.kzbz = kzbz;
	}
	public int getFavor_num() {
		return favor_num;
	}
	public void setFavor_num(int favor_num) {
		this.favor_num = favor_num;
	}
	public int getCmt_num() {
		return cmt_num;
	}
	public void setCmt_num(int cmt_num) {
		this.cmt_num = cmt_num;
	}
	public int getLeft_score() {
		return left_score;
	}
	public void setLeft_score(int left_score) {
		this.left_score = left_score;
	}
	public ArrayList<OAuthInfo> getOauth() {
		return oauth;
	}
	/**
	 * This replaces the list reference itself; it does not copy or merge into the old list.
	 */
	public void setOauth(ArrayList<OAuthInfo> oauth) {
		this.oauth = oauth;
	}
}
