package com.seldefen.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import share.ShareActivity;

/**
 * WeChat delivers results to this class by name, so it must stay in the wxapi package under the
 * app's package name.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The result in the launching Intent is dispatched to onReq or onResp.
        wechat.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance gets later results through onNewIntent rather than onCreate.
        setIntent(intent);
        wechat.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are not handled here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result is handed to ShareActivity, which reads it in onResume; this screen closes.
        ShareActivity.setWechatResult(resp);
        finish();
    }
}
