/*
 * Serializable topic detail holding lists of articles, news, videos and related TabTopicItem
 * entries, plus text fields kept as given. Only setBanner changes its input, by prepending the
 * picture host.
 */
package bean;

import common.ServerConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable{
	/**
	 * Each list is stored by reference exactly as passed in, so it is null when the source did not
	 * set it.
	 */
	private ArrayList<TopicArticleItem> articles;
	private String attention;
	private String banner;
	/**
	 * The count is kept as text, exactly as received.
	 */
	private String comments_num;
	private String id;
	private String img;
	private ArrayList<TopicNewsItem> news;
	private String snapshot;
	private String summary;
	private String title;
	private ArrayList<TopicVideoItem> videos;
	/**
	 * Uses the same TabTopicItem type as TabHybridItem.topic.
	 */
	private ArrayList<TabTopicItem> rtopics;
	private String discuss_kw;
	
	public ArrayList<TopicArticleItem> getArticles() {
		return articles;
	}
	public void setArticles(ArrayList<TopicArticleItem> articles) {
		this.articles = articles;
	}
	public ArrayList<TopicVideoItem> getVideos() {
		return videos;
	}
	public void setVideos(ArrayList<TopicVideoItem> videos) {
		this.videos = videos;
	}
	public String getAttention() {
		return attention;
	}
	public void setAttention(String attention) {
		this.attention = attention;
	}
	public String getBanner() {
		return banner;
	}
	/**
	 * Expects a path relative to the image host.
	 */
	public void setBanner(String banner) {
		// The host is prepended unconditionally, with no check for an existing "http:" prefix as
		// in TabHybridItem.setImgs. A null banner becomes PIC_HOST followed by the text "null".
		this.banner = ServerConfig.PIC_HOST+banner;
	}
	public String getComments_num() {
		return comments_num;
	}
	public void setComments_num(String comments_num) {
		this.comments_num = comments_num;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		// Stored as given, with no host prefix, unlike banner.
		this.img = img;
	}
	public ArrayList<TopicNewsItem> getNews() {
		return news;
	}
	public void setNews(ArrayList<TopicNewsItem> news) {
		this.news = news;
	}
	public String getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<TabTopicItem> getRtopics() {
		return rtopics;
	}
	public void setRtopics(ArrayList<TabTopicItem> rtopics) {
		this.rtopics = rtopics;
	}
	public String getDiscuss_kw() {
		return discuss_kw;
	}
	public void setDiscuss_kw(String discuss_kw) {
		this.discuss_kw = discuss_kw;
	}
	
}
