package share;

/**
 * 分享item
 */

public class ShareItem {
    /**
     * Public fields with no checks; any of them may be null.
     */
    public String title;//分享标题
    public String summary;//分享内容摘要
    public String htmlUrl;//分享的Html链接
    public String iconUrl;//分享的icon链接
    public String appName;//app的名字
}
