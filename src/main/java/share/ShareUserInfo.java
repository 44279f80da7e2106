/*
 * Holds the token, name, open id and avatar URL for each linked account, plus the bound flags.
 * ShareActivity fills it and saves it.
 */
package share;

public class ShareUserInfo {
    public String qqToken;
    public String qqName;
    public String qqOpenId;
    public String qqIconUrl;

    public String sinaToken;
    public String sinaName;
    public String sinaOpenId;
    public String sinaIconUrl;

    public String weixinToken;
    public String weixinName;
    public String weixinOpenId;
    public String wexinIconUrl;

    public boolean isQqBinded,isSinaBinded,isWexinBinded;

}
