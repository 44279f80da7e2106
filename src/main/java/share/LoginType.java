package share;

/**
 * 登录的方式
 *
 */
public enum LoginType {
    /**
     * 未登陆
     */
    NULL,
    /**
     * qq登陆
     */
    QQ,
    /**
     * 新浪登陆
     */
    SINA,
    /**
     * 微信登陆
     */
    WECHAT
}
