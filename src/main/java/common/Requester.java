/*
 * Builds each server request by joining `ServerConfig.API_HOST` with an endpoint path and filling
 * `RequestParams`. It passes both to `HttpHelper.executeGet` or `executePost`, along with the
 * wrapper class that the typed callback receives. Every method returns the `AsyncHttpClient`
 * handed back by `HttpHelper`. The three methods wrapped in try/catch instead return a new unused
 * client when building the request fails.
 */
package common;

import android.net.Uri;

import bean.wraper.DefaultIntWrapper;
import bean.wraper.DefaultStringWrapper;
import bean.wraper.HotKeyWordWraper;
import bean.wraper.NewsTabMapWrapper;
import bean.wraper.TabNewsListWrapper;
import bean.wraper.TabTopicListWrapper;
import bean.wraper.TopicWrapper;
import bean.wraper.UserInfoWrapper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;

import share.LoginType;

/** 请求json
 */
public class Requester {

    /**
     * 获得某条新闻详情
     */
    public static AsyncHttpClient getNewsGroup(String topicId, HttpCallBack<TopicWrapper> callBack){
        // The topic id is appended to the path unencoded, for example "/topic/42".
        return HttpHelper.executeGet(TopicWrapper.class, ServerConfig.API_HOST + "/topic/" + topicId, callBack);
    }

    /**
     * 登陆注册
     */
    public static AsyncHttpClient login(LoginType from, String openId, String name, String iconUrl, String token, HttpCallBack<UserInfoWrapper> callBack){
        // Maps the login source to the server's type code. A `LoginType` value not listed leaves
        // it null, and a null `from` throws NullPointerException at the switch.
        String type = null;
        switch (from){
            case QQ:
                type = "qq";
                break;
            case SINA:
                type = "sinawb";
                break;
            case WECHAT:
                type = "weixin";
                break;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("external_uid", openId);
        requestParams.put("external_name", name);
        requestParams.put("avatar", iconUrl);
        requestParams.put("token", token);
        return HttpHelper.executePost(UserInfoWrapper.class, ServerConfig.API_HOST + "/login", requestParams, callBack);
    }

    /**
     * 获取用户信息
     */
    public static AsyncHttpClient getUserInfo(HttpCallBack<UserInfoWrapper> callBack){
        // Sends no query parameters; the null selects `executeGet` with an explicit params
        // argument, unlike the three-argument call used by `getNewsGroup`.
        return HttpHelper.executeGet(UserInfoWrapper.class, ServerConfig.API_HOST + "/userinfo", null, callBack);
    }

    /**
     * 登出
     */
    public static AsyncHttpClient logout(HttpCallBack<DefaultIntWrapper> callBack){
        // No parameters are sent.
        return HttpHelper.executePost(DefaultIntWrapper.class, ServerConfig.API_HOST + "/logout", callBack);
    }

    /**
     * 关联第三方
     */
    public static AsyncHttpClient bind(LoginType from, String openId, String name, String iconUrl, String token, HttpCallBack<DefaultIntWrapper> callBack){
        // Uses the same type mapping and fields as `login`, but posts to the bind endpoint and
        // expects an int-valued wrapper.
        String type = null;
        switch (from){
            case QQ:
                type = "qq";
                break;
            case SINA:
                type = "sinawb";
                break;
            case WECHAT:
                type = "weixin";
                break;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("external_uid", openId);
        requestParams.put("external_name", name);
        requestParams.put("avatar", iconUrl);
        requestParams.put("token", token);
        return HttpHelper.executePost(DefaultIntWrapper.class, ServerConfig.API_HOST + "/userinfo/bind", requestParams, callBack);
    }

    /**
     * 取消第三方关联
     */
    public static AsyncHttpClient unbind(LoginType from, HttpCallBack<DefaultIntWrapper> callBack){
        // Only the provider type is sent; the server identifies the account to unlink from that
        // type alone.
        String url = ServerConfig.API_HOST + "/userinfo/unbind";
        String type = null;
        switch (from){
            case QQ:
                type = "qq";
                break;
            case SINA:
                type = "sinawb";
                break;
            case WECHAT:
                type = "weixin";
                break;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        return HttpHelper.executePost(DefaultIntWrapper.class, url, requestParams, callBack);
    }

    /**
     * 修改头像
     */
    public static AsyncHttpClient modifyIcon(File file, HttpCallBack<DefaultStringWrapper> callBack){
        // `RequestParams.put` with a `File` can throw `FileNotFoundException`. On any exception
        // the callback's `onNetError` is invoked and a fresh client is returned.
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("avatar", file);
            return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST + "/userinfo/avatar", requestParams, callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onNetError();
        }
        return new AsyncHttpClient();
    }

    /**
     * 修改昵称
     */
    public static AsyncHttpClient modifyName(String name, HttpCallBack<DefaultIntWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        return HttpHelper.executePost(DefaultIntWrapper.class, ServerConfig.API_HOST + "/userinfo/name", requestParams, callBack);
    }

    /**
     * 获得某个标签下的当前页的新闻列表
     */
    public static AsyncHttpClient getCurrentTabNewsList(int tabId, int page, HttpCallBack<TabNewsListWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        // Numbers are sent as strings via concatenation, so page 2 becomes "2".
        requestParams.put("page", page + "");
        requestParams.put("tab", tabId + "");
        return HttpHelper.executeGet(TabNewsListWrapper.class, ServerConfig.API_HOST + "/list", requestParams, callBack);
    }


    /**
     * 获得dig标签下的当前页的专题列表
     */
    public static AsyncHttpClient getDigTabNewsList(int tabId, int page, HttpCallBack<TabTopicListWrapper> callBack){
        // Same endpoint and parameters as `getCurrentTabNewsList`; only the wrapper class the
        // response is parsed into differs.
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page + "");
        requestParams.put("tab", tabId + "");
        return HttpHelper.executeGet(TabTopicListWrapper.class, ServerConfig.API_HOST + "/list", requestParams, callBack);
    }

    /**
     * 关注话题
     */
    public static AsyncHttpClient markCareTopic(String topicId, HttpCallBack<DefaultStringWrapper> callBack){
        // The three follow methods post to the same `/attention/{id}` path and differ only in the
        // `type` value.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "topic");
        return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST + "/attention/" + topicId, requestParams, callBack);
    }

    /**
     * 关注新闻
     */
    public static AsyncHttpClient markCareNews(String newsId, HttpCallBack<DefaultStringWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "news");
        return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST + "/attention/" + newsId, requestParams, callBack);
    }

    /**
     * 关注文章
     */
    public static AsyncHttpClient markCareArticle(String artId, HttpCallBack<DefaultStringWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "article");
        return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST + "/attention/" + artId, requestParams, callBack);
    }

    /**
     * 获得已关注的文章或者新闻列表
     */
    public static AsyncHttpClient getCollectionNewsList(HttpCallBack<TabNewsListWrapper> callBack, boolean isArticle){
        RequestParams requestParams = new RequestParams();
        // A true `isArticle` asks for followed articles, false for followed news; both parse into
        // the same wrapper.
        requestParams.put("type", isArticle ? "article" : "news");
        return HttpHelper.executeGet(TabNewsListWrapper.class, ServerConfig.API_HOST + "/attention", requestParams, callBack);
    }

    /**
     * 获得收藏的专题列表
     */
    public static AsyncHttpClient getCollectionTopicList(HttpCallBack<TabTopicListWrapper> callBack){
        // Reads the same `/attention` endpoint as the follow list, with type "topic" and a
        // topic-list wrapper.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "topic");
        return HttpHelper.executeGet(TabTopicListWrapper.class, ServerConfig.API_HOST + "/attention", requestParams, callBack);
    }


    /**
     * 好新闻，坏新闻等等
     */
    public static AsyncHttpClient digNewsByArticle(int index, String articleId, HttpCallBack<TabTopicListWrapper> callBack){
        // The `index` is sent as `times` in a GET to `/wa`. This method keys the request by
        // `article_id`, while `digNewsByNews` sends `news_id`.
        RequestParams requestParams = new RequestParams();
        requestParams.put("times", index + "");
        requestParams.put("article_id", articleId);
        return HttpHelper.executeGet(TabTopicListWrapper.class, ServerConfig.API_HOST + "/wa", requestParams, callBack);
    }

    /**
     * 好新闻，坏新闻等等通过新闻的id
     */
    public static AsyncHttpClient digNewsByNews(int index, String newsId, HttpCallBack<TabTopicListWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("times", index + "");
        requestParams.put("news_id", newsId);
        return HttpHelper.executeGet(TabTopicListWrapper.class, ServerConfig.API_HOST + "/wa", requestParams, callBack);
    }

    /**
     * 投票给评论
     */
    public static AsyncHttpClient vote(String id, HttpCallBack<DefaultStringWrapper> callBack){
        // The comment id goes in the path and no body is sent.
        return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST + "/votecomment/" + id, callBack);
    }

    /**
     * 发评论
     */
    public static AsyncHttpClient comment(String comment, String newsId, String artId, String topicId,
                                          String refId, String location, HttpCallBack<DefaultStringWrapper> callBack){
        // Each id and text field is sent under the server's own key name, together with the push
        // client id read from `UserConfig`.
        RequestParams requestParams = new RequestParams();
        requestParams.put("topic_id", topicId);
        requestParams.put("news_id", newsId);
        requestParams.put("article_id", artId);
        requestParams.put("content", comment);
        requestParams.put("refer", refId);
        requestParams.put("location", location);
        requestParams.put("gt_clientid", UserConfig.getGetuiId());

        return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST+ "/addcomment", requestParams, callBack);
    }

    /**
     * 绑定个推的clientid
     */
    public static AsyncHttpClient bindGetui(String clientId, HttpCallBack<DefaultIntWrapper> callBack){
        // Registers the push client id with the server under the `clientid` key.
        RequestParams requestParams = new RequestParams();
        requestParams.put("clientid", clientId);
        return HttpHelper.executePost(DefaultIntWrapper.class, ServerConfig.API_HOST+ "/userinfo/getui", requestParams, callBack);

    }

    /**
     * 获得新闻tabList
     */
    public static AsyncHttpClient getNewsTabList(HttpCallBack<NewsTabMapWrapper> callBack){
        // Requests the tab list with no parameters.
        return HttpHelper.executeGet(NewsTabMapWrapper.class, ServerConfig.API_HOST+ "/tablist", null, callBack);
    }

    /**
     * 获得热搜词
     */
    public static AsyncHttpClient getSearchHotKeys(HttpCallBack<HotKeyWordWraper> callBack){
        // Fetches the hot search keywords with no parameters.
        return HttpHelper.executeGet(HotKeyWordWraper.class, ServerConfig.API_HOST+ "/search/hotkw", callBack);
    }

    /**搜索新闻
     */
    public static AsyncHttpClient searchNewsGroup(String keyword, int page, HttpCallBack<TabTopicListWrapper> callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", page + "");
        // The keyword is percent-encoded into the path, so "a b" becomes "/search/a%20b". Only the
        // page goes into the query.
        return HttpHelper.executeGet(TabTopicListWrapper.class, ServerConfig.API_HOST+ "/search/" + Uri.encode(keyword), requestParams, callBack);
    }


    /**
     * 意见反馈
     */
    public static AsyncHttpClient addAdvice(String content, String contact, HttpCallBack<DefaultStringWrapper> callBack){
        // Unlike `modifyIcon`, a failure here only prints the stack trace and does not notify the
        // callback.
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("content", content);
            requestParams.put("contact", contact);
            requestParams.put("gt_clientid", UserConfig.getGetuiId());
            return HttpHelper.executePost(DefaultStringWrapper.class, ServerConfig.API_HOST+ "/addadvice", requestParams, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AsyncHttpClient();
    }

    /**
     * 分享后发一条请求
     */
    public static AsyncHttpClient shareLog(String type, String id){
        try {
            RequestParams requestParams = new RequestParams();
            String url = ServerConfig.API_HOST + "/share";
            requestParams.put("type", type);
            requestParams.put("id", id);
            // The anonymous callback ignores the response, so callers get no result or error from
            // this request.
            return HttpHelper.executePost(DefaultStringWrapper.class, url, requestParams, new HttpCallBack<DefaultStringWrapper>() {
                @Override
                public void onSucceed(DefaultStringWrapper data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  new AsyncHttpClient();
    }

}
