/*
 * Sends POST and GET requests and turns each reply into a callback. Every call creates a new
 * client, adds the extra headers from NetUtil and returns the client to the caller. A successful
 * reply body is parsed with fastjson into the requested wrapper class. A result with no error goes
 * to onSucceed and one with an error to onServerError, while a failed request or an unparsable
 * body goes to onNetError.
 */
package common;

import android.util.Log;

import bean.wraper.BaseWrapper;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import util.NetUtil;

public class HttpHelper {

    public static final String TAG_RESPONSE = "HttpResponse";

    /**
     * With null params the POST carries no form parameters.
     */
    public static <T extends BaseWrapper> AsyncHttpClient executePost(final Class<T> resultClass, final String url, final HttpCallBack<T> callBack)
    {
        return executePost(resultClass, url, null, callBack);
    }

    public static <T extends BaseWrapper> AsyncHttpClient executePost(final Class<T> resultClass, final String url, RequestParams params, final HttpCallBack<T> callBack)
    {
        // Each call gets a new client, so headers and settings do not carry over between requests.
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // The headers are read from NetUtil on every call, so a change takes effect on the next
        // request.
        for (Map.Entry<String, String> entry : NetUtil.getAdditionalHttpHeaders().entrySet())
        {
            httpClient.addHeader(entry.getKey(), entry.getValue());
        }

        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the URL is logged. statusCode and throwable are not passed on, so the
                // callback learns only that the request failed.
                Log.e(TAG_RESPONSE, "FAIL:" + url);
                callBack.onNetError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T result = null;
                try {
                    // Any parse exception is logged and leaves result null.
                    result = JSONObject.parseObject(responseString, resultClass);
                }
                catch (Exception e)
                {
                    Log.e("HttpHelper", "URL:" + url + "\nErrorMsg:" + e.getMessage());
                }

                // A null result, from a parse failure or the body "null", has no error to show, so
                // it is reported as a network error.
                if (result == null) {
                    Log.e(TAG_RESPONSE, responseString);
                    callBack.onNetError();
                } else {
                    // A non-null error field marks a server-side failure even though the HTTP
                    // request itself succeeded.
                    if (result.getError() == null) {
                        callBack.onSucceed(result);
                    } else {
                        callBack.onServerError(result);
                    }
                }
            }
        });

        // Returned so the caller can keep the client or cancel its requests.
        return httpClient;
    }

    public static <T extends BaseWrapper> AsyncHttpClient executeGet(final Class<T> resultClass, final String url, final HttpCallBack<T> callBack)
    {
        // GET with no extra query parameters.
        return executeGet(resultClass, url, null, callBack);
    }

    public static <T extends BaseWrapper> AsyncHttpClient executeGet(final Class<T> resultClass, final String url, RequestParams params, final HttpCallBack<T> callBack)
    {
        AsyncHttpClient httpClient = new AsyncHttpClient();

        for (Map.Entry<String, String> entry : NetUtil.getAdditionalHttpHeaders().entrySet())
        {
            httpClient.addHeader(entry.getKey(), entry.getValue());
        }

        // The caller's URL is already encoded (Requester encodes the search keyword); the client's
        // own pass would decode %2F, %3F and %23 back into path, query and fragment marks.
        httpClient.setURLEncodingEnabled(false);
        httpClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Unlike the POST path, this path does not log the failure.
                callBack.onNetError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                T result = null;
                try
                {
                    result = JSONObject.parseObject(responseString, resultClass);
                }
                catch (Exception e)
                {
                    // A parse error prints a stack trace and leaves result null.
                    e.printStackTrace();
                }

                if (result == null)
                {
                    Log.e(TAG_RESPONSE, responseString);
                    callBack.onNetError();
                }
                else
                {
                    if (result.getError() == null)
                    {
                        callBack.onSucceed(result);
                    }
                    else
                    {
                        callBack.onServerError(result);
                    }
                }
            }
        });

        return httpClient;
    }
}
