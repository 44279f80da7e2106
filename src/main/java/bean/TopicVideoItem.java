package bean;

/**
 * One video of a topic; it carries the same fields as an article.
 */
public class TopicVideoItem extends TopicArticleItem {
}
