/*
 * Holds a push payload as a plain bean of nullable strings with no validation. The action decides
 * which of the other fields a receiver should read, so code that handles one action must
 * null-check the fields that action needs.
 */
package receiver;

/**
 * A push payload: action is news, topic, comment, article, url or ship; the other fields are what
 * that action opens.
 */
public class PushMsg {
	private String action;
	private String id;
	private String title;
	private String summary;
	private String topicId;
	private String newsId;
	private String articleId;
	/**
	 * The url is stored as received; nothing here checks its form.
	 */
	private String url;

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
