// Stand-in for the WeChat SDK: WeChat's answer to a request (errCode 0 ok, -2 cancelled, -4 denied).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
