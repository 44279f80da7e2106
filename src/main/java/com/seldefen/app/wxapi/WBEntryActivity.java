/*
 * Receives the result of a Weibo share. It creates and registers the share API, passes the
 * launching intent and any later one to it, and on the callback hands the response to
 * ShareActivity and closes itself.
 */
package com.seldefen.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import share.ShareActivity;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response {

    private IWeiboShareAPI weiboShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        weiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");

        weiboShareAPI.registerApp();
        // The intent that launched the activity may already carry the share response, so it is
        // handled here and not only in onNewIntent.
        weiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance gets later responses through this path, using the API object created
        // in onCreate.
        weiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        ShareActivity.setWeiboResult(baseResponse);
        finish();
    }
}
