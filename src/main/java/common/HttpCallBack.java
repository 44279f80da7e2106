/*
 * Result hooks for HttpHelper. onSucceed must be implemented; network and server errors default to
 * toasts that subclasses may override.
 */
package common;

import bean.wraper.BaseWrapper;

import util.ToastUtil;

public abstract class HttpCallBack<T extends BaseWrapper>
{
    public abstract void onSucceed(T result);

    protected void onNetError()
    {
        ToastUtil.showShortToast(Constants.MSG_NET_ERROR);
    }

    protected void onServerError(T result)
    {
        // HttpHelper calls this only when getError() is non-null.
        ToastUtil.showLongToast(result.getError().getMessage());
    }
}
