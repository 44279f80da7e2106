/*
 * Shows the web store page inside WebviewActivity. The title, address and script interface are
 * assigned before super.onCreate, and the share button is hidden afterwards. The interface adds
 * four page callbacks that each open another WebviewActivity page: two with fixed addresses and
 * two built from an "id" in the JSON the page sends. Invalid JSON is caught and printed, and
 * nothing opens.
 */
package activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.seldefen.app.R;

import org.json.JSONObject;

import util.LogicUtil;

public class ExploreActivity extends WebviewActivity{
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title="发现";
        url = LogicUtil.getStoreUrl();

        jsInterface=new ExploreJsInterface();

        super.onCreate(savedInstanceState);

        // The share button is hidden after super.onCreate has set up the layout.
        findViewById(R.id.bt_share).setVisibility(View.GONE);
    }

    private class ExploreJsInterface extends CommonJSInterface{
        //积分体系介绍
        @JavascriptInterface
        public void jsscore(String content){
            startActivity(getIntent("积分体系介绍", LogicUtil.getHonorUrl(), ExploreActivity.this));
        }

        //我的兑换记录
        @JavascriptInterface
        public void jsorders(String content){
            startActivity(getIntent("我的兑换记录", LogicUtil.getOrdersUrl(), ExploreActivity.this));
        }

        //礼品兑换
        @JavascriptInterface
        public void jsgift(String content){
            try{
                // The page sends JSON such as {"id":"7"}. Only the id is used to build the gift
                // page address, under a fixed title.
                JSONObject jsonObject=new JSONObject(content);
                startActivity(getIntent("礼品兑换", LogicUtil.getGiftUrl(jsonObject.getString("id")), ExploreActivity.this));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //活动
        @JavascriptInterface
        public void jsactivity(String content){
            try{
                JSONObject jsonObject=new JSONObject(content);
                // Unlike the other callbacks, this one passes no title, only the address built
                // from the id.
                startActivity(getIntent(LogicUtil.getActivityUrl(jsonObject.getString("id")), ExploreActivity.this));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
